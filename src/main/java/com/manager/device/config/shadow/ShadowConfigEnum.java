/*
 * Catalogs shadow-service configuration field names in four enum groups: device state, ability,
 * system information and one function setting. Each constant carries its key string and a
 * read-only flag. Every group implements IShadowConfigEnum with identical getFieldName and
 * isOnlyRead getters that return the constructor arguments. The ShadowConfigNameLink annotation on
 * each constant repeats the same key and flag plus a description. The annotation and the
 * constructor arguments must therefore be edited together, or they will disagree.
 */
package com.manager.device.config.shadow;

import com.lib.sdk.bean.ShadowConfigNameLink;

public class ShadowConfigEnum {

    /**
     * State readings such as signal strength, battery, client count and storage card; all ten
     * constants are read-only.
     */
    public enum StateEnum implements IShadowConfigEnum {
        /**
         * WIFI信号强度
         */
        @ShadowConfigNameLink(fieldName = "swl", comment = "WiFi信号强度", isOnlyRead = true)
        WIFI_SIGNAL("swl", true),
        /**
         * 4G/5G（蜂窝网络）信号强度
         */
        @ShadowConfigNameLink(fieldName = "ss4g", comment = "4G/5G（蜂窝网络）信号强度", isOnlyRead = true)
        CELLULAR_NETWORK_SIGNAL("ss4g", true),
        /**
         * 电池状态
         */
        @ShadowConfigNameLink(fieldName = "bs", comment = "电池状态", isOnlyRead = true)
        BATTERY_STATE("bs", true),
        /**
         * 电池电量
         */
        @ShadowConfigNameLink(fieldName = "bl", comment = "电池电量", isOnlyRead = true)
        BATTERY_LEVEL("bl", true),
        /**
         * 辅助电池状态
         */
        @ShadowConfigNameLink(fieldName = "bas", comment = "辅电池状态", isOnlyRead = true)
        AUXILIARY_BATTERY_STATE("bas", true),
        /**
         * 辅助电池电量
         */
        @ShadowConfigNameLink(fieldName = "bal", comment = "辅助电池电量", isOnlyRead = true)
        AUXILIARY_BATTERY_LEVEL("bal", true),
        /**
         * 客户端连接数
         */
        @ShadowConfigNameLink(fieldName = "cnum", comment = "客户端连接数", isOnlyRead = true)
        CLIENT_CONNECT_NUM("cnum", true),
        /**
         * TF/SD状态
         */
        @ShadowConfigNameLink(fieldName = "sds", comment = "TF/SD状态", isOnlyRead = true)
        TF_SD_STATE("sds", true),
        /**
         * TF/SD卡剩余容量
         */
        @ShadowConfigNameLink(fieldName = "sdfc", comment = "TF/SD卡剩余容量", isOnlyRead = true)
        TF_SD_REMAINING_CAPACITY("sdfc", true),
        /**
         * 唤醒原因
         */
        @ShadowConfigNameLink(fieldName = "wkr", comment = "唤醒原因", isOnlyRead = true)
        WAKE_UP_REASON("wkr", true);

        /**
         * getFieldName returns this field, not the annotation value, so this is the string code
         * using the getter sees.
         */
        private final String fieldName;
        private final boolean isOnlyRead;

        /**
         * Enum constructors are implicitly private, so these values are fixed per constant when
         * the enum class loads.
         */
        StateEnum(String fieldName, boolean isOnlyRead) {
            this.fieldName = fieldName;
            this.isOnlyRead = isOnlyRead;
        }

        public String getFieldName() {
            return fieldName;
        }

        /**
         * True for every StateEnum constant.
         */
        public boolean isOnlyRead() {
            return isOnlyRead;
        }

    }

    /**
     * Holds a single constant; the trailing comma before the semicolon is legal Java and lets
     * entries be appended without editing the last line.
     */
    public enum AbilityEnum implements IShadowConfigEnum {
        /**
         * 最大支持通道个数
         */
        @ShadowConfigNameLink(fieldName = "chmx", comment = "最大支持通道个数", isOnlyRead = true)
        CHN_MAX_SUPPORT("chmx", true),;

        private final String fieldName;
        private final boolean isOnlyRead;

        AbilityEnum(String fieldName, boolean isOnlyRead) {
            this.fieldName = fieldName;
            this.isOnlyRead = isOnlyRead;
        }

        public String getFieldName() {
            return fieldName;
        }

        public boolean isOnlyRead() {
            return isOnlyRead;
        }

    }

    /**
     * System information entries, all eleven read-only; renaming a constant leaves getFieldName
     * unchanged, because only the string argument sets the key.
     */
    public enum SysEnum implements IShadowConfigEnum {
        /**
         * CPU占用率
         */
        @ShadowConfigNameLink(fieldName = "cpu", comment = "CPU占用率", isOnlyRead = true)
        CPU("cpu", true),
        /**
         * 内存使用率
         */
        @ShadowConfigNameLink(fieldName = "men", comment = "内存使用率", isOnlyRead = true)
        MEMORY("men", true),
        /**
         * 磁盘使用率
         */
        @ShadowConfigNameLink(fieldName = "disk", comment = "磁盘使用率", isOnlyRead = true)
        DISK("disk", true),
        /**
         * 磁盘容量等
         */
        @ShadowConfigNameLink(fieldName = "strg", comment = "Storage，磁盘容量等", isOnlyRead = true)
        STORAGE("strg", true),
        /**
         * 剩余大小
         */
        @ShadowConfigNameLink(fieldName = "pksz", comment = "Packet剩余大小", isOnlyRead = true)
        PACKET("pksz", true),
        /**
         * 最近一次关机时间
         */
        @ShadowConfigNameLink(fieldName = "lpwt", comment = "最近一次关机时间", isOnlyRead = true)
        LAST_SHUTDOWN_TIME("lpwt", true),
        /**
         * 最近一次重启原因
         */
        @ShadowConfigNameLink(fieldName = "lpwr", comment = "最近一次重启原因", isOnlyRead = true)
        LAST_REBOOT_REASON("lpwr", true),
        /**
         * 主控软件版本
         */
        @ShadowConfigNameLink(fieldName = "swv", comment = "主控软件版本", isOnlyRead = true)
        SOFTWARE_VERSION("swv", true),
        /**
         * 主控软件发布时间
         */
        @ShadowConfigNameLink(fieldName = "swrt", comment = "主控软件发布时间", isOnlyRead = true)
        SOFTWARE_TIME("swrt", true),
        /**
         * 单片机程序版本
         */
        @ShadowConfigNameLink(fieldName = "mpv", comment = "单片机程序版本", isOnlyRead = true)
        MCU_VERSION("mpv", true),
        /**
         * 门锁版本
         */
        @ShadowConfigNameLink(fieldName = "dpv", comment = "单片机程序版本", isOnlyRead = true)
        LOCK_BOARD_VERSION("dpv", true);

        /**
         * Same pattern as the other groups: the final fields are assigned once, in the
         * constructor.
         */
        private final String fieldName;
        private final boolean isOnlyRead;

        SysEnum(String fieldName, boolean isOnlyRead) {
            this.fieldName = fieldName;
            this.isOnlyRead = isOnlyRead;
        }

        public String getFieldName() {
            return fieldName;
        }

        public boolean isOnlyRead() {
            return isOnlyRead;
        }

    }

    /**
     * The only group whose constant is writable; its key uses the dotted "config.field" form that
     * IDevShadowManager allows for fieldNames, unlike the bare keys elsewhere.
     */
    public enum FunEnum implements IShadowConfigEnum {
        /**
         * 主动查看
         */
        @ShadowConfigNameLink(fieldName = "Consumer.SwitchWifiMode", comment = "主动查看", isOnlyRead = false)
        SWITCH_WIFI_MODE("Consumer.SwitchWifiMode", false),;

        private final String fieldName;
        private final boolean isOnlyRead;

        FunEnum(String fieldName, boolean isOnlyRead) {
            this.fieldName = fieldName;
            this.isOnlyRead = isOnlyRead;
        }

        public String getFieldName() {
            return fieldName;
        }

        /**
         * Returns false for SWITCH_WIFI_MODE, the one constant in this class where it is not true.
         */
        public boolean isOnlyRead() {
            return isOnlyRead;
        }

    }

}
