package com.ralneria.coolplay;

/**
 * Hosts the server hands out at login.
 */
public class MLOC {

    /** The live host from the last login; null until one arrives. */
    public static String liveHost;

    public static void resetLiveHost(String host) {
        liveHost = host;
    }
}
