/** Stand-in for EasyPhotos' photo entity, which is not served here: a picked image's Uri and, when the media store knows it, its file path. */
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

public class Photo {
    public Uri uri;
    /** File path of the image, or null when it is not known. */
    public String path;

    public Photo(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
    }

    @Override
    public String toString() {
        return "Photo{uri=" + uri + ", path='" + path + "'}";
    }
}
