/** Stand-in for the Aliyun number-auth reporter, which is not served here: switches the helper's log output. */
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    boolean loggerEnabled;

    public void setLoggerEnable(boolean enable) {
        loggerEnabled = enable;
    }
}
