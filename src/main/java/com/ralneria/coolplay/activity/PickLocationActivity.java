package com.ralneria.coolplay.activity;

/**
 * Picks a place on the map, starting at the extras latitude/longitude, and posts it as a
 * MyLocation event. Its content comes in a later issue.
 */
public class PickLocationActivity extends BaseActivity {
}
