package com.ralneria.coolplay.activity;

/**
 * The deposit statement screen, started with a plain Intent.
 */
public class DepositStatementActivity extends BaseActivity {
}
