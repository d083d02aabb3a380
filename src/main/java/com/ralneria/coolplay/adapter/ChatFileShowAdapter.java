/*
 * Builds an ImageView page for each message and loads its content URL through Glide with a
 * placeholder. Live pages are kept by position, so the show and hide animations can find the page
 * chosen by setAnimationPosition. A page leaves that map when the pager destroys it.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bm.library.Info;
import com.bumptech.glide.Glide;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Message;

import java.util.List;

/**
 * One page per chat file message, showing the picture at the message's content URL. A tap on a
 * page asks to close the viewer.
 */
public class ChatFileShowAdapter extends PagerAdapter {

    private final Context context;
    private final List<Message> messageList;
    private final InteractionListener listener;
    /**
     * Holds only the pages currently attached to the pager; animating a position that is not in it
     * does nothing.
     */
    private final SparseArray<View> pages = new SparseArray<>();
    /**
     * -1 matches no page until setAnimationPosition is called.
     */
    private int animationPosition = -1;

    public ChatFileShowAdapter(Context context, List<Message> messageList, InteractionListener listener) {
        this.context = context;
        this.messageList = messageList;
        this.listener = listener;
    }

    /** The page that the next show or hide animates. */
    public void setAnimationPosition(int position, Info info) {
        animationPosition = position;
    }

    public void showAnimateIn(Info info) {
        View page = pages.get(animationPosition);
        if (page != null) {
            page.setAlpha(0f);
            // Fades the chosen page from transparent to opaque over 400 ms.
            page.animate().alpha(1f).setDuration(400).start();
        }
    }

    public void showAnimateOut(Info info) {
        View page = pages.get(animationPosition);
        if (page != null) {
            // After the 400 ms fade-out the page's alpha is set back to 1, so the page is visible
            // again if it is shown later.
            page.animate().alpha(0f).setDuration(400).withEndAction(() -> page.setAlpha(1f)).start();
        }
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so the two can be
        // compared directly.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(messageList.get(position).getContent())
                .placeholder(R.drawable.default_image).into(imageView);
        imageView.setOnClickListener(v -> listener.onItemClick(position));
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pages.put(position, imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        pages.remove(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so changes to
        // messageList show up.
        return POSITION_NONE;
    }

    public interface InteractionListener {
        void onItemClick(int position);

        void onItemRemove(int position);
    }
}
