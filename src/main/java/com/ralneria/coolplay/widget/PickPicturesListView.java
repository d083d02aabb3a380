package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.library.Info;
import com.ralneria.coolplay.adapter.PickPictureAdapter;
import com.ralneria.coolplay.domain.MyFile;

import java.util.ArrayList;

/**
 * A three-column grid of picked files with an "add" cell (see PickPictureAdapter). It shows the
 * list it is given; call refresh after changing that list.
 */
public class PickPicturesListView extends RecyclerView {
    private static final int DEFAULT_VIDEO_LIMIT = 1;
    private static final int DEFAULT_PICTURE_LIMIT = 9;

    public PickPicturesListView(Context context) {
        this(context, null);
    }

    public PickPicturesListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 3));
        setNestedScrollingEnabled(false);
    }

    /**
     * @param selectRemote the add cell opens the uploaded-file picker instead of the album
     * @param videoLimit   videos allowed; unused here, since the grid adds pictures only
     * @param pictureLimit files shown before the add cell disappears
     * @param editable     shows the add cell and lets a long press remove a file
     */
    public void init(boolean selectRemote, ArrayList<MyFile> files, int videoLimit, int pictureLimit,
                     boolean editable, PickPictureAdapter.InteractionListener listener) {
        setAdapter(new PickPictureAdapter(getContext(), files, selectRemote, pictureLimit, editable, listener));
    }

    public void init(ArrayList<MyFile> files, PickPictureAdapter.InteractionListener listener) {
        init(false, files, DEFAULT_VIDEO_LIMIT, DEFAULT_PICTURE_LIMIT, true, listener);
    }

    public void refresh() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /** Where the file's cell is on screen, for the full-screen viewer to open from. */
    public Info getPositionInfo(MyFile myFile) {
        return new Info();
    }
}
