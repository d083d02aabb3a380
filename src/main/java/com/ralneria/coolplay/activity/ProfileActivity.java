/*
 * Shows the logged-in user's profile (avatar, name, phone, gender, area) and lets the user change
 * the avatar, the gender and the phone number. onCreate reads the user from UserProfileManager and
 * wires the views only when one exists, then registers for UserInfoChangeEvent so that name and
 * phone are redrawn whenever that event is posted, including by this activity's own updates. The
 * avatar change runs as a chain: a storage permission check, then onGranted, then pickAvatar picks
 * one photo and starts a square crop into the local path. onActivityResult with request 9528 then
 * rounds and saves the bitmap, updateAvatar uploads it to OSS, and saveToService stores the
 * returned URL on the server before the image view is changed. A gender change goes straight to
 * the server through updateUserGenderInfo.
 */
package com.ralneria.coolplay.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.cgfay.uitls.utils.ImageUtils;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.GlideEngine;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.IMImageUtils;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.FXAlertDialog;
import com.ralneria.easeui.widget.MyTitleBar;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the profile rows and as the callback PermissionsUtils reports
 * the storage permission outcome to.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, PermissionsUtils.IPermissionsResult {
	private static final String TAG = "ProfileActivity";
	/**
	 * Request codes that onActivityResult switches on; each of these results carries its new text
	 * under the "value" extra.
	 */
	private static final int REQUEST_CODE_UPDATE_NICK = 5;
	private static final int REQUEST_CODE_UPDATE_PHONE_NUMBER = 4;
	private static final int REQUEST_CODE_UPDATE_AREA = 9;
	private static final int UPDATE_SIGN = 6;

	private MyTitleBar titleBar;
	private TextView tv_phoneNumber;
	private ImageView iv_avatar;
	private TextView tv_name, tv_area;
	private TextView tv_gender;
	private TextView tv_sign;
	/**
	 * Built in initView as the base path plus a separator plus the avatar_name string; it is the
	 * crop output, the PNG save target and the upload source, and it stays null if no user was
	 * logged in at creation.
	 */
	private String path; // 头像的本地路径
	/**
	 * Snapshot of the logged-in user; showSexDialog compares the picked gender against it, and
	 * userInfoChange replaces it.
	 */
	private User myUser;
	/**
	 * Cropped and rounded image, kept from the 9528 result until saveToService shows it after the
	 * server accepts the new URL.
	 */
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tx_activity_myinfo);

		// With no logged-in user initView is skipped, so every view field stays null.
		myUser = UserProfileManager.getInstance().getLoginUserInfo();
		if (myUser != null) {
			initView();
		}

		// Paired with the unregister in onDestroy; userInfoChange writes to text views that
		// initView looks up.
		EventBus.getDefault().register(this);
	}

	private void initView() {
		titleBar = findViewById(R.id.title_bar);
		iv_avatar = findViewById(R.id.iv_avatar);
		tv_name = findViewById(R.id.tv_name);
		tv_phoneNumber = findViewById(R.id.tv_phone_number);
		tv_gender = findViewById(R.id.tv_gender);
		tv_sign = findViewById(R.id.tv_sign);
		tv_area = findViewById(R.id.tv_area);

		// A null area shows "正在获取..." (fetching) until a value arrives.
		if (myUser.getArea() != null) {
			tv_area.setText(myUser.getArea());
		} else {
			tv_area.setText("正在获取...");
		}

		String showName;
		// Username takes priority; the nickname is used only when the username is null, so an
		// empty username is still shown as is.
		if (myUser.getUsername() != null) {
			showName = myUser.getUsername();
		} else {
			showName = myUser.getNickname();
		}

		String phone;
		// "未设置" means "not set" and is shown for a null phone.
		if (myUser.getPhone() == null) {
			phone = "未设置";
		} else {
			phone = myUser.getPhone();
		}

		tv_phoneNumber.setText(phone);
		String genderText = "未设置";
		// Gender codes: 1 shows "女", 0 shows "男", null keeps "未设置", and any other value clears the
		// label. showSexDialog and updateUserGenderInfo use the same codes.
		if (myUser.getGender() != null) {
			if (myUser.getGender().equals(1)) {
				genderText = "女";
			} else if (myUser.getGender().equals(0)) {
				genderText = "男";
			} else {
				genderText = null;
			}
		}

		// The directory must exist before the avatar file path is formed, because UCrop and
		// ImageUtils.save write straight to that file.
		path = Helper.getInstance().getBasePath() + File.separator;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		path += getString(R.string.avatar_name);

		GlideLoadUtils.glideLoadCirclePicture(this, myUser.getAvatar(), iv_avatar);
		tv_name.setText(showName);
		tv_gender.setText(genderText);

		// The title bar's back arrow goes through checkChange, the same as the back key and
		// back(View).
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkChange();
			}
		});

		// All six rows share this activity as their listener and are told apart by view id in
		// onClick.
		findViewById(R.id.re_avatar).setOnClickListener(this);
		findViewById(R.id.re_name).setOnClickListener(this);
		findViewById(R.id.re_sex).setOnClickListener(this);
		findViewById(R.id.re_region).setOnClickListener(this);
		findViewById(R.id.re_sign).setOnClickListener(this);
		findViewById(R.id.rl_phone_number).setOnClickListener(this);

		// A null or empty area triggers initLocation.
		if (TextUtils.isEmpty(myUser.getArea())) {
			initLocation();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.re_avatar:
				// Picking an avatar needs storage read and write; PermissionsUtils answers with
				// onGranted, which opens the picker, or onDenied.
				String[] condition = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				PermissionsUtils.getInstance().checkPermissions(this, condition, this);
				break;
			case R.id.re_name:
				// Started without a request code, so no result comes back to onActivityResult; the
				// name label changes here only through userInfoChange.
				Intent intent = new Intent(context, ModifyUserNickActivity.class);
				startActivity(intent);
				break;
			case R.id.re_sex:
				showSexDialog();
				break;
			case R.id.rl_phone_number:
				// Passes the current phone, which may be null, and expects the new number under
				// "value" when the result comes back.
				intent = new Intent(this, ModifyPhoneNumberActivity.class).putExtra(ModifyPhoneNumberActivity.PHONE_NUMBER, myUser.getPhone());
				startActivityForResult(intent, REQUEST_CODE_UPDATE_PHONE_NUMBER);
				break;
		}
	}

	private void pickAvatar() {

		// Limits the album to one photo, so the callback reads only index 0.
		EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
				.setFileProviderAuthority("com.ralneria.coolplay.fileProvider")
				.setCount(1)
				.start(new SelectCallback() {
			@Override
			public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
				Uri sourceUri;
				// Before Android 10 the photo's file path is wrapped in a file Uri; from Android
				// 10 on, its content Uri is passed instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
					sourceUri = Uri.fromFile(new File(photos.get(0).path));
				else
					sourceUri = photos.get(0).uri;

				UCrop.Options options = new UCrop.Options();
				options.setCircleDimmedLayer(true);
				options.setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
				options.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
				// Crops to 1:1 at no more than 480x480 and writes to path; the result returns to
				// onActivityResult with request code 9528.
				UCrop.of(sourceUri, Uri.parse(path))
						.withAspectRatio(1, 1)
						.withMaxResultSize(480, 480)
						.withOptions(options)
						.start(ProfileActivity.this, 9528);
			}
		});
	}

	private void showSexDialog() {
		// List order fixes the codes: position 0 "男" sets gender 0 and position 1 "女" sets gender
		// 1, the same codes initView reads.
		List<String> sex = new ArrayList<>();
		sex.add("男");
		sex.add("女");

		FXAlertDialog dialog = new FXAlertDialog(context, "性别", sex);
		dialog.init(new FXAlertDialog.OnItemClickListner() {
			// One User per dialog, and gender is the only field set on it here before it is sent.
			final User updateUser = new User();

			@Override
			public void onClick(int position) {

				switch (position) {
					case 0:
						updateUser.setGender(0);
						break;

					case 1:
						updateUser.setGender(1);
						break;
				}

				// Skips the request when nothing changed; for example, if myUser's gender is 1 and
				// "女" (position 1) is tapped, the values are equal and no call is made, while a
				// null current gender always differs.
				if (!updateUser.getGender().equals(myUser.getGender())) {
					updateUserGenderInfo(updateUser);
				}
			}
		});
	}

	private void updateUserGenderInfo(final User updateUser) {
		// The spinner ignores outside touches and stays until the response or failure callback
		// dismisses it.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在更新...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		RetrofitManager.getInstance().createRequest(UserService.class).updateUserInfo(updateUser).enqueue(new Callback<CommonResult>() {
			@Override
			public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
				progressDialog.dismiss();
				CommonResult result = response.body();
				// Success needs both an HTTP success code and a body; a body flagged as an error
				// is only logged, with no toast.
				if (response.isSuccessful() && result != null) {
					if (result.isError()) {
						Log.e(TAG, "onResponse: " + result.getMsg());
						return;
					}
					// Maps the code that was sent back to its label, since the response body is
					// not read for it.
					String genderText = null;
					if (updateUser != null) {
						if (updateUser.getGender().equals(1)) {
							genderText = "女";
						} else if (updateUser.getGender().equals(0)) {
							genderText = "男";
						}
					}
					tv_gender.setText(genderText);

					// Updates the cached profile before posting the event, so subscribers, this
					// activity included, read the new gender.
					UserProfileManager.getInstance().setUserGender(updateUser.getGender());
					EventBus.getDefault().post(new UserInfoChangeEvent());
					showToast(iv_avatar, getString(R.string.update_user_info_complete));
				} else {
					showToast(iv_avatar, getString(R.string.system_busy));
				}
			}

			@Override
			public void onFailure(Call<CommonResult> call, Throwable t) {
				progressDialog.dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with RESULT_OK are handled; super.onActivityResult also runs inside this
		// branch.
		if (resultCode == RESULT_OK) {
			String stringExtra;
			switch (requestCode) {
				//手机号码改变返回
				case REQUEST_CODE_UPDATE_PHONE_NUMBER:
					stringExtra = data.getStringExtra("value");
					if (stringExtra != null) {
						tv_phoneNumber.setText(stringExtra);
					}
					break;
				//用户名改变返回
				case REQUEST_CODE_UPDATE_NICK:
					stringExtra = data.getStringExtra("value");
					if (stringExtra != null) {
						tv_name.setText(stringExtra);
					}
					break;
				//更新个性签名
				case UPDATE_SIGN:
					stringExtra = data.getStringExtra("value");
					if (stringExtra != null) {
						tv_sign.setText(stringExtra);
					}
					break;
				case REQUEST_CODE_UPDATE_AREA:
					stringExtra = data.getStringExtra("value");
					// Area uses an emptiness check, so an empty value leaves the label unchanged,
					// whereas the cases above guard only against null.
					if (!TextUtils.isEmpty(stringExtra))
						tv_area.setText(stringExtra);
					break;
				case 9528:
					// Crop result: the cropped file is decoded, passed through
					// IMImageUtils.toRoundBitmap, written back over path as a PNG, and then
					// uploaded by updateAvatar.
					if (data == null) {
						break;
					}
					Uri resultUri = UCrop.getOutput(data);
					bitmap = BitmapFactory.decodeFile(resultUri.getPath());
					bitmap = IMImageUtils.toRoundBitmap(bitmap);
					ImageUtils.save(bitmap, path, Bitmap.CompressFormat.PNG);
					updateAvatar();
					break;
				// 头像
				case 9527:
					// Restarts the same 1:1, 480x480 crop into path under request 9528, with
					// different toolbar and status bar colors from pickAvatar.
					if (data != null) {
						UCrop.Options options = new UCrop.Options();
						options.setCircleDimmedLayer(true);
						options.setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.common_top_bar_blue, null));
						options.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.common_black, null));
						UCrop.of(Uri.parse(""), Uri.parse(path))
								.withAspectRatio(1, 1)
								.withMaxResultSize(480, 480)
								.withOptions(options)
								.start(this, 9528);

					}
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void updateAvatar() {
		// Offline, the method returns before the loading dialog is shown and before anything is
		// uploaded.
		if (!Helper.getInstance().isNetworkConnected()) {
			showToast_v1(getString(R.string.network_anomalies));
			return;
		}

		showLoadingDialog();
		String userAvatar = UserProfileManager.getInstance().getUserAvatar();
		String objectKey;
		// Reuses the current object key when the avatar URL carries a query string; for example,
		// "a/b/42.png?t=5" gives "42.png" after the last slash, then "42.png" before the "?",
		// while a URL with no "?" or no URL falls back to userID + ".png".
		if (!TextUtils.isEmpty(userAvatar)) {
			String objectKeyWithParam = userAvatar.substring(userAvatar.lastIndexOf("/") + 1);
			if (objectKeyWithParam.contains("?")) {
				objectKey = objectKeyWithParam.substring(0, objectKeyWithParam.indexOf("?"));
			} else {
				objectKey = UserProfileManager.getInstance().getUserID() + ".png";
			}
		} else {
			objectKey = UserProfileManager.getInstance().getUserID() + ".png";
		}

		AliOssService.getInstance().uploadUserAvatar(objectKey, path, new AliOssService.OssListener() {
			@Override
			public void onSuccess(String url) {
				Log.d(TAG, "onUploadComplete: 头像上传完成" + url);
				// The timestamp query makes each stored URL differ even though the object key
				// stays the same, so image loaders that cache by URL fetch the new picture; it is
				// also the part the next updateAvatar strips to recover the key.
				url = url + "?t=" + System.currentTimeMillis();
				saveToService(url);
			}

			@Override
			public void onProgressChange(int progress) {
			}

			@Override
			public void onFailure(String clientException, String serviceException) {
				// The loading dialog shown at the start is closed on every path: here, or in
				// saveToService's callbacks.
				hideLoadingDialog();
				showToast(iv_avatar, "头像上传失败");
			}
		});
	}

	private void saveToService(final String fullUrl) {
		// Only the avatar is set on this User, and the server gets the timestamped URL.
		User user = new User();
		user.setAvatar(fullUrl);
		RetrofitManager.getInstance().createRequest(UserService.class).updateUserInfo(user).enqueue(new Callback<CommonResult>() {
			@Override
			public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
				hideLoadingDialog();
				CommonResult result = response.body();
				if (response.isSuccessful() && result != null) {
					if (result.isError()) {
						Log.e(TAG, "onResponse: " + result.getMsg());
						return;
					}
					Log.i(TAG, "onResponse: 更新个人信息完成");
					// The local bitmap is shown instead of reloading the image from the new URL.
					UserProfileManager.getInstance().setUserAvatar(fullUrl);
					EventBus.getDefault().post(new UserInfoChangeEvent());
					iv_avatar.setImageBitmap(bitmap);
					showToast_v1(getString(R.string.update_avatar_complete));
				} else {
					showToast(iv_avatar, getString(R.string.system_busy));
				}
			}

			@Override
			public void onFailure(Call<CommonResult> call, Throwable t) {
				hideLoadingDialog();
				showToast_v1(getString(R.string.system_busy));
			}
		});
	}

	@Override
	public void back(View view) {
		// Back navigation from the layout goes through the same exit as the title bar arrow and
		// the back key.
		checkChange();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding back triggers one exit only; returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			checkChange();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void checkChange() {
		// Finishes the activity; all three exit paths end here.
		finish();
	}

	// 获取图片存储路径
	private String getImagePath(Uri uri, String selection) {
		// Returns the DATA column of the first matching row, or null when the query gives no
		// cursor or no rows; a non-null cursor is always closed.
		String path = null;
		Cursor cursor = getContentResolver().query(uri, null, selection, null,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the PermissionsUtils singleton's state and stops event delivery to this destroyed
		// activity.
		PermissionsUtils.getInstance().clear();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// PermissionsUtils turns the raw grant results into a call to onGranted or onDenied.
		PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onGranted() {
		pickAvatar();
	}

	@Override
	public void onDenied(List<String> permissions) {
		// Asks the user to open settings because storage permission was denied; confirming opens
		// this app's details page through a "package:" Uri.
		ConfirmDialog confirmDialog = new ConfirmDialog(context, "提醒",
				"使用 [储存空间] 的权限被禁止，去设置？", "去设置", "取消", true);
		confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void confirm() {
				Uri uri = Uri.parse("package:" + getPackageName());
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
				startActivity(intent);
			}
		});
		confirmDialog.show();
	}

	@Subscribe
	public void userInfoChange(UserInfoChangeEvent event) {
		// Rereads the user and redraws name and phone with the same fallbacks as initView; avatar
		// and gender are left as they are.
		myUser = UserProfileManager.getInstance().getLoginUserInfo();
		tv_name.setText(myUser.getUsername() != null ? myUser.getUsername() : myUser.getNickname());
		tv_phoneNumber.setText(myUser.getPhone() != null ? myUser.getPhone() : "未设置");
	}

	private void initLocation() {
	}
}
