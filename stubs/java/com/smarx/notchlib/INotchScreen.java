/** Stand-in for NotchScreenTool's notch types, which are not served here. */
package com.smarx.notchlib;

public interface INotchScreen {
    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    class NotchScreenInfo {
        public boolean hasNotch;
    }
}
