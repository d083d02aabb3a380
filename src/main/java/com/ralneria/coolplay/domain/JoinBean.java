package com.ralneria.coolplay.domain;

/**
 * Answer of ActivityService.validateJoinActivity; nothing reads its fields yet.
 */
public class JoinBean {
}
