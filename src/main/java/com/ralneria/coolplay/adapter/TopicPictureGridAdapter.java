package com.ralneria.coolplay.adapter;

import com.bm.library.Info;

/**
 * Callbacks of a grid of post pictures.
 */
public class TopicPictureGridAdapter {

    public interface InteractionListener {
        /** The picture at position was tapped; info is where it sits on screen. */
        void onItemClick(int position, Info info);
    }
}
