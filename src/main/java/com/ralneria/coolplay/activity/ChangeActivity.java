// PLACEHOLDER: owned by wallet
package com.ralneria.coolplay.activity;

public class ChangeActivity extends BaseActivity {
}
