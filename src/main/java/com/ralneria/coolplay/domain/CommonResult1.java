package com.ralneria.coolplay.domain;

/**
 * The server's answer: {code, msg, data}. Code 200 is success; every other code is an error.
 */
public class CommonResult1<T> {

    public static final int CODE_OK = 200;

    private Integer code;
    private String msg;
    private T data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isOK() {
        return code != null && code == CODE_OK;
    }

    public boolean isError() {
        return !isOK();
    }
}
