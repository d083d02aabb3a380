/**
 * Stand-in for the camera SDK's Wi-Fi signal bean; the camera that reports it can't be had here.
 * The app only names the type (DevMonitorContract's view callback), so it has no members.
 */
package com.lib.sdk.bean;

public class WifiRouteInfo {
}
