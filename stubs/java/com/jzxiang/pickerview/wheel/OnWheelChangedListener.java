/** Stand-in for the jzxiang picker's wheel change listener, which is not served here. */
package com.jzxiang.pickerview.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
