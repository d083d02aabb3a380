package com.ralneria.redpacketui.callback;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher for the greeting field that does nothing by itself; override what you need.
 */
public class GreetingTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
