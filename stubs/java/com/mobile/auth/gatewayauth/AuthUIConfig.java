/** Stand-in for the Aliyun number-auth login-page style, which is not served here: the few settings the app makes, built with Builder. */
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    private final String navText;
    private final int navColor;
    private final int statusBarColor;
    private final String logBtnText;
    private final String privacyOneName;
    private final String privacyOneUrl;
    private final boolean privacyState;

    private AuthUIConfig(Builder builder) {
        navText = builder.navText;
        navColor = builder.navColor;
        statusBarColor = builder.statusBarColor;
        logBtnText = builder.logBtnText;
        privacyOneName = builder.privacyOneName;
        privacyOneUrl = builder.privacyOneUrl;
        privacyState = builder.privacyState;
    }

    public String getNavText() {
        return navText;
    }

    public int getNavColor() {
        return navColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public String getLogBtnText() {
        return logBtnText;
    }

    public String getAppPrivacyOneName() {
        return privacyOneName;
    }

    public String getAppPrivacyOneUrl() {
        return privacyOneUrl;
    }

    public boolean isPrivacyState() {
        return privacyState;
    }

    /**
     * This stub's Builder has just these seven settings, and the built object only hands them
     * back. The Aliyun builder has many more, such as logo and checkbox styles, and those have no
     * counterpart here.
     */
    public static class Builder {
        private String navText;
        private int navColor;
        private int statusBarColor;
        private String logBtnText;
        private String privacyOneName;
        private String privacyOneUrl;
        private boolean privacyState;

        public Builder setNavText(String text) {
            navText = text;
            return this;
        }

        public Builder setNavColor(int color) {
            navColor = color;
            return this;
        }

        public Builder setStatusBarColor(int color) {
            statusBarColor = color;
            return this;
        }

        public Builder setLogBtnText(String text) {
            logBtnText = text;
            return this;
        }

        /** The first agreement shown under the button: its name and web address. */
        public Builder setAppPrivacyOne(String name, String url) {
            privacyOneName = name;
            privacyOneUrl = url;
            return this;
        }

        /** Whether the agreement box starts ticked. */
        public Builder setPrivacyState(boolean checked) {
            privacyState = checked;
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(this);
        }
    }
}
