package com.ralneria.coolplay.contrack;

import android.content.Context;

import com.ralneria.coolplay.domain.User;

/**
 * Binds a phone number to the logged-in user for UpdateUserInfoActivity. Sending the code and
 * binding come with the phone-binding job; until then neither does anything.
 */
public class UpdateUserInfoPresenterImpl implements RegisterContrack.Presenter {

    private final RegisterContrack.View view;
    private final Context context;

    public UpdateUserInfoPresenterImpl(RegisterContrack.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void sendMobileCode(String phone) {
    }

    @Override
    public void register(User user, String mobileCode) {
    }
}
