package com.ralneria.coolplay.domain;

/**
 * Wi-Fi details a car-binding step may keep in CarPublishViewModel; nothing reads them yet.
 */
public class WifiInfo {
}
