/*
 * Pairs a login View with a Presenter. The View only displays things: toasts, progress dialogs,
 * results and button states. The Presenter runs the actions: password login, phone-code login,
 * sending a code and asking for an Alipay auth URL. The View receives its presenter through
 * setPresenter.
 */
package com.ralneria.coolplay.contrack;

import com.ralneria.coolplay.domain.User;

/**
 * What a login screen and its presenter ask of each other.
 */
public interface LoginConstrack {

    interface View {
        void setPresenter(Presenter presenter);

        void showToast(String message);

        void showLoginSuccess();

        void showPasswordError();

        void showRetrievePassWord();

        void showSendMobileCodeFail();

        void setLoginButtonStatus(boolean enable);

        void setSendMobileCodeButtonText(String text);

        void setSendMobileCodeButtonStatus(boolean enable);

        void showProgressDialog(String message);

        void dismissProgressDialog();
    }

    interface Presenter {
        void start();

        void login(User user);

        void alipayAuthUrl();

        /**
         * Takes the code as an int, unlike RegisterContrack's register, which takes it as a
         * String.
         */
        void loginByMobileCode(User user, int mobileCode);

        void sendMobileCode(String phone);
    }
}
