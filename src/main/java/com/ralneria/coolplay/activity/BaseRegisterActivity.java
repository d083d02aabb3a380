package com.ralneria.coolplay.activity;

import android.os.Bundle;

/**
 * A screen driven by a presenter, which the subclass makes in initPresenter.
 */
public abstract class BaseRegisterActivity<P> extends BaseActivity {

    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = initPresenter();
    }

    abstract P initPresenter();
}
