/*
 * Collects a car's title, description, pictures and location, and then passes the car on to
 * CarBindActivity4. The car comes from an activity-scoped CarPublishViewModel, and its existing
 * pictures seed totalSelectFile. That list is passed to both the thumbnail list and the
 * full-screen viewer, and each time the code changes it, it calls refresh on the views. Location
 * arrives from the device through LocationUtil, after onStart's permission check reaches
 * onGranted, or through an EventBus MyLocation event. nextStep validates the form, and
 * checkLocation either copies the location into the car or shows a dialog whose buttons continue
 * the flow.
 */
package com.ralneria.coolplay.activity.ui.car;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bm.library.Info;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.MyFileSelectActivity;
import com.ralneria.coolplay.activity.MyVideoPlayActivity;
import com.ralneria.coolplay.activity.PickLocationActivity;
import com.ralneria.coolplay.adapter.PickPictureAdapter;
import com.ralneria.coolplay.domain.AddressInfo;
import com.ralneria.coolplay.domain.Car;
import com.ralneria.coolplay.domain.LatLng;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.MyLocation;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.TopicPublishSuccessEvent;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.map.LocationUtil;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.FileUtils;
import com.ralneria.coolplay.utils.GlideEngine;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.NumberInputCheck;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.PickPicturesListView;
import com.ralneria.easeui.widget.MyTitleBar;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the callback target for the full-screen viewer, the picture list adapter, the permission
 * helper and the location helper, so most methods below are invoked by those components rather
 * than by this class.
 */
public class CarInfoSetFragment extends BaseFragment implements FullScreenShowFilePageView.GetPhotoViewInfoListener,
        PickPictureAdapter.InteractionListener, PermissionsUtils.IPermissionsResult, LocationUtil.LocationListener {
    /**
     * onActivityResult only acts on REQUEST_CODE_PICTURE_CHOOSE; REQUEST_CODE_LOCATION is only
     * used when pickLocation launches its picker.
     */
    public final static int REQUEST_CODE_PICTURE_CHOOSE = 1;
    public final static int REQUEST_CODE_RECORD_VIDEO = 2;
    public final static int REQUEST_CODE_LOCATION = 3;
    private ProgressDialog progressDialog;
    private static final String TAG = "CarInfoSetFragment";
    @BindView(R.id.sv_container)
    NestedScrollView sv_container;
    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    @BindView(R.id.et_goods_title)
    EditText et_title;
    @BindView(R.id.et_goods_description)
    EditText et_content;
    @BindView(R.id.tv_address)
    TextView tv_address;
    @BindView(R.id.rl_location)
    RelativeLayout rl_location;
    @BindView(R.id.img_bg_black)
    ImageView iv_background;
    @BindView(R.id.rv_add_picture)
    PickPicturesListView picturesListView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.btn_publish)
    TextView btn_publish;
    @BindView(R.id.fl_bigPicture)
    View fl_bigPicture;
    @BindView(R.id.big_picture_page_view)
    FullScreenShowFilePageView fullScreenShowFilePageView;
    @BindView(R.id.status_bar)
    View statusBar;
    /**
     * Set asynchronously in the notch callback and then forwarded to the full-screen viewer's
     * init.
     */
    private boolean hasNotch;
    private Car car;
    /**
     * Read by setupView to switch the title bar and button text to edit wording.
     */
    private boolean isEditCar;
    /**
     * 是否有草稿
     */
    private boolean haveDraft;
    /**
     * 本地定位成功
     */
    private boolean locationSuccess;
    private MoneyInputCheck inputCheck;

    private NumberInputCheck numberInputCheck;

    /**
     * Forwarded unchanged by showVideo as extras to the video player, together with framePicPath.
     */
    private int videoSize;
    private String framePicPath;
    /**
     * 详细地址
     */
    private String detailAddress;
    private String poiName;
    /**
     * A non-null latLng is what checkLocation treats as "location already set"; setupView,
     * locationSuccess and onSelectLocation are the places that assign it.
     */
    private LatLng latLng;
    private CharSequence createLiveTopicLimitReason;
    private Boolean hasCreateLiveTopicAuthority;
    /**
     * 地址信息
     */
    private AddressInfo addressInfo;
    private Date stopDate;
    /**
     * 图片个数限制
     */
    private int PICTURE_LIMIT = 9;
    /**
     * 视频个数限制
     */
    private int VIDEO_LIMIT = 1;
    /**
     * 选择的所有文件
     */
    private ArrayList<MyFile> totalSelectFile = new ArrayList<>();
    /**
     * 选择的远程图片
     */
    private ArrayList<MyFile> selectRemotePictures = new ArrayList<>();
    /**
     * 选择的远程视频
     */
    private ArrayList<MyFile> selectRemoteVideos = new ArrayList<>();
    /**
     * 选择的本地图片
     */
    private ArrayList<MyFile> selectLocalPictures = new ArrayList<>();
    /**
     * 选择的本地视频
     */
    private ArrayList<MyFile> selectLocalVideos = new ArrayList<>();
    /**
     * 选择的Photo图片
     */
    private ArrayList<Photo> selectPhotos = new ArrayList<>();
    private double TASK_AUTO_CONFIRM_THRESHOLD = 10;
    private int TASK_MIN_LIMIT = 1;
    private int TASK_MAX_LIMIT = 10000;
    /**
     * Obtained with getActivity() as the scope, so the car instance is the one held by the host
     * activity's ViewModel, not a per-fragment copy.
     */
    private CarPublishViewModel mViewModel;

    /**
     * Must be non-null when openBillingStep runs, because its uId is stamped onto the car there;
     * onLoginSuccess reloads it after a user change.
     */
    private User loginUserInfo;

    public static CarInfoSetFragment newInstance() {
        return new CarInfoSetFragment();
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topic_publish_fragment, container, false);
        // Binds every @BindView field to the inflated view; none of those fields can be used
        // before this runs.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so the @Subscribe methods
        // receive events for the fragment's whole life after activity creation.
        EventBus.getDefault().register(this);
        mViewModel = ViewModelProviders.of(getActivity()).get(CarPublishViewModel.class);
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        // The car must already exist in the ViewModel; every later step reads or writes this same
        // instance.
        car = mViewModel.car;

        // Existing car pictures replace the whole selection as remote entries. They are placed
        // only in totalSelectFile, not in selectRemotePictures.
        if (car.getPictures() != null) {
            List<MyFile> myFiles = new ArrayList<MyFile>();
            for (String picture : car.getPictures()) {
                // status 2: remote file
                myFiles.add(new MyFile(picture, 0, 2));
            }
            totalSelectFile.clear();
            totalSelectFile.addAll(myFiles);
        }

        setupView(car);
        // On a notched screen the status bar spacer is hidden; otherwise the spacer's height is
        // set to the system status bar height, and it is left unchanged when that height reports
        // 0.
        NotchScreenManager.getInstance().getNotchInfo(getActivity(), new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                hasNotch = notchScreenInfo.hasNotch;
                Log.i(TAG, "Is this screen notch? " + hasNotch);
                if (hasNotch) {
                    statusBar.setVisibility(View.GONE);
                } else {
                    SoftKeyboardFixerForFullscreen.assistActivity(getActivity());
                    setupStartBar();
                    int statusBarHeight = Utils.getStatusBarHeight(getActivity());
                    if (statusBarHeight != 0) {
                        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                        layoutParams.height = statusBarHeight;
                        statusBar.setLayoutParams(layoutParams);
                    }
                }
                // The viewer is initialised inside the callback because it needs hasNotch, which
                // is only known once the notch query answers.
                fullScreenShowFilePageView.init(totalSelectFile, CarInfoSetFragment.this, hasNotch);
            }
        });
        // The 6 passed here matches the setCount(6) limit used when opening the photo album in
        // onPickNewPicture.
        picturesListView.init(false, totalSelectFile, 0,
                6, true, this);

    }


    @OnClick(R.id.rl_location)
    void pickLocation() {
        Intent intent = new Intent(getActivity(), PickLocationActivity.class);
        // Passing the current coordinates lets the picker open at the already chosen point; with
        // no location yet, no extras are sent.
        if (latLng != null) {
            intent.putExtra("latitude", latLng.getLatitude());
            intent.putExtra("longitude", latLng.getLongitude());
        }
        startActivityForResult(intent, REQUEST_CODE_LOCATION);
    }


    @OnClick(R.id.btn_publish)
    void nextStep() {
        // Ignores rapid repeated taps so the dialog or next screen is not opened twice.
        if (ClickUtil.isFastClick()) {
            return;
        }
        hideSoftKeyboard();
        String title = et_title.getText().toString().trim();
        // The title is trimmed before the check, so a title of only spaces counts as empty.
        if (TextUtils.isEmpty(title)) {
            showToast_v1("请设置标题");
            return;
        }
        String description = et_content.getText().toString().trim();
        // An empty description leaves whatever description the car already had, and it is written
        // before the file check, so it sticks even if that check fails.
        if (!TextUtils.isEmpty(description)) {
            car.setDescription(description);
        }
        if (totalSelectFile.size() == 0) {
            ToastUtil.show("请至少选择一直图片作为封面");
            return;
        }
        car.setTitle(title);
        // A true result means the dialog is showing; the flow then resumes only from its confirm
        // or cancel callback.
        if (checkLocation()) return;
        openBillingStep();
    }

    private void openBillingStep() {
        car.setUserId(loginUserInfo.getuId());
        // Assigns the list reference itself, so the car shares totalSelectFile with this fragment.
        car.myFiles = totalSelectFile;
        // The car travels to the next screen as the "topic" extra.
        startActivity(new Intent(mContext, CarBindActivity4.class).putExtra("topic", car));
    }

    @Override
    protected void showProgressDialog(String content) {
        // One dialog is created lazily and reused; show is skipped when it is already visible, so
        // repeated calls only update the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(content);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    protected void hideProgressDialog() {
        // Safe to call before any dialog was shown, since a null dialog is skipped.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * @return boolean 是否需要弹出框，如果为true则需要
     */
    private boolean checkLocation() {
        // Confirm sends the user to the picker and stops here, so the user must press publish
        // again after choosing a place. Cancel proceeds to the next screen without location data.
        if (latLng == null) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity(), "提示", "位置信息还没有设置，去设置？", true);
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    pickLocation();
                }
            });
            dialog.setCancelListener(new ConfirmDialog.CancelListener() {
                @Override
                public void cancel() {
                    openBillingStep();
                }
            });
            dialog.show();
            return true;
        } else {
            // Location fields are copied into car only on this branch. The cancel path in the
            // dialog calls openBillingStep() without them.
            car.setLocation(latLng);
            car.setAddress(detailAddress);
            car.setLocate(poiName);
        }
        return false;
    }

    /**
     * 从原始话题中复制文件
     */
    private void extractFileByOldTopic() {

        // Appends instead of replacing, so each call adds every picture URL of the car again as a
        // new remote entry.
        totalSelectFile.addAll(selectRemoteVideos);
        for (String url : car.getPictures()) {
            this.selectRemotePictures.add(new MyFile(url, 0, 2));
        }
        totalSelectFile.addAll(selectRemotePictures);
        // Uses the two-argument init overload, unlike onActivityCreated, which passes explicit
        // flags and the limit of 6.
        picturesListView.init(totalSelectFile, CarInfoSetFragment.this);
    }

    private void setupView(Car car) {
        if (isEditCar) {
            titleBar.titleView.setText("编辑");
            titleBar.getRightLayout().setFocusable(false);
            titleBar.setFocusable(false);
            btn_publish.setText("确定");
        }
        et_title.setText(car.getTitle());
        et_content.setText(car.getDescription());
        // A car that already has a location marks locationSuccess, which keeps onGranted from
        // starting device location and overwriting it.
        if (car.getLocation() != null) {
            detailAddress = car.getAddress();
            latLng = car.getLocation();
            poiName = car.getLocate();
            // Shows the detailed address here, whereas the location callbacks show poiName.
            tv_address.setText(detailAddress);
            locationSuccess = true;
        }
    }


    @Override
    public Info onGetPhotoViewInfo(int position) {
        // The viewer's position is an index into totalSelectFile, the same list it was initialised
        // with.
        MyFile myFile = totalSelectFile.get(position);
        return picturesListView.getPositionInfo(myFile);
    }

    /**
     * 打开文件选择页，选择远程文件
     */
    @Override
    public void onSelectRemoteFile() {
        // Starts from the full selection and strips the local entries, leaving only remote files
        // as the picker's preselection.
        ArrayList<MyFile> selectFile = new ArrayList<>(totalSelectFile);
        selectFile.removeAll(selectLocalVideos);
        selectFile.removeAll(selectLocalPictures);
        // The remaining slots are the limits minus the local picks. For example, with 2 local
        // pictures and no local video, the picker allows 9-2=7 pictures and 1-0=1 video.
        MyFileSelectActivity.startActivity(this, VIDEO_LIMIT - selectLocalVideos.size(),
                PICTURE_LIMIT - selectLocalPictures.size(), false, selectFile, REQUEST_CODE_PICTURE_CHOOSE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the whole remote selection, so it replaces every remote entry.
        if (requestCode == REQUEST_CODE_PICTURE_CHOOSE && resultCode == Activity.RESULT_OK && data != null) {
            // retainAll keeps only local pictures, so remote files and local videos are both
            // dropped before the picker's list is appended. For example, [L1, R1, R2] becomes [L1]
            // and then [L1, plus the returned files].
            totalSelectFile.retainAll(selectLocalPictures);
            totalSelectFile.addAll(data.<MyFile>getParcelableArrayListExtra("selectedFiles"));
            picturesListView.refresh();
            fullScreenShowFilePageView.refresh();
        }
    }

    @Override
    public void onPickNewPicture(int position) {
        // The previous Photo picks are passed back in so the album opens with them already ticked,
        // up to 6.
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.ralneria.coolplay.fileProvider")
                .setSelectedPhotos(selectPhotos)
                .setCount(6)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // The album returns the complete local set, so the old local entries are
                        // removed from the total and rebuilt from scratch. This means local
                        // pictures always end up after the remote ones.
                        selectPhotos = photos;
                        totalSelectFile.removeAll(selectLocalPictures);
                        selectLocalPictures.clear();
                        for (Photo photo : photos) {
                            Log.i(TAG, "onResult: "+photo.toString());
                            selectLocalPictures
                                    .add(new MyFile("content://media/" + photo.uri.getPath(), 0, 0));
                        }
                        totalSelectFile.addAll(selectLocalPictures);
                        picturesListView.refresh();
                        fullScreenShowFilePageView.refresh();
                    }
                });
    }

    @Override
    public void onShowBigImage(MyFile myFile, Info info) {
        // status 4: local video still being transcoded
        if (myFile.getStatus().intValue() == 4) {
            showToast("视频转码处理中，暂不能播放");
            return;
        }
        // The viewer opens at this file's index in totalSelectFile; indexOf returns the first
        // equal entry.
        fullScreenShowFilePageView.showBigPictures(totalSelectFile.indexOf(myFile), info);
    }

    @Override
    public void onCreateVideo(View v, int position) {
        // startRecordVideo only checks storage: when getSDFreeSize reports from 0 up to below 50,
        // a toast is shown, and a negative value passes the check.
        startRecordVideo();
    }

    @Override
    public void onShowVideo(MyFile file, int position) {
        showVideo(file.getUrl());
    }

    @Override
    public void onPictureRemove(int position, MyFile myFile) {
        // Any status other than 2 is treated as a local pick. The matching Photo is also dropped
        // so the album will not re-tick it next time.
        if (myFile.getStatus().intValue() != 2) {
            selectLocalPictures.remove(myFile);
            // Only the first Photo with a matching path is removed, because of the break.
            for (int i = 0; i < selectPhotos.size(); i++) {
                // strip the "content://media/" prefix to compare with the photo uri path
                if (TextUtils.equals(selectPhotos.get(i).uri.getPath(),myFile.getUrl().substring(16))){
                    selectPhotos.remove(i);
                    break;
                }
            }
        } else {
            selectRemotePictures.remove(myFile);
        }
        // Only the bookkeeping lists are updated here before the viewer refresh; this method does
        // not touch totalSelectFile.
        fullScreenShowFilePageView.refresh();
    }

    @Override
    public void onVideoRemove(int position, MyFile file) {
        if (file.getStatus().intValue() == 2) {
            selectRemoteVideos.remove(file);
        } else {
            selectLocalVideos.remove(file);
            // For a local video, the cover image file on disk is deleted along with the list
            // entry.
            FileUtils.deleteFile(new File(file.getVideoCover()));
        }
        fullScreenShowFilePageView.refresh();
    }

    private void startRecordVideo() {
        long freeSize = FileUtils.getSDFreeSize();
        if (freeSize >= 0 && freeSize < 50) {
            showToast(getString(R.string.aliwx_no_enough_sdcard_size));
            return;
        }
    }

    private void showVideo(String videoPath) {
        Uri videoUri = Uri.parse("http://svideo.m.taobao.com/av/implayer.html");
        // The explicit component fixes MyVideoPlayActivity as the target; the file to play is
        // carried in the videoPath extra, not in the data URI.
        Intent videoIntentForUrl = new Intent(Intent.ACTION_VIEW, videoUri, getActivity(), MyVideoPlayActivity.class);
        videoIntentForUrl.putExtra("videoPath", videoPath);
        videoIntentForUrl.putExtra("framePicPath", framePicPath);
        videoIntentForUrl.putExtra("videoSize", videoSize);
        startActivity(videoIntentForUrl);

    }

    /**
     * 检测权限
     */
    @Override
    public void onStart() {
        super.onStart();
        // Checked on every onStart, so returning from the settings screen re-runs the check and
        // can reach onGranted.
        String[] appPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        PermissionsUtils.getInstance().checkPermissions(getActivity(), appPermissions, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result to the helper, which then calls onGranted or onDenied on this
        // fragment.
        PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onGranted() {
        Log.i(TAG, "onGranted: 权限已经获取");
        // Skips device location when a location is already known from the car or an earlier fix.
        if (!locationSuccess) {
            initLocation();
        }

    }

    @Override
    public void onDenied(List<String> deniedPermission) {
        StringBuilder sb = new StringBuilder();
        List<String> list = new ArrayList<>();
        // The fine and coarse location permissions share one label, and so do the read and write
        // storage permissions, with contains checks keeping each label single. For example,
        // denying FINE, READ and WRITE yields "[位置] [储存空间]".
        for (String permission : deniedPermission) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                if (!list.contains("[位置]")) {
                    list.add("[位置]");
                }
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                if (!list.contains("[储存空间]")) {
                    list.add("[储存空间]");
                }
            } else if (Manifest.permission.CAMERA.equals(permission)) {
                list.add("[相机]");
            }
        }
        // Labels are joined with single spaces, with no space after the last one.
        for (int i = 0; i < list.size(); i++) {
            if (i != list.size() - 1) {
                sb.append(list.get(i) + " ");
            } else {
                sb.append(list.get(i));
            }
        }
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "提醒",
                "使用 " + sb.toString() + "的权限被禁止，去设置？", "去设置", "取消", true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                // Opens this app's details page in system settings, where the user can grant the
                // denied permissions.
                Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
            }
        });
        dialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {
            }
        });
        // The first back press is consumed, so together with setCanceledOnTouchOutside(false) only
        // the dialog's buttons close it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void initLocation() {
        Log.i(TAG, "initLocation: 准备定位，，，");
        // Results arrive through locationSuccess or onLocationFail; onDestroy and onLocationFail
        // clear the registration.
        LocationUtil.getInstance().register(mContext, this);
    }


    @Override
    public void locationSuccess(MyLocation myLocation) {
        Log.i(TAG, "locationSuccess: 定位成功 ，经纬度：" + myLocation.getLatitude() + "   " + myLocation.getLongitude() + "位置：" + myLocation.getAddress());
        locationSuccess = true;
        // Overwrites any location held so far with the device fix, and sets locationSuccess so
        // onGranted won't start location again.
        latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        this.detailAddress = myLocation.getAddress();
        poiName = myLocation.getPoiName();
        tv_address.setText(poiName);
        if (addressInfo == null) {
            addressInfo = new AddressInfo();
        }
        // getAdCode must hold a numeric string, since Integer.parseInt throws
        // NumberFormatException otherwise.
        addressInfo.setAdcode(Integer.parseInt(myLocation.getAdCode()));
        addressInfo.setCity(myLocation.getCity());
        addressInfo.setDistrict(myLocation.getDistrict());
        addressInfo.setProvince(myLocation.getProvince());
    }

    @Override
    public void onLocationFail() {
        // Only unregisters; locationSuccess stays false, so a later onGranted starts location
        // again.
        LocationUtil.getInstance().clear(this);
    }

    @Subscribe
    public void onSelectLocation(MyLocation location) {
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        detailAddress = location.getAddress();
        poiName = location.getPoiName();
        tv_address.setText(poiName);
        if (addressInfo == null) {
            addressInfo = new AddressInfo();
        }
        addressInfo.setAdcode(Integer.parseInt(location.getAdCode()));
        addressInfo.setCity(location.getCity());
        addressInfo.setDistrict(location.getDistrict());
        addressInfo.setProvince(location.getProvince());
    }

    @Subscribe
    public void refresh(TopicPublishSuccessEvent event) {
        // A successful publish event closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Subscribe
    public void onLoginSuccess(UserInfoChangeEvent event) {
        // Reloads the cached user after a profile change, so openBillingStep stamps the current
        // user's id.
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
    }

    private void checkHaveDraft() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration from onActivityCreated and detaches from the location
        // helper, so no callbacks reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
        LocationUtil.getInstance().clear(this);
    }

}
