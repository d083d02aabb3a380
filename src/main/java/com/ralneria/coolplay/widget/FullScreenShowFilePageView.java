// PLACEHOLDER: owned by posts
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bm.library.Info;
import com.ralneria.coolplay.domain.MyFile;

import java.util.List;

public class FullScreenShowFilePageView extends FrameLayout {

    public FullScreenShowFilePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(List<MyFile> files, GetPhotoViewInfoListener listener, boolean hasNotch) {
    }

    public void refresh() {
    }

    public void showBigPictures(int position, Info info) {
    }

    public interface GetPhotoViewInfoListener {
        Info onGetPhotoViewInfo(int position);
    }
}
