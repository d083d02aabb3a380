/**
 * Stand-in for the camera SDK's HTTP response bean ({code, msg, data}), read with Gson by the
 * project's ResponseCallback; the SDK can't be had here. code and data are package-visible because
 * ResponseCallback reads them directly.
 */
package com.manager.base.http;

public class BaseResp {
    int code;
    String msg;
    Object data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
