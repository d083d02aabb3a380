/*
 * Pairs a phone-binding View with a Presenter that has two actions: sending a code, and
 * registering with that code. UpdateUserInfoPresenterImpl implements this Presenter and reports
 * every outcome through View calls, toggling button states around each request.
 */
package com.ralneria.coolplay.contrack;

import com.ralneria.coolplay.domain.User;

/**
 * What a phone-binding screen and its presenter ask of each other.
 */
public interface RegisterContrack {

    interface View {
        void setPresenter(Presenter presenter);

        void showRegisterSuccess();

        void showRegisterFail();

        void setSendMobileCodeButtonText(String text);

        void showSendMobileCodeSuccess();

        void showValueEmpty(int value);

        void showSendMobileCodeFail();

        void showToast(String message);

        void showProgressDialog(String message);

        void dismissProgressDialog();

        void setSendMobileCodeButtonStatus(boolean enable);

        void setRegisterButtonStatus(boolean enable);

        void showRetrievePassWord();
    }

    interface Presenter {
        void sendMobileCode(String phone);

        void register(User user, String mobileCode);
    }
}
