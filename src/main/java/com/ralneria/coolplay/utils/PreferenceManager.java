/*
 * Keeps app settings and the signed-in user's data in one private SharedPreferences file, reached
 * through a single process-wide instance. init must run before getInstance, which otherwise
 * throws. Every setter writes through one shared Editor and saves before returning: the
 * call-tuning, first-open, receive-task, draft and topic-cache setters use apply, and the rest use
 * commit. Each getter gives its own default when a key was never written. Users, drafts and lists
 * are stored as fastjson JSON strings. removeCurrentUserInfo and removeTopicDraft each clear a
 * group of keys in one commit.
 */
package com.ralneria.coolplay.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.domain.OrderReceiveInfo;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.List;

/**
 * SharedPreference工具类
 * 
 */
public class PreferenceManager {

    /**
     * Set once by init and shared by every caller in the process; it stays null until init runs,
     * which is what getInstance checks.
     */
    private static PreferenceManager mPreferenceManager;
    /**
     * Static and assigned by the constructor; every getter reads from this one handle.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * One Editor kept for the object's lifetime and reused by every setter and remover. Each of
     * them calls commit or apply before returning, so no staged change is left waiting for a later
     * call.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Name of the backing file. Every stored value lives in the file with this name, so changing
     * it starts from an empty store.
     */
    private static final String PREFERENCE_NAME = "saveInfo";

    private static String SHARED_KEY_USER_INFO = "SHARED_KEY_USER_INFO";

    private static String SHARED_KEY_CURRENTUSER_USERNAME = "SHARED_KEY_CURRENTUSER_USERNAME";
    private static String SHARED_KEY_CURRENTUSER_USERID = "SHARED_KEY_CURRENTUSER_USERID";
    private static String SHARED_KEY_CURRENTUSER_NICK = "SHARED_KEY_CURRENTUSER_NICK";
    private static String SHARED_KEY_CURRENTUSER_AVATAR = "SHARED_KEY_CURRENTUSER_AVATAR";
    private static String SHARED_KEY_CURRENTUSER_SEX = "SHARED_KEY_CURRENTUSER_SEX";
    private static String SHARED_KEY_CURRENTUSER_PHONE_NUMBER = "SHARED_KEY_CURRENTUSER_PHONE_NUMBER";
    private static String SHARED_KEY_CURRENTUSER_PHONE_NUMBER_VERIFIED = "SHARED_KEY_CURRENTUSER_PHONE_NUMBER_VERIFIED";
    /**
     * Values are saved under this exact string, not under the field name, so editing the text
     * makes existing installation ids unreadable.
     */
    private static String SHARED_KEY_CURRENTUSER_INSTALLATION_ID = "HARED_KEY_CURRENTUSER_INSTALLATION_ID";
    private static String SHARED_KEY_CURRENTUSER_AREA = "SHARED_KEY_CURRENTUSER_AREA";
    
    private static String SHARED_KEY_SETTING_DELETE_MESSAGES_WHEN_EXIT_GROUP = "shared_key_setting_delete_messages_when_exit_group";
    private static String SHARED_KEY_SETTING_AUTO_ACCEPT_GROUP_INVITATION = "shared_key_setting_auto_accept_group_invitation";
    
    private static String SHARED_KEY_SETTING_OFFLINE_PUSH_CALL = "shared_key_setting_offline_push_call";
    private static String SHARED_KEY_CALL_MIN_VIDEO_KBPS = "SHARED_KEY_CALL_MIN_VIDEO_KBPS";
    private static String SHARED_KEY_CALL_MAX_VIDEO_KBPS = "SHARED_KEY_CALL_Max_VIDEO_KBPS";
    private static String SHARED_KEY_CALL_MAX_FRAME_RATE = "SHARED_KEY_CALL_MAX_FRAME_RATE";
    private static String SHARED_KEY_CALL_AUDIO_SAMPLE_RATE = "SHARED_KEY_CALL_AUDIO_SAMPLE_RATE";
    private static String SHARED_KEY_CALL_BACK_CAMERA_RESOLUTION = "SHARED_KEY_CALL_BACK_CAMERA_RESOLUTION";
    private static String SHARED_KEY_CALL_FRONT_CAMERA_RESOLUTION = "SHARED_KEY_FRONT_CAMERA_RESOLUTIOIN";
    private static String SHARED_KEY_CALL_FIX_SAMPLE_RATE = "SHARED_KEY_CALL_FIX_SAMPLE_RATE";

    /**
     * Plain-string keys for session and account data. Several of them are cleared together by
     * removeCurrentUserInfo.
     */
    private static final String CURRENT_USER_TOKEN = "token";
    private static final String CURRENT_USER_WAN_TU_TOKEN = "wanTuToken";
    private static final String CURRENT_USER_BALANCE = "balance";
    private static final String CURRENT_USER_ALI_UID = "ali_uid";
    private static final String CURRENT_USER_ALI_ACCOUNT = "ali_account";
    private static final String CURRENT_USER_SEARCH_HISTORY_TOPIC = "search_history_topic";
    private static final String CURRENT_USER_SEARCH_HISTORY_LIVE_ROOM = "search_history_live_room";
    private static final String CURRENT_USER_PAY_LIMIT = "pay_limit";
    private static final String TEMP_LOGIN_COUNT = "tempLoginCount";
    private static final String HIDE_PHONE = "hide_phone";
    private static final String CURRENT_USER_DEPOSIT = "deposit";
    private static final String CURRENT_USER_ORDER_RECEIVE_INFO = "order_receive_info";
    private static final String CURRENT_USER_LIVE_ROOM_SUPPER_MANAGER =
        "live_room_supper_manager";

    private static final String LOGIN_USER_TYPE = "type";
    private static final String LOGIN_USER_STATUS = "status";
    private static final String VIDEO_TRANSCODE_INFO = "video_transcode_info";
    private static final String TOPIC_PUBLISH_DRAFT = "topic_publish_draft";

    private static final String HOTTEST_TOPIC_CACHE = "hottest_topic";
    private static final String NEARBY_TOPIC_CACHE = "nearby_topic";
    
    /**
     * These keys are instance fields, unlike the static ones above. Only one instance is ever
     * built, so this does not change what is stored or read.
     */
    private String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
    private String SHARED_KEY_SETTING_DELETE_NOTIFY = "shared_key_setting_delete_notify";
    private String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
    private String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
    private String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";
    private String SHARED_KEY_SETTING_VOICE_AUTO_PLAY = "shared_key_setting_voice_auto_play";
    private String SHARED_KEY_CONTACT_GROUP_MODEL = "SHARED_KEY_CONTACT_GROUP_MODEL";
    private String SHARED_KEY_IS_FIRST_OPEN_APP = "SHARED_KEY_IS_FIRST_OPEN_APP";
    private String SHARED_KEY_IS_OPEN_RECEIVE_TASK = "SHARED_KEY_IS_OPEN_RECEIVE_TASK_RECORD_FRAGMENT";
    
    /**
     * Lint's warning about an edit() with no commit is suppressed because the editor is kept open
     * here and saved later by each setter.
     */
    @SuppressLint("CommitPrefEdits")
    private PreferenceManager(Context cxt) {
        mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Only the first call builds the instance. Later calls, even with a different Context, are
     * ignored, so the file is always opened from the first Context given. Both this method and
     * getInstance are synchronized on the class, so a concurrent init and getInstance cannot both
     * see a null field.
     */
    public synchronized static void init(Context cxt){
        if(mPreferenceManager == null){
            mPreferenceManager = new PreferenceManager(cxt);
        }
    }

    /**
     * 单例模式，获取instance实例
     * @return
     */
    public synchronized static PreferenceManager getInstance() {
        if (mPreferenceManager == null) {
            throw new RuntimeException("please setupView first!");
        }
        return mPreferenceManager;
    }

    /**
     * The generic accessors take any key the caller supplies and share the file with the named
     * keys below. A caller key equal to one of those strings reads or overwrites that entry.
     */
    public void saveStringInfo(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns an empty string, not null, for a key that was never written.
     */
    public String getStringInfo(String key) {
        return mSharedPreferences.getString(key, "");
    }

    /**
     * The value is unboxed to int by putInt, so passing null throws NullPointerException.
     */
    public void saveIntInfo(String key, Integer value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A missing key and a stored 0 both come back as 0.
     */
    public Integer getIntInfo(String key) {
        return mSharedPreferences.getInt(key, 0);
    }

    public void saveBoolInfo(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A key that was never written reads as true, so callers cannot tell "unset" from "enabled".
     */
    public Boolean getBoolInfo(String key) {
        return mSharedPreferences.getBoolean(key, true);
    }

    /**
     * Despite its name, this removes the key whatever type of value is stored under it, and
     * commits at once.
     */
    public void removeStringInfo(String key) {
        editor.remove(key);
        editor.commit();
    }

    public void setSettingMsgNotification(boolean enabled) {
        editor.putBoolean(SHARED_KEY_SETTING_NOTIFICATION, enabled);
        editor.commit();
    }

    public boolean getSettingMsgNotification() {
        // Each setting getter sets its own default for a never-written key. Message notifications
        // are on by default.
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
    }
    
    public void setSettingMsgDeleteNotify(Boolean enabled){
    	editor.putBoolean(SHARED_KEY_SETTING_DELETE_NOTIFY, enabled);
        editor.commit();
    }
    public boolean getSettingMsgDeleteNotify(){
        // Delete-notify defaults to off, unlike the notification, sound, vibrate and speaker
        // toggles.
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_DELETE_NOTIFY, false);
    }

    public void setSettingMsgSound(boolean enabled) {
        editor.putBoolean(SHARED_KEY_SETTING_SOUND, enabled);
        editor.commit();
    }

    public boolean getSettingMsgSound() {
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
    }

    public void setSettingMsgVibrate(boolean enabled) {
        editor.putBoolean(SHARED_KEY_SETTING_VIBRATE, enabled);
        editor.commit();
    }

    public boolean getSettingMsgVibrate() {
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
    }

    public void setSettingMsgSpeaker(boolean enabled) {
        editor.putBoolean(SHARED_KEY_SETTING_SPEAKER, enabled);
        editor.commit();
    }

    public boolean getSettingMsgSpeaker() {
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
    }

    public void setSettingVoiceAutoPlay(boolean enabled) {
        editor.putBoolean(SHARED_KEY_SETTING_VOICE_AUTO_PLAY, enabled);
        editor.commit();
    }

    public boolean getSettingVoiceAutoPlay() {
        // Voice auto-play defaults to off.
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VOICE_AUTO_PLAY, false);
    }

    public void setSettingContactGroup(boolean enabled) {
        editor.putBoolean(SHARED_KEY_CONTACT_GROUP_MODEL, enabled);
        editor.commit();
    }

    public boolean getSettingContactGroup() {
        // removeCurrentUserInfo clears this key, so after a logout it reads false again.
        return mSharedPreferences.getBoolean(SHARED_KEY_CONTACT_GROUP_MODEL, false);
    }
    
    
    public void setDeleteMessagesAsExitGroup(boolean enabled) {
        editor.putBoolean(SHARED_KEY_SETTING_DELETE_MESSAGES_WHEN_EXIT_GROUP, enabled);
        editor.commit();
    }

    public boolean isDeleteMessagesAsExitGroup() {
        // Reads true until it is explicitly set to false.
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_DELETE_MESSAGES_WHEN_EXIT_GROUP, true);
    }
    
    
    

    public void setAutoAcceptGroupInvitation(boolean enabled) {
        editor.putBoolean(SHARED_KEY_SETTING_AUTO_ACCEPT_GROUP_INVITATION, enabled);
        editor.commit();
    }

    public boolean isAutoAcceptGroupInvitation() {
        // Reads true until it is explicitly set to false.
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_AUTO_ACCEPT_GROUP_INVITATION, true);
    }
    
    
    public void setUserNick(String nick){
    	editor.putString(SHARED_KEY_CURRENTUSER_NICK, nick);
        editor.commit();
    }

    public void setUserAvatar(String avatar){
    	editor.putString(SHARED_KEY_CURRENTUSER_AVATAR, avatar);
        editor.commit();
    }

    public String getUserNick(){
    	// The profile string getters here return null, not an empty string, when nothing is
    	// stored.
    	return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_NICK, null);
    }
    
    public String getUserArea() {
    	return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_AREA, null);
    }
	
    public void setUserArea(String areaString) {
    	editor.putString(SHARED_KEY_CURRENTUSER_AREA, areaString);
        editor.commit();
    }
	
    public String getUserAvatar(){
    	return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_AVATAR, null);
    }
    
    public void setUserName(String username){
    	editor.putString(SHARED_KEY_CURRENTUSER_USERNAME, username);
        editor.commit();
    }

    public String getUsername(){
    	return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_USERNAME, null);
    }
	
	 /**
	  * The user id is stored apart from the JSON user object below. Setting one does not update
	  * the other.
	  */
	 public void setUserID(String userId){
	        editor.putString(SHARED_KEY_CURRENTUSER_USERID, userId);
	        editor.commit();
	    }

	public void setUserInfo(User user) {
		// The whole User is serialized to one JSON string, replacing any earlier copy.
		editor.putString(SHARED_KEY_USER_INFO, JSONObject.toJSONString(user));
		editor.commit();
	}

	/**
	 * Never returns null for a missing or empty entry; callers get a fresh User with its default
	 * fields. A non-empty stored string is passed straight to the fastjson parser.
	 */
	public User getUserInfo() {
		String json = mSharedPreferences.getString(SHARED_KEY_USER_INFO, null);
		if (TextUtils.isEmpty(json)) {
			return new User();
		} else {
			return JSONObject.parseObject(json, User.class);
		}
	}

	public String getUserId(){
	   return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_USERID, null);
	}
    
    public void setUserGender(Integer gender){
    	editor.putInt(SHARED_KEY_CURRENTUSER_SEX, gender);
        editor.commit();
    }

    public Integer getUserGender(){
    	// Reads 0 when no gender has been stored; removeCurrentUserInfo clears this key.
    	return mSharedPreferences.getInt(SHARED_KEY_CURRENTUSER_SEX, 0);
    }
    
    public void setCurrentuserPhoneNumber(String phoneNumber) {
    	editor.putString(SHARED_KEY_CURRENTUSER_PHONE_NUMBER, phoneNumber);
    	editor.commit();
    }

    public String getCurrentuserPhoneNumber() {
        return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_PHONE_NUMBER, null);
    }
    
    public void setCurrentuserInstallationId(String installationId) {
    	editor.putString(SHARED_KEY_CURRENTUSER_INSTALLATION_ID, installationId);
    	editor.commit();
    }
    
    public String getCurrentuserInstallationId() {
    	return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_INSTALLATION_ID, null);
    }
    
    public void setCurrentUserPhoneNumberVerified(boolean isVerified) {
        editor.putBoolean(SHARED_KEY_CURRENTUSER_PHONE_NUMBER_VERIFIED, isVerified);
        editor.commit();
    }
    
    public boolean getCurrentUserPhoneNumberVerified() {
        return mSharedPreferences.getBoolean(SHARED_KEY_CURRENTUSER_PHONE_NUMBER_VERIFIED, false);
    }
    
    
    /**
     * Clears the token, search histories, Ali uid, balance, WanTu token, nick, avatar, user id,
     * gender, pay limit, contact-group flag, super-manager flag and the JSON user, all in one
     * commit. It leaves the username, phone number and its verified flag, installation id, area,
     * Ali account, deposit, order receive info, type, status, login count and hide-phone flag in
     * place.
     */
    public void removeCurrentUserInfo(){
        editor.remove(CURRENT_USER_TOKEN);
        editor.remove(CURRENT_USER_SEARCH_HISTORY_TOPIC);
        editor.remove(CURRENT_USER_SEARCH_HISTORY_LIVE_ROOM);
        editor.remove(CURRENT_USER_ALI_UID);
        editor.remove(CURRENT_USER_BALANCE);
        editor.remove(CURRENT_USER_WAN_TU_TOKEN);
        editor.remove(SHARED_KEY_CURRENTUSER_NICK);
        editor.remove(SHARED_KEY_CURRENTUSER_AVATAR);
        editor.remove(SHARED_KEY_CURRENTUSER_USERID);
        editor.remove(SHARED_KEY_CURRENTUSER_SEX);
        editor.remove(CURRENT_USER_PAY_LIMIT);
        editor.remove(SHARED_KEY_CONTACT_GROUP_MODEL);
        editor.remove(CURRENT_USER_LIVE_ROOM_SUPPER_MANAGER);
        editor.remove(SHARED_KEY_USER_INFO);
        editor.commit();
    }
    
    
    /**
     * 设置离线推送呼叫
     * @param enabled
     */
    public void setPushCall(boolean enabled){
        // apply updates the in-memory map at once and writes to disk in the background. A
        // following getter already sees the new value, but the write is not confirmed.
        editor.putBoolean(SHARED_KEY_SETTING_OFFLINE_PUSH_CALL, enabled);
        editor.apply();
    }
    
    /**
     * 离线推送呼叫
     * @return
     */
    public boolean isPushCall(){
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_OFFLINE_PUSH_CALL, false);
    }
    
    /**
     * 获取音视频通话最小视频传输码率
     * @return
     */
    public int getCallMinVideoKbps(){
        // The call-tuning integer getters all return -1 when unset, so callers can tell "not
        // configured" from a real rate.
        return mSharedPreferences.getInt(SHARED_KEY_CALL_MIN_VIDEO_KBPS, -1);
    }
    
    /**
     * 音视频通话设置最小视频传输码率
     * @param minBitRate
     */
    public void setCallMinVideoKbps(int minBitRate){
        editor.putInt(SHARED_KEY_CALL_MIN_VIDEO_KBPS, minBitRate);
        editor.apply();
    }
    
    /**
     * 获取音视频通话最大视频传输码率
     * @return
     */
    public int getCallMaxVideoKbps(){
        return mSharedPreferences.getInt(SHARED_KEY_CALL_MAX_VIDEO_KBPS, -1);
    }
    
    /**
     * 音视频通话设置最大视频传输码率
     * @param maxBitRate
     */
    public void setCallMaxVideoKbps(int maxBitRate){
        editor.putInt(SHARED_KEY_CALL_MAX_VIDEO_KBPS, maxBitRate);
        editor.apply();
    }
    
    /**
     * 获取音视频通话最大帧率
     * @return
     */
    public int getCallMaxFrameRate(){
        return mSharedPreferences.getInt(SHARED_KEY_CALL_MAX_FRAME_RATE, -1);
    }
    
    /**
     * 音视频通话设置最大帧率
     * @param frameRate
     */
    public void setCallMaxFrameRate(int frameRate){
        editor.putInt(SHARED_KEY_CALL_MAX_FRAME_RATE, frameRate);
        editor.apply();
    }
    
    /**
     * 获取音视频通话最大音频采样率
     * @return
     */
    public int getCallAudioSampleRate(){
        return mSharedPreferences.getInt(SHARED_KEY_CALL_AUDIO_SAMPLE_RATE, -1);
    }
    
    /**
     * 音视频通话设置最大音频采样率
     * @param audioSampleRate
     */
    public void setCallAudioSampleRate(int audioSampleRate){
        editor.putInt(SHARED_KEY_CALL_AUDIO_SAMPLE_RATE, audioSampleRate);
        editor.apply();
    }
    
    
    /**
     * 获取音视频后置摄像头分辨率
     * @return
     */
    public String getCallBackCameraResolution(){
        // Returns an empty string when no resolution has been saved.
        return mSharedPreferences.getString(SHARED_KEY_CALL_BACK_CAMERA_RESOLUTION, "");
    }
    
    /**
     * 音视频通话设置后置摄像头分辨率
     * @param resolution
     */
    public void setCallBackCameraResolution(String resolution){
        editor.putString(SHARED_KEY_CALL_BACK_CAMERA_RESOLUTION, resolution);
        editor.apply();
    }
    
    
    /**
     * 获取音视频通话前置摄像头分辨率
     * @return
     */
    public String getCallFrontCameraResolution(){
        return mSharedPreferences.getString(SHARED_KEY_CALL_FRONT_CAMERA_RESOLUTION, "");
    }
    
    /**
     * 音视频通话设置前置摄像头分辨率
     * @param resolution
     */
    public void setCallFrontCameraResolution(String resolution){
        editor.putString(SHARED_KEY_CALL_FRONT_CAMERA_RESOLUTION, resolution);
        editor.apply();
    }
    
    
    /**
     * 是否是固定分辨率
     * @return
     */
    public boolean isCallFixedVideoResolution(){
    	// Defaults to false. The value is kept under SHARED_KEY_CALL_FIX_SAMPLE_RATE, so the
    	// stored key text must stay as it is.
    	return mSharedPreferences.getBoolean(SHARED_KEY_CALL_FIX_SAMPLE_RATE, false);
    }
    
    /**
     * 音视频通话设置固定视频分辨率
     * @param isFixed
     */
    public void setCallFixedVideoResolution(boolean isFixed){
        editor.putBoolean(SHARED_KEY_CALL_FIX_SAMPLE_RATE, isFixed);
        editor.apply();
    }

    public void setCurrentUserToken(String currentUserToken) {
        editor.putString(CURRENT_USER_TOKEN, currentUserToken);
        editor.commit();
    }

    public String getCurrentUserToken() {
        // Returns null before login, or after removeCurrentUserInfo clears it.
        return mSharedPreferences.getString(CURRENT_USER_TOKEN, null);
    }

    public void setWanTuToken(String wanTuToken) {
        editor.putString(CURRENT_USER_WAN_TU_TOKEN, wanTuToken);
        editor.commit();
    }

    public String getWanTuToken() {
        // Returns an empty string, not null, when absent; removeCurrentUserInfo clears it.
        return mSharedPreferences.getString(CURRENT_USER_WAN_TU_TOKEN, "");
    }

    public void setUserBalance(double userBalance) {
        // Narrowed to float, which keeps only about seven significant digits. Large or finely
        // split balances lose precision here.
        editor.putFloat(CURRENT_USER_BALANCE, (float) userBalance);
        editor.commit();
    }

    public double getUserBalance() {
        float userBalance = mSharedPreferences.getFloat(CURRENT_USER_BALANCE, 0.00f);

        // The float is widened to its exact binary value before rounding to two places. For
        // example, 0.1f becomes 0.100000001490116... and reads back as 0.10. HALF_DOWN matters
        // only on exact ties: 2.125f is exact in binary and reads back as 2.12.
        BigDecimal bigDecimal = new BigDecimal(userBalance);
        bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_DOWN);
        return bigDecimal.doubleValue();
    }

    public void setCurrentUserAliUid(String currentUserAliUid) {
        editor.putString(CURRENT_USER_ALI_UID, currentUserAliUid);
        editor.commit();
    }

    public void setCurrentUserAliAccount(String currentUserAliAccount) {
        editor.putString(CURRENT_USER_ALI_ACCOUNT, currentUserAliAccount);
        editor.commit();
    }

    public String getCurrentUserAliAccount() {
        // The Ali account survives removeCurrentUserInfo, while the Ali uid is cleared.
        return mSharedPreferences.getString(CURRENT_USER_ALI_ACCOUNT, "");
    }

    public String getCurrentUserAliUid() {
        return mSharedPreferences.getString(CURRENT_USER_ALI_UID, "");
    }

    public List<String> getCurrentUserSearchHistoryTopic() {
        String json = mSharedPreferences.getString(CURRENT_USER_SEARCH_HISTORY_TOPIC, null);
        // The stored string goes to the parser with no empty-list fallback, unlike the order and
        // topic caches. Callers must handle whatever the parser gives for a missing key.
        return JSONObject.parseArray(json, String.class);
    }

    public void setCurrentUserSearchHistoryTopic(List<String> currentUserSearchHistoryTopic) {
        // The whole history list is rewritten each time, in the order given; trimming or
        // deduplicating is up to the caller.
        String json = JSONObject.toJSONString(currentUserSearchHistoryTopic);
        editor.putString(CURRENT_USER_SEARCH_HISTORY_TOPIC, json);
        editor.commit();
    }

    public List<String> getCurrentUserSearchHistoryLiveRoom() {
        String json = mSharedPreferences.getString(CURRENT_USER_SEARCH_HISTORY_LIVE_ROOM, null);
        return JSONArray.parseArray(json, String.class);
    }

    public void setCurrentUserSearchHistoryLiveRoom(List<String> currentUserSearchHistoryLiveRoom) {
        String json = JSONObject.toJSONString(currentUserSearchHistoryLiveRoom);
        editor.putString(CURRENT_USER_SEARCH_HISTORY_LIVE_ROOM, json);
        editor.commit();
    }

    public void setCurrentUserPayLimit(int payLimit) {
        editor.putInt(CURRENT_USER_PAY_LIMIT, payLimit);
        editor.commit();
    }

    public int getCurrentUserPayLimit() {
        // Reads -1 when no limit is stored; removeCurrentUserInfo resets it to that.
        return mSharedPreferences.getInt(CURRENT_USER_PAY_LIMIT, -1);
    }
    
    public int getTempLoginCount(){
        // Reads 1, not 0, before anything is stored.
        return  mSharedPreferences.getInt(TEMP_LOGIN_COUNT, 1);
    }

    public void setTempLoginCount(int tempLoginCount){
        editor.putInt(TEMP_LOGIN_COUNT, tempLoginCount);
        editor.commit();
    }
    
    
    public void setSearchUserInfo(boolean hide){
        editor.putBoolean(HIDE_PHONE, hide);
        editor.commit();
    }
    
    public boolean isSearchUserInfo(){
        // The flag is kept under the hide-phone key and defaults to false.
        return mSharedPreferences.getBoolean(HIDE_PHONE, false);
    }


    public void setUserDeposit(double deposit) {
        // Narrowed to float like the balance.
        editor.putFloat(CURRENT_USER_DEPOSIT, (float)deposit);
        editor.commit();
    }
    
    public double getUserDeposit(){
       // Returned without rounding: a stored 0.1 comes back as 0.10000000149011612.
       return mSharedPreferences.getFloat(CURRENT_USER_DEPOSIT, 0.00f);
    }

    public List<OrderReceiveInfo> getOrderReceiveInfoList(){
        String json =  mSharedPreferences.getString(CURRENT_USER_ORDER_RECEIVE_INFO, null);
        // Only a missing key is caught. A stored empty or malformed string goes to the parser. The
        // fallback is the immutable Collections.emptyList, so callers must copy it before adding
        // items.
        if (json != null) {
            return JSONObject.parseArray(json, OrderReceiveInfo.class);
        }else{
            return Collections.emptyList();
        }
    }

    public void setOrderReceiveInfoList(List<OrderReceiveInfo> orderReceiveInfos){
        // The full list replaces the previous one in a single entry.
        String json =  JSONObject.toJSONString(orderReceiveInfos);
        editor.putString(CURRENT_USER_ORDER_RECEIVE_INFO, json);
        editor.commit();
    }

    public void setLiveRoomSupperManager(boolean isLiveRoomSupperManager) {
        editor.putBoolean(CURRENT_USER_LIVE_ROOM_SUPPER_MANAGER, isLiveRoomSupperManager);
        editor.commit();
    }

    public boolean getLiveRoomSupperManager() {
        return mSharedPreferences.getBoolean(CURRENT_USER_LIVE_ROOM_SUPPER_MANAGER, false);
    }

    public void setType(Integer type) {
        editor.putInt(LOGIN_USER_TYPE, type);
        editor.commit();
    }

    public int getType() {
        // The login type reads -1 when unset, while the status below reads 0.
        return mSharedPreferences.getInt(LOGIN_USER_TYPE, -1);
    }

    public void setStatus(int status) {
        editor.putInt(LOGIN_USER_STATUS, status);
        editor.commit();
    }

    public int getStatus() {
        return mSharedPreferences.getInt(LOGIN_USER_STATUS, 0);
    }
    
    public boolean isFirstOpenApp(){
        // Reads true until setIsFirstOpenApp(false) has been called once.
        return mSharedPreferences.getBoolean(SHARED_KEY_IS_FIRST_OPEN_APP, true);
    }
    
    public void setIsFirstOpenApp(boolean isFirstOpenApp){
        editor.putBoolean(SHARED_KEY_IS_FIRST_OPEN_APP, isFirstOpenApp);
        editor.apply();
    }
    
    public boolean isOpenTaskReceiveFragment(){
        return mSharedPreferences.getBoolean(SHARED_KEY_IS_OPEN_RECEIVE_TASK, true);
    }
    
    public void setIsOpenTaskReceiveFragment(boolean isOpen){
        editor.putBoolean(SHARED_KEY_IS_OPEN_RECEIVE_TASK, isOpen);
        editor.apply();
    }
    
    
    public void setTopicPublishDraft(Topic topic){
        // The draft is serialized whole and saved with apply, so it is in memory immediately and
        // on disk shortly after.
        String json = JSONObject.toJSONString(topic);
        editor.putString(TOPIC_PUBLISH_DRAFT, json);
        editor.apply();
    }
    
    public Topic getTopicPublishDraft(){
        // Returns null when no draft exists, unlike getUserInfo, which builds an empty object.
        String json = mSharedPreferences.getString(TOPIC_PUBLISH_DRAFT, null);
        if(TextUtils.isEmpty(json)){
            return null;
        }else{
            return JSONObject.parseObject(json, Topic.class);
        }
        
    }
    
    /**
     * The draft and the video transcode entry are dropped together in one commit, so neither is
     * left without the other.
     */
    public void removeTopicDraft(){
        editor.remove(TOPIC_PUBLISH_DRAFT);
        editor.remove(VIDEO_TRANSCODE_INFO);
        editor.commit();
    }
    
    public void setHottestTopicCache(List<Topic_1> array){
        // The list cache is overwritten whole and saved with apply.
        editor.putString(HOTTEST_TOPIC_CACHE, JSONObject.toJSONString(array));
        editor.apply();
    }

    public List<Topic_1> getHottestTopicCache(){
        String json = mSharedPreferences.getString(HOTTEST_TOPIC_CACHE, null);
        // A missing cache yields an immutable empty list, so callers must copy it before
        // modifying.
        if (json != null) {
            return JSONObject.parseArray(json, Topic_1.class);
        }else{
            return Collections.emptyList();
        }
    }
    
    public void setNearbyTopicCache(List<Topic_1> array){
        editor.putString(NEARBY_TOPIC_CACHE, JSONObject.toJSONString(array));
        editor.apply();
    }

    public List<Topic_1> getNearbyTopicCache(){
        String json = mSharedPreferences.getString(NEARBY_TOPIC_CACHE, null);
        // Same rule as the hottest cache: only a missing key falls back to the immutable empty
        // list.
        if (json != null) {
            return JSONObject.parseArray(json, Topic_1.class);
        }else{
            return Collections.emptyList();
        }
    }




}
