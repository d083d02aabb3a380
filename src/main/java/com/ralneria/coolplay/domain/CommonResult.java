package com.ralneria.coolplay.domain;

/**
 * The untyped answer: data is a fastjson JSONObject, JSONArray, String or number.
 */
public class CommonResult extends CommonResult1<Object> {
}
