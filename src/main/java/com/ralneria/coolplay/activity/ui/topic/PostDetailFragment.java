/*
 * Shows one post's detail screen: author header, expandable text, a picture pager with a
 * full-screen viewer, a like toggle, sharing, and a paged, refreshable comment list with replies
 * and deletion. Data comes from an activity-scoped PostViewModel. onViewCreated binds views,
 * registers LiveData observers, then requests the first comment page, the post and the like
 * status, and each observer writes its result into the views and into commentList, which
 * CommentAdapter_v1 renders. The comment click callbacks, the submit button, the replySuccess
 * observer and a keyboard-height listener share the reply state in parentComment, targetCommentId
 * and hideSoftInput. The paging cursor next is shared by the refresh and load-more listeners and
 * the comment-list observer. Likes are sent directly through a Retrofit request, and updated posts
 * are broadcast on the default EventBus.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bm.library.Info;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.adapter.CommentAdapter_v1;
import com.ralneria.coolplay.adapter.TopicPictureAdapter;
import com.ralneria.coolplay.adapter.TopicPictureGridAdapter;
import com.ralneria.coolplay.bean.CommentListData;
import com.ralneria.coolplay.converter.RequestInterceptor;
import com.ralneria.coolplay.domain.Comment;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.Post;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.PostService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.IMThumbnailUtils;
import com.ralneria.coolplay.utils.OneKeyLoginManager;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.utils.WxShareUtils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.ShareChannelSelectDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PostDetailFragment extends BaseFragment implements TopicPictureGridAdapter.InteractionListener,
        FullScreenShowFilePageView.GetPhotoViewInfoListener,
        TopicPictureAdapter.CallBack,
        CommentAdapter_v1.CommentClickListener{
    @BindView(R.id.status_bar)
    View statusBar;
    @BindView(R.id.rv_comment_list)
    RecyclerView rv_commentList;
    private PostViewModel mViewModel;
    private CommentAdapter_v1 commentAdapter;

    /**
     * Paging cursor from the last comment page. When it is null or empty, the next response
     * replaces the list; otherwise the response is appended. A pull-to-refresh resets it to null.
     */
    private String next;
    /**
     * The same list instance is handed to CommentAdapter_v1, so every change is made on this list
     * and followed by an adapter notify call.
     */
    private List<Comment> commentList = new ArrayList<>();
    private TopicPictureAdapter adapter;
    private List<String> pictures = new ArrayList<>();

    private static final String TAG = "TopicFragment";
    /**
     * Set on long press and read later by the deleteCommentSuccess observer to find the row to
     * remove.
     */
    private int deleteCommentPosition;
    /**
     * Root comment being replied to. Null means the submit button posts a top-level comment
     * instead of a reply.
     */
    private Comment parentComment;
    /**
     * Id of the child comment being answered. Non-null gives the new reply type 2; null gives type
     * 1.
     */
    private String targetCommentId;


    /**
     * True once the keyboard has been seen open since a reply target was set. softInputListener
     * then drops the target the next time the keyboard hides.
     */
    private boolean hideSoftInput;
    /**
     * Current like state, set by the likeStatus observer and after a successful like request. It
     * picks the icon and which action the next tap sends.
     */
    private boolean hadAddLike;
    /**
     * Filled asynchronously by the notch callback in initView. setData passes whatever value has
     * arrived by then, which is false until the callback runs.
     */
    private boolean hasNotch;

    public static PostDetailFragment newInstance() {
        return new PostDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.post_detail_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView();
        // Scoped to the activity, so this fragment and its host share one view model and its
        // current post.
        mViewModel = ViewModelProviders.of(getActivity()).get(PostViewModel.class);
        observe();



        /*获取评论列表*/
        mViewModel.getCommentList(next);
        /*获取帖子信息*/
        mViewModel.getPost();
        /*获取用户喜欢状态*/
        mViewModel.getLikeStatus();

        // Registered after initView, because it reads the bound et_content and the activity's
        // content view.
        softInputListener();
    }

    private void observe() {
        // likeStatus, commentSuccess, replySuccess and clearData are observed with the activity as
        // lifecycle owner; the remaining observers use the fragment.
        mViewModel.likeStatus.observe(getActivity(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                hadAddLike = aBoolean;
                setLikeStatus();
            }
        });

        // A non-null value is a new top-level comment, inserted at index 0 so it shows first. A
        // null value empties the list instead.
        mViewModel.commentSuccess.observe(getActivity(), comment -> {
            if(comment != null){
                et_content.setText("");
                // The count is fetched again rather than incremented locally; the result arrives
                // through the postCommentCount observer.
                mViewModel.getCommentCount();
                showToast("评论成功");
                commentList.add(0, comment);
                commentAdapter.notifyItemInserted(0);
                hideSoftKeyboard();
            }else {
                commentList.clear();
                commentAdapter.notifyDataSetChanged();
            }

        });
        // Uses parentComment still set from commentItemClick or childCommentItemClick when the
        // reply result arrives. Without it (the keyboard listener dropped the target meanwhile, or
        // the activity's last reply comes again to a new view) only the input box is reset.
        mViewModel.replySuccess.observe(getActivity(), comment -> {
            mViewModel.getCommentCount();
            if (parentComment != null) {
                /*更新此评论的子评论数量*/
                parentComment.addChildSize();/*父评论的子评论数量+1*/
                comment.setParentComment(parentComment);/*子评论指向父评论*/
                // targetCommentId is only set by childCommentItemClick, so type 2 marks an answer
                // to a child and type 1 an answer to the root itself.
                if(targetCommentId != null){
                    comment.setType(2);
                }else {
                    comment.setType(1);
                }
                /*更新UI*/
                if(!parentComment.isDisplayChildComments()){
                                    /*清除当前parentComment的子评论列表，并设置nextPage为初始状态*/
                    parentComment.getChildCommentList().clear();
                    // With the list emptied and nextPage reset, loadChildComment fetches the
                    // children from the start, so the new reply appears among them.
                    parentComment.setNextPage("");
                    commentAdapter.loadChildComment(parentComment);
                }else{
                    /*收起子评论再展开*/
                    commentAdapter.hideChildCommentV1(parentComment.getChildCommentList(), parentComment, commentList.indexOf(parentComment));
                    // The shown child rows are removed from the adapter first, using the parent's
                    // current index, before the children are reloaded.
                    parentComment.getChildCommentList().clear();
                    parentComment.setNextPage("");
                    commentAdapter.loadChildComment(parentComment);
                }
            }
            /*清空输入框状态*/
            parentComment = null;
            // Runs whether or not a parent was set, so every reply result returns the input box to
            // top-level comment mode.
            targetCommentId = null;
            et_content.setText("");
            et_content.setHint(getString(R.string.default_comment_hint));

            // Set to true so that the keyboard listener's hidden branch runs its reset once more
            // and sets the flag back to false.
            hideSoftInput = true;
            hideSoftKeyboard();


        });
        // Empties both counters and the comment list; any value sent triggers the clear.
        mViewModel.clearData.observe(getActivity(), aBoolean -> {
            tv_commentCount.setText("");
            tv_likeCount.setText("");
            commentList.clear();
            commentAdapter.notifyDataSetChanged();
        });

        mViewModel.commentListLiveData.observe(this, new Observer<CommentListData>() {
            @Override
            public void onChanged(CommentListData data) {
                // The value of next here is still the cursor that produced this response, so an
                // empty value means this is the first page.
                if(data != null && data.list != null) {


                    // First page: stop the refresh spinner, and if the server gave no further
                    // cursor, mark load-more as finished. Example: first page with empty data.next
                    // calls finishRefresh and finishLoadMoreWithNoMoreData.
                    if(TextUtils.isEmpty(next)){
                        refreshLayout.finishRefresh();
                        if(TextUtils.isEmpty(data.next)) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }else {
                        if(TextUtils.isEmpty(data.next)){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }else {
                            refreshLayout.finishLoadMore();
                        }
                    }

                    // The first page replaces the list; later pages are appended after the
                    // existing rows.
                    if (TextUtils.isEmpty(next)) {
                        commentList.clear();
                        commentList.addAll(data.list);
                        commentAdapter.notifyDataSetChanged();
                    }else {
                        commentList.addAll(data.list);
                        commentAdapter.notifyDataSetChanged();
                    }
                    // Updated only after the branches above, because they must compare against the
                    // old cursor.
                    next = data.next;

                }else {
                    // A null response or null list stops both indicators and marks that no more
                    // data is available.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }

            }
        });

        // Each post emission refills the header and pictures, then rebroadcasts the post so other
        // EventBus subscribers see the new counts.
        mViewModel.postData.observe(this, new Observer<Post>() {
            @Override
            public void onChanged(Post post) {
                setData(post);
                tv_commentCount.setText("评论 " + post.commentCount.toString());
                tv_likeCount.setText("" + post.likeCount);
                /*广播帖子数据更新*/
                EventBus.getDefault().post(post);
            }
        });

        // The emitted value is not examined. Any emission removes the row stored by
        // commentItemLongClick.
        mViewModel.deleteCommentSuccess.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {

                Comment comment = commentList.get(deleteCommentPosition);
                // Expanded children are collapsed first, so their rows leave the adapter before
                // their root row is removed.
                if(comment.isDisplayChildComments()){
                    commentAdapter.hideChildCommentV1(comment.getChildCommentList(), comment, deleteCommentPosition);
                }
                // Type 0 is a root comment. For a child, the parent's child count drops by one and
                // the parent row is redrawn. Example: a parent with childSize 1 is also marked not
                // expanded and ends with childSize 0.
                if(comment.getType().intValue() != 0){/*是次级评论*/
                    Comment parentComment = comment.getParentComment();
                    if(parentComment.getChildSize() == 1){
                        parentComment.setDisplayChildComments(false);
                    }
                    parentComment.childSize--;
                    commentAdapter.notifyItemChanged(commentList.indexOf(parentComment));
                }

                // The adapter is told about the removal at the stored index, and then the entry is
                // taken out of commentList.
                commentAdapter.notifyItemRemoved(deleteCommentPosition);
                commentList.remove(deleteCommentPosition);
                /*评论数量更新*/
                mViewModel.getCommentCount();
            }
        });
        mViewModel.postCommentCount.observe(this, new Observer<Post>() {
            @Override
            public void onChanged(Post post) {
                // Both counts are copied into the view model's post, so later like arithmetic and
                // broadcasts start from the server values.
                mViewModel.post.commentCount = post.commentCount;
                mViewModel.post.likeCount = post.likeCount;
                tv_commentCount.setText("评论 " + mViewModel.post.commentCount);
                tv_likeCount.setText("" + post.likeCount);
                /*广播帖子数据更新*/
                EventBus.getDefault().post(mViewModel.post);

            }
        });
    }




    void initRefreshView(){
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableHeaderTranslationContent(true);    // 内容是否随下拉偏移
        refreshLayout.setDragRate(1f);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A null cursor makes the comment-list observer treat the response as a first page
                // and replace the list.
                next = null;
                mViewModel.getCommentList(next);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Passes the cursor saved from the last page, so the response is appended.
                mViewModel.getCommentList(next);
            }
        });
    }

    /**
     * weChat selects the channel passed to WxShareUtils.shareWeb: 1 from weChatFriend, 0 from
     * weChat. The thumbnail is the adapter's current bitmap. Without one, data stays null and no
     * thumbnail bytes are sent.
     */
    private void sharePost(int weChat, String title, String description) {
        byte[] data = null;
        Bitmap bitmap = adapter != null ? adapter.getBitmap() : null;
        if(bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // getByteCount is the bitmap's in-memory pixel size, not the JPEG length. Example: a
            // 100x100 ARGB_8888 bitmap has 40000 bytes, which is above 32768, so it is
            // recompressed.
            float size = bitmap.getByteCount();
            data = baos.toByteArray();
            Log.e(TAG, "getByteCount: " + "尺寸" + size);
            Log.e(TAG, "getByteCount: data" + data.length);
            if(size > 32*1024) {
                /*压缩图片*/
                data = IMThumbnailUtils.compressByQuality(bitmap, 32*1024L - 500, false);
                Log.e(TAG, "shareTopic: " + "压缩后"+ data.length);
            }
        }


        // The shared page address carries the post id from the view model's current post.
        WxShareUtils.shareWeb(mContext, "YOUR_WX_APP_ID",
                "https://share.example/posts?post_id=" + mViewModel.post.id + "&env=production",
                title, description, data, weChat);

    }

    private void initView() {
        commentAdapter = new CommentAdapter_v1(mContext, commentList, this);
        commentAdapter.setCommentClickListener(this);
        rv_commentList.setLayoutManager(new LinearLayoutManager(mContext));
        rv_commentList.setAdapter(commentAdapter);
        // When MyApplication does not list MainActivity among its activities, MainActivity is
        // started and this activity stays open. Otherwise the host activity finishes.
        iv_back.setOnClickListener(view -> {
            if (!MyApplication.getInstance().containsActivity(MainActivity.class)) {
                startActivity(new Intent(mContext, MainActivity.class));
            }else {
                getActivity().finish();
            }

        });

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareChannelSelectDialog(mContext, new ShareChannelSelectDialog.InteractionListener() {
                    @Override
                    public void weChatFriend() {
                        // The friend channel uses the post text as both title and description; the
                        // other channel uses a fixed title.
                        String title = mViewModel.post.getContent();
                        sharePost(1, title, mViewModel.post.getContent());
                    }

                    @Override
                    public void weChat() {
                        sharePost(0, "我在叽喳活动上发现一条有趣的内容，一起来逛逛吧!", mViewModel.post.getContent());
                    }
                }).show();
            }
        });

        iv_contentMore.setOnClickListener(view -> {
            Log.e(TAG, "onActivityCreated: " + tv_content.getRotation());
            // Four lines is the collapsed state. Each tap toggles between four and unlimited lines
            // and turns the arrow to 90 or -90 degrees.
            if(tv_content.getMaxLines() == 4){
                tv_content.setMaxLines(Integer.MAX_VALUE);
                iv_contentMore.setRotation(90);
            }else{
                tv_content.setMaxLines(4);
                iv_contentMore.setRotation(-90);
            }
        });

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A login user type of -1 starts the one-key login flow, and nothing is submitted.
                if(UserProfileManager.getInstance().getLoginUserInfo().getType().intValue() == -1) {
                    new OneKeyLoginManager().init(getActivity());
                    return;
                }

                if(TextUtils.isEmpty(et_content.getText().toString())){
                    showToast("请输入评论内容");
                    return;
                }

                // A set parentComment turns the submit into a reply; targetCommentId may still be
                // null for a reply to the root itself.
                if(parentComment != null){
                    mViewModel.commentReply(et_content.getText().toString(), parentComment.getId(), targetCommentId);
                }else {
                    mViewModel.addComment(et_content.getText().toString());
                }


            }
        });

        iv_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the current state. hadAddLike changes only in the
                // success callback, so repeated taps before a response send the same action.
                addLike(!hadAddLike);
            }
        });



        // The result arrives in a callback. Notch screens hide the status-bar placeholder. Other
        // screens get the fullscreen keyboard fix and setupStartBar, and the placeholder is sized
        // to the status bar height when that height is non-zero.
        NotchScreenManager.getInstance().getNotchInfo(getActivity(), new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                hasNotch = notchScreenInfo.hasNotch;
                Log.i(TAG, "Is this screen notch? " + hasNotch);
                if(hasNotch) {
                    statusBar.setVisibility(View.GONE);
                }else {
                    SoftKeyboardFixerForFullscreen.assistActivity(getActivity());
                    setupStartBar();
                    int statusBarHeight = Utils.getStatusBarHeight(getActivity());
                    if (statusBarHeight != 0) {
                        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                        layoutParams.height = statusBarHeight;
                        statusBar.setLayoutParams(layoutParams);
                    }
                }

            }
        });

        initRefreshView();
    }


    private void setData(Post post) {
        // A null post leaves every view as it was.
        if(post == null) return;
        tv_username.setText(post.nickname);
        GlideLoadUtils.glideLoadCirclePicture(getContext(), post.avatar, iv_avatar);
        tv_likeCount.setText(post.likeCount.toString());
        tv_commentCount.setText("评论 "+ post.commentCount.toString());
        tv_created.setText(post.createdAt);

        // The listener waits for layout so the line count is known. It shows the arrow only when
        // the text needs more lines than the current maximum, then removes itself, so each setData
        // call checks once. It is added before setText so the layout that setText causes triggers
        // it.
        tv_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                            Log.e(TAG, "onGlobalLayout: "+tv_content.getLineCount() );
                            if(tv_content.getLineCount() > tv_content.getMaxLines()){
                                iv_contentMore.setVisibility(View.VISIBLE);
                            }

                        tv_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        tv_content.setText(post.content);

        // pictures is the list instance the adapter holds, so it is refilled in place and then
        // notified.
        pictures.clear();
        pictures.addAll(post.getPictures());

        if(post.pictures == null || post.pictures.size() == 0){
            rl_pictures.setVisibility(View.GONE);
        }else {
            rl_pictures.setVisibility(View.VISIBLE);
            /*设置图片上显示多少张图片*/
            tv_pictureCount.setText("1/" + pictures.size());

            // The adapter and page listener are created only on the first post with pictures;
            // later calls only notify the existing adapter about the refilled list.
            if (adapter == null) {
                adapter = new TopicPictureAdapter(getContext(), pictures);
                adapter.setCallBack(this);
                vp_picture.setAdapter(adapter);

                vp_picture.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        tv_pictureCount.setText(position + 1 + "/" + pictures.size());
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

            } else {
                adapter.notifyDataSetChanged();
            }
        }


        // One full-screen entry per picture in the same order, so a page index from the viewer
        // maps directly to a vp_picture item.
        List<MyFile> list = new ArrayList<>();
        for (String url :
                pictures) {
            list.add(new MyFile(url, 0, 2));
        }

        // The viewer is set up again on every call, using the notch flag known at that moment.
        fullScreenShowFilePageView.init(list, this, hasNotch);
        fullScreenShowFilePageView.setCallBack(new FullScreenShowFilePageView.CallBack() {
            @Override
            public void onPageChange(Integer currentPicturePosition) {
                // false moves the pager to the viewer's page without a scroll animation.
                vp_picture.setCurrentItem(currentPicturePosition, false);
            }
        });

        // Both the avatar and the title bar open the author's profile.
        iv_avatar.setOnClickListener(view -> toUserProfileActivity(post));

        cl_titleBar.setOnClickListener(view -> toUserProfileActivity(post));


    }


    private void toUserProfileActivity(Post post) {
        // Only the uid comes from the argument; avatar and nickname are read from the view model's
        // current post.
        User user = new User(post.uid.toString());
        user.setAvatar(mViewModel.post.avatar);
        user.setUsername(mViewModel.post.nickname);
        UserProfileActivity.startActivity(mContext, user);
    }


    @BindView(R.id.iv_back) ImageView iv_back;
    @BindView(R.id.iv_share)
    View iv_share;
    @BindView(R.id.iv_content_more)
    ImageView iv_contentMore;
    @BindView(R.id.btn_commit)
    View btn_commit;
    @BindView(R.id.iv_favorite)
    ImageView iv_favorite;
    @BindView(R.id.tv_like_count) TextView tv_likeCount;


    @BindView(R.id.iv_avatar) ImageView iv_avatar;
    @BindView(R.id.tv_username) TextView tv_username;
    @BindView(R.id.tv_content) TextView tv_content;
    @BindView(R.id.tv_created) TextView tv_created;

    @BindView(R.id.rv_picture) ViewPager vp_picture;
    @BindView(R.id.big_picture_page_view)
    FullScreenShowFilePageView fullScreenShowFilePageView;
    @BindView(R.id.tv_comment_count) TextView tv_commentCount;
    @BindView(R.id.et_content) EditText et_content;
    @BindView(R.id.tv_picture_count) TextView tv_pictureCount;
    @BindView(R.id.cl_title_bar) View cl_titleBar;
    @BindView(R.id.rl_pictures) View rl_pictures;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;


    /**
     * like is the desired state: "T" adds a like and "F" removes it. Logged-in users are identified
     * by uid, others by device id.
     */
    private void addLike(boolean like) {
        Map<String, Object> params = new ArrayMap<>();
        if(Helper.getInstance().isLoggedIn()){
            // Integer.valueOf throws NumberFormatException if the stored user id is not numeric.
            params.put("uid", Integer.valueOf(UserProfileManager.getInstance().getUserID()));
        }else {
            params.put("device_id", RequestInterceptor.deviceId);
        }

        params.put("post_id", mViewModel.post.id);
        params.put("action", like?"T":"F");

        RetrofitManager.getInstance().createRequest(PostService.class).addLike(params).enqueue(new HttpCallBack<Object>() {
            @Override
            public void onSuccess(Object response) {
                // On success, the count is adjusted locally instead of being fetched again.
                // Example: unliking at likeCount 0 gives -1, which is clamped back to 0.
                hadAddLike = like;
                if(hadAddLike){
                    mViewModel.post.likeCount++;
                }else {
                    mViewModel.post.likeCount--;
                    if(mViewModel.post.likeCount < 0){
                        mViewModel.post.likeCount = 0;
                    }
                }
                tv_likeCount.setText("" + mViewModel.post.likeCount);
                setLikeStatus();
                /*广播帖子数据更新*/
                EventBus.getDefault().post(mViewModel.post);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // On failure only the server message is shown; the like state and count stay
                // unchanged.
                showToast(errorMessage);
            }
        });
    }

    private void setLikeStatus() {
        if(hadAddLike){
            iv_favorite.setImageDrawable(mContext.getDrawable(R.drawable.tx_good_red));
        }else {
            iv_favorite.setImageDrawable(mContext.getDrawable(R.drawable.tx_good_gray));
        }
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
    }




    @Override
    public void onItemClick(int position, Info info) {

    }

    @Override
    public Info onGetPhotoViewInfo(int currentPosition) {
        // The position is ignored; the rect info always comes from the picture adapter's current
        // image.
        return adapter.getImageRectInfo();
    }

    @Override
    public void onShowBigPicture(int position, Info info) {
        // Opens the full-screen viewer at the tapped picture, starting from that picture's
        // on-screen rect info.
        fullScreenShowFilePageView.showBigPictures(position, info);
    }

    private void setupDistance(LatLng start, Topic topic) {
        if (start == null || topic == null) return;
        float distance = AMapUtils.calculateLineDistance(start,
                new LatLng(topic.getLatitude(), topic.getLongitude()));
        Log.i(TAG, "setupDistance: 距离：" + distance);
        if(!(distance > 1000) && !(distance > 1)) {
            DecimalFormat df = new DecimalFormat("0.00");
            df.format(distance);
        }
    }

    @Override
    public void clearCommentTarget() {

    }

    @Override
    public void commentItemLongClick(int position) {
        // The position is stored before the dialog, because the delete result comes back through
        // deleteCommentSuccess without an index.
        deleteCommentPosition = position;
        Comment comment = commentList.get(position);
        // Deletion is offered only to a logged-in user who wrote either the post (post.uid
        // compared with the login uId as an Integer) or the comment (fromUid compared with the uId
        // as returned).
        if(Helper.getInstance().isLoggedIn() &&
                (mViewModel.post.uid.equals(Integer.valueOf(UserProfileManager.getInstance().getLoginUserInfo().getuId()))
                        || comment.getFromUid().equals(UserProfileManager.getInstance().getLoginUserInfo().getuId()))
        ) {
            ConfirmDialog dialog = new ConfirmDialog(mContext, "提示", "确定删除该条评论吗？", true);
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    // Only the request is sent here; the row is removed by the
                    // deleteCommentSuccess observer.
                    mViewModel.deleteComment(comment.getId());
                }
            });
            dialog.show();
        }
    }

    @Override
    public void commentItemClick(Comment comment, int position) {
        // Enters reply mode for a root comment, dropping any child target from an earlier tap.
        // softInputListener leaves it again when the keyboard hides.
        parentComment = comment;
        targetCommentId = null;
        et_content.setText("");
        et_content.setHint("回复->" + parentComment.getFromNick());
        // Cleared so that a layout pass seen before the keyboard appears does not drop the target
        // that was just set.
        hideSoftInput = false;
        showSoftInput();
    }

    @Override
    public void removeCommentPraise(Comment comment, int position) {

    }

    @Override
    public void addCommentPraise(Comment comment, int position) {

    }

    @Override
    public void avatarClick(User user) {

    }

    @Override
    public void childCommentItemClick(Comment rootComment, String childId, int position, User user) {
        // The tapped child's root comment becomes the parent, and childId is the child being
        // answered, which gives reply type 2.
        parentComment = rootComment;
        targetCommentId = childId;
        et_content.setText("");
        et_content.setHint("回复->" + user.getUsername());
        hideSoftInput = false;
        // Same flag handling as in commentItemClick, so the child target survives until the
        // keyboard has opened and closed.
        showSoftInput();
    }


    private void showSoftInput() {

        // Does nothing when inputMethodManager is null. The view is made focusable before
        // requestFocus, because a view that is not focusable cannot take focus.
        if (inputMethodManager != null) {
            et_content.setFocusable(true);
            et_content.setFocusableInTouchMode(true);
            et_content.requestFocus();
            inputMethodManager.showSoftInput(et_content, 0);
        }
    }



    private void softInputListener() {
        FrameLayout content = getActivity().findViewById(android.R.id.content);
        View contentView = content.getChildAt(0);
        // Watches the first child of the activity's content frame on every layout. The listener is
        // never removed, so it keeps running for as long as that view lives.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDecor = content.getHeight();
                Rect rect = new Rect();
                contentView.getWindowVisibleDisplayFrame(rect);

                // Height of the window area not covered by system windows such as the soft
                // keyboard.
                int visibleHeight = rect.bottom - rect.top;
                Log.i(TAG, "onGlobalLayout: heightDecor " + heightDecor);
                Log.i(TAG, "onGlobalLayout: visibleHeight " + visibleHeight);
                Log.i(TAG, "onGlobalLayout: screenHeight " + screenHeight);

                // Integer math: for screenHeight 2340 the threshold is 585 * 3 = 1755. A taller
                // visible area counts as keyboard hidden. Only once the keyboard has been seen
                // since the reply target was set does hiding it drop the target, so the next
                // submit is a top-level comment.
                if (visibleHeight > screenHeight / 4 * 3) {
                    Log.i(TAG, "onGlobalLayout: 软键盘隐藏");
                    if (hideSoftInput) {
                        parentComment = null;
                        targetCommentId = null;
                        et_content.setHint(getString(R.string.default_comment_hint));
                        hideSoftInput = false;
                    }
                } else {
                    Log.i(TAG, "onGlobalLayout: 软键盘显示");
                    // A visible area at or below three quarters of screenHeight counts as the
                    // keyboard being open; this arms the reset for the next time it closes.
                    hideSoftInput = true;
                }
            }


        });
    }


}
