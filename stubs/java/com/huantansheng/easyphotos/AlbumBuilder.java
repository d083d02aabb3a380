/**
 * Stand-in for EasyPhotos' album builder, which is not served here. The album UI itself cannot be had:
 * start() opens Android's own image picker (ACTION_GET_CONTENT, image/*) from a headless fragment and
 * answers the callback with the photos already selected plus the newly picked ones, at most count.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

/**
 * Unlike EasyPhotos, which opens its own album screen, this stub launches the system content
 * picker and never offers the camera.
 */
public class AlbumBuilder {
    private final FragmentManager fragmentManager;
    private int count = 1;
    private final ArrayList<Photo> selected = new ArrayList<>();

    AlbumBuilder(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** Only needed for taking pictures with the camera, which the system picker does not offer; ignored. */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        // The authority is dropped, unlike EasyPhotos, which uses it to share camera captures
        // through a FileProvider.
        return this;
    }

    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public AlbumBuilder setSelectedPhotos(ArrayList<Photo> photos) {
        selected.clear();
        if (photos != null) {
            selected.addAll(photos);
        }
        return this;
    }

    public void start(SelectCallback callback) {
        PickFragment fragment = new PickFragment();
        fragment.count = count;
        fragment.selected = new ArrayList<>(selected);
        fragment.callback = callback;
        fragmentManager.beginTransaction().add(fragment, "easyphotos-pick").commitNow();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count - selected.size() > 1);
        fragment.startActivityForResult(intent, PickFragment.REQUEST_PICK);
    }

    /** Headless fragment that receives the picker's result. */
    public static class PickFragment extends Fragment {
        static final int REQUEST_PICK = 0x5e1;
        int count;
        ArrayList<Photo> selected;
        SelectCallback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_PICK) {
                return;
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) {
                return;
            }
            ArrayList<Uri> picked = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        picked.add(clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    picked.add(data.getData());
                }
            }
            if (picked.isEmpty()) {
                callback.onCancel();
                return;
            }
            ArrayList<Photo> result = new ArrayList<>(selected);
            for (Uri uri : picked) {
                if (result.size() >= count) {
                    break;
                }
                boolean known = false;
                for (Photo p : result) {
                    known |= uri.equals(p.uri);
                }
                if (!known) {
                    result.add(new Photo(uri, pathOf(uri)));
                }
            }
            // The original-image flag is always false here, since the system picker has no such
            // option.
            callback.onResult(result, false);
        }

        private String pathOf(Uri uri) {
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            try (Cursor c = requireContext().getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst() && c.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                    return c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } catch (RuntimeException e) {
                // The provider has no file path for this image.
            }
            return null;
        }
    }
}
