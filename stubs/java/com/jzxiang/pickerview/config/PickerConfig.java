/** Stand-in for the jzxiang picker's config, which is not served here: only the wheel text size (sp). */
package com.jzxiang.pickerview.config;

public class PickerConfig {
    public int mWheelTVSize = 12;
}
