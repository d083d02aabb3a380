/** Stand-in for EasyPhotos' selection callback, which is not served here. */
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class SelectCallback {
    /** The whole selection once the user confirms. isOriginal is always false here. */
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);

    /** The user left the picker without choosing. */
    public void onCancel() {
    }
}
