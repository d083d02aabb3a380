package com.ralneria.coolplay;

import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper;

/**
 * The app gives its SmartRefreshLayouts no header or footer (nor default creators), and without them
 * the layout never refreshes or loads more: tests give one the plain parts a host would.
 */
public final class PlainRefreshParts {

    private PlainRefreshParts() {
    }

    public static void give(SmartRefreshLayout layout) {
        TextView header = new TextView(layout.getContext());
        header.setText("刷新");
        layout.setRefreshHeader(new RefreshHeaderWrapper(header));
        TextView footer = new TextView(layout.getContext());
        footer.setText("加载");
        layout.setRefreshFooter(new RefreshFooterWrapper(footer) {
            @Override
            public boolean setNoMoreData(boolean noMoreData) {
                return true;
            }
        });
    }
}
