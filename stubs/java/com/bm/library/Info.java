/** Stand-in for PhotoView's image-position info, which is not served here: the app only passes it around, so it has no members. */
package com.bm.library;

public class Info {
}
