/*
 * Popup menu that lists strings in a vertical RecyclerView and forwards row taps to one externally
 * set click listener. Each row's tag is its string, so the listener can call view.getTag() to tell
 * which entry was tapped. The window wraps its content, takes focus and has a transparent
 * background.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单popwindow
 */
public class RightMenuPopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private List<String> menuItems;
    private RecyclerView rv_menuList;
    /**
     * Shared by every row and read in onBindViewHolder, so it should be set before the popup
     * shows; rows already bound keep the listener they were given.
     */
    private View.OnClickListener listener;

    /**
     * The given list is stored directly; later changes to it appear only when rows are rebound.
     */
    public RightMenuPopupWindow(Context context, List<String> menuItems) {
        super(context);
        this.context = context;
        this.menuItems = menuItems;
        initView(context);
    }

    public RightMenuPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightMenuPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // No items come this way, so the menu starts empty.
        this.context = context;
        this.menuItems = new ArrayList<>();
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with no parent, so the root's XML layout params are not applied; the popup sets
        // its own size below.
        View contentView = LayoutInflater.from(context).inflate(R.layout.right_menu_layout, null);//创建view
        rv_menuList = contentView.findViewById(R.id.rv_menu_list);
        rv_menuList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rv_menuList.setAdapter(new MyAdapter());
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes key input; with the background drawable set it can close on
        // outside touches and back.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * One row per menuItems string; the row count follows the list size.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.right_menu_item,
                    parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.tv_dialogItem.setText(menuItems.get(position));
            // The listener receives only the view, so the tag carries the item text to it.
            holder.itemView.setTag(menuItems.get(position));
            holder.itemView.setOnClickListener(listener);
        }

        @Override
        public int getItemCount() {
            return menuItems.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_dialog_item)
            TextView tv_dialogItem;

            public MyViewHolder(View itemView) {
                super(itemView);
                // Fills tv_dialogItem from its @BindView id.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
