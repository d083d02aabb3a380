package com.ralneria.coolplay.bean;

/**
 * Answer of ActivityService.getOssConfig; nothing reads its fields yet.
 */
public class AliOssConfig {
}
