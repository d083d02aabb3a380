package com.ralneria.coolplay.map;

/**
 * A location client on AMap's location service. Nothing asks it for a location yet.
 */
public class GaodeLocationClient {
}
