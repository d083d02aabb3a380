/*
 * Shows picked files as grid cells with an image preview and a video mark for videos. An add cell
 * follows when the grid is editable and pictureLimit is not yet reached. getItemCount and
 * getItemViewType both work out whether that cell is there from the live size of files. Taps are
 * passed to the listener. A long press on an editable grid removes the file from the caller's
 * list, redraws, and then reports the removal with the file's former position.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.library.Info;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.List;

/**
 * Grid cells of picked pictures and videos, followed by an "add" cell while fewer than
 * pictureLimit files are picked. Tap shows a file, long press removes it (when editable); the
 * list given in is changed in place.
 */
public class PickPictureAdapter extends RecyclerView.Adapter<PickPictureAdapter.ViewHolder> {
    /**
     * Both types use the same layout; onBindViewHolder switches its views on and off.
     */
    private static final int TYPE_FILE = 0;
    private static final int TYPE_ADD = 1;

    private final Context context;
    private final List<MyFile> files;
    /**
     * When true, the add cell calls onSelectRemoteFile; otherwise it calls onPickNewPicture.
     */
    private final boolean selectRemote;
    private final int pictureLimit;
    private final boolean editable;
    private final InteractionListener listener;

    /**
     * @param selectRemote the add cell opens the uploaded-file picker instead of the album
     */
    public PickPictureAdapter(Context context, List<MyFile> files, boolean selectRemote, int pictureLimit,
                              boolean editable, InteractionListener listener) {
        this.context = context;
        this.files = files;
        this.selectRemote = selectRemote;
        this.pictureLimit = pictureLimit;
        this.editable = editable;
        this.listener = listener;
    }

    /**
     * Example: with limit 9, 8 files give 9 cells with the add cell last, while 9 files give 9
     * file cells and no add cell.
     */
    private boolean showAdd() {
        return editable && files.size() < pictureLimit;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the files is the add cell, which can only be the last one.
        return position < files.size() ? TYPE_FILE : TYPE_ADD;
    }

    @Override
    public int getItemCount() {
        return files.size() + (showAdd() ? 1 : 0);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pick_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.imageView.setVisibility(View.GONE);
            holder.tv_add.setVisibility(View.VISIBLE);
            holder.tv_video.setVisibility(View.GONE);
            // Clears the long press a recycled file cell may have left, so pressing the add cell
            // removes nothing.
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setOnClickListener(v -> {
                if (selectRemote) {
                    listener.onSelectRemoteFile();
                } else {
                    listener.onPickNewPicture(holder.getAdapterPosition());
                }
            });
            return;
        }
        MyFile file = files.get(position);
        // Type 1 is a video: its cover is shown with the video mark, and a tap plays it instead of
        // opening the big image.
        boolean video = file.getType() == 1;
        holder.imageView.setVisibility(View.VISIBLE);
        holder.tv_add.setVisibility(View.GONE);
        holder.tv_video.setVisibility(video ? View.VISIBLE : View.GONE);
        GlideLoadUtils.glideLoad(context, video ? file.getVideoCover() : file.getUrl(), holder.imageView);
        holder.itemView.setOnClickListener(v -> {
            if (video) {
                listener.onShowVideo(file, holder.getAdapterPosition());
            } else {
                // An empty Info is passed, with no position data from the cell.
                listener.onShowBigImage(file, new Info());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (!editable) {
                // Returning false leaves the long press unconsumed when editing is off.
                return false;
            }
            // The index is taken before removal, so the listener gets the position the file had.
            int index = holder.getAdapterPosition();
            files.remove(file);
            // A full redraw is used because removing a file at the limit also brings the add cell
            // back.
            notifyDataSetChanged();
            if (video) {
                listener.onVideoRemove(index, file);
            } else {
                listener.onPictureRemove(index, file);
            }
            return true;
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView tv_add;
        final TextView tv_video;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_pick_picture);
            tv_add = itemView.findViewById(R.id.tv_pick_add);
            tv_video = itemView.findViewById(R.id.tv_pick_video);
        }
    }

    public interface InteractionListener {
        void onSelectRemoteFile();

        void onPickNewPicture(int position);

        void onShowBigImage(MyFile myFile, Info info);

        void onCreateVideo(View v, int position);

        void onShowVideo(MyFile file, int position);

        void onPictureRemove(int position, MyFile myFile);

        void onVideoRemove(int position, MyFile file);
    }
}
