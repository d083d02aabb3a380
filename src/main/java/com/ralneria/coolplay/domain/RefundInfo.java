package com.ralneria.coolplay.domain;

/**
 * Answer of ActivityService.getRefundInfo; nothing reads its fields yet.
 */
public class RefundInfo {
}
