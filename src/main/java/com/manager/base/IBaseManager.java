/*
 * Lifecycle contract for managers: both init variants report failure unless overridden, and unInit
 * must always be implemented.
 */
package com.manager.base;

/**
 * 基础Manager
 */
public interface IBaseManager {

    /**
     * 初始化函数
     *
     * @return 是否初始化成功
     */
    default boolean init() {
        return false;
    }

    default boolean init(String extraInfo) {
        return false;
    }

    /**
     * 反初始化函数
     */
    void unInit();
}
