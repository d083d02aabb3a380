/*
 * Reads and writes the logged-in user as one User object in preferences. Each setter loads the
 * current User, changes one field and stores the whole object again. saveLoginUserInfo also writes
 * the user id and, when present, the token and type to their own preferences. setUserToken is the
 * only setter that goes through it.
 */
package com.ralneria.coolplay.parse;

import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.PreferenceManager;

/**
 * The logged-in user, kept in preferences as one User.
 */
public class UserProfileManager {

    private static UserProfileManager instance;

    public static synchronized UserProfileManager getInstance() {
        if (instance == null) {
            instance = new UserProfileManager();
        }
        return instance;
    }

    /** Never null: an empty User when nobody is logged in. */
    public User getLoginUserInfo() {
        return PreferenceManager.getInstance().getUserInfo();
    }

    public void saveLoginUserInfo(User user) {
        PreferenceManager preferences = PreferenceManager.getInstance();
        preferences.setUserInfo(user);
        // The id is always overwritten, even when user.getuId() is null.
        preferences.setUserID(user.getuId());
        // A null token or type leaves the stored preference unchanged, so saving a User without a
        // token keeps the earlier login token.
        if (user.getToken() != null) {
            preferences.setCurrentUserToken(user.getToken());
        }
        if (user.getType() != null) {
            preferences.setType(user.getType());
        }
    }

    public String getUserID() {
        // Read from the stored User, not from the separate user-id preference written above.
        return getLoginUserInfo().getuId();
    }

    public String getUserAvatar() {
        return getLoginUserInfo().getAvatar();
    }

    public void setUserToken(String token) {
        User user = getLoginUserInfo();
        user.setToken(token);
        // Going through saveLoginUserInfo also updates the separate token preference that
        // SocketClient.login reads.
        saveLoginUserInfo(user);
    }

    public void setLoginUserAliAccount(String aliAccount) {
        User user = getLoginUserInfo();
        user.setAliAccount(aliAccount);
        // Only the User object is rewritten here; the separate id, token and type preferences are
        // left as they are.
        PreferenceManager.getInstance().setUserInfo(user);
    }

    public void setUserPhoneNumber(String phone) {
        User user = getLoginUserInfo();
        user.setPhone(phone);
        PreferenceManager.getInstance().setUserInfo(user);
    }

    public void setUserNick(String nick) {
        User user = getLoginUserInfo();
        user.setUsername(nick);
        PreferenceManager.getInstance().setUserInfo(user);
    }

    public void setUserGender(Integer gender) {
        User user = getLoginUserInfo();
        user.setGender(gender);
        PreferenceManager.getInstance().setUserInfo(user);
    }

    public void setUserAvatar(String avatar) {
        User user = getLoginUserInfo();
        user.setAvatar(avatar);
        PreferenceManager.getInstance().setUserInfo(user);
    }

    public void setUserBalance(double balance) {
        User user = getLoginUserInfo();
        user.setBalance(balance);
        PreferenceManager.getInstance().setUserInfo(user);
    }

    public Integer getPayLimit() {
        return getLoginUserInfo().getPayLimit();
    }

    public void setPayLimit(Integer payLimit) {
        User user = getLoginUserInfo();
        user.setPayLimit(payLimit);
        PreferenceManager.getInstance().setUserInfo(user);
    }
}
