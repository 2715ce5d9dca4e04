/*
 * Receives GPUImageView's saved-picture callback and hands the resulting File, together with the
 * stored EditActivity, to the static EditActivity.onPictureSaved.
 */
package com.miterix.nightphotovideo;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public final class EditActivityPictureSavedListener implements GPUImageView.OnPictureSavedListener {
    private final EditActivity activity;

    public EditActivityPictureSavedListener(EditActivity editActivity) {
        this.activity = editActivity;
    }

    @Override
    public final void onPictureSaved(File file) {
        // The File is forwarded exactly as GPUImageView reports it, with no check for null or
        // existence.
        EditActivity.onPictureSaved(this.activity, file);
    }
}
