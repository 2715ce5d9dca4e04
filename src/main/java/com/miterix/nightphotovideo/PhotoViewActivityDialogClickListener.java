/*
 * Dialog button listener that forwards the dialog and the pressed button's index to the static
 * PhotoViewActivity.onDeleteConfirmed for the stored activity.
 */
package com.miterix.nightphotovideo;

import android.content.DialogInterface;

public final class PhotoViewActivityDialogClickListener implements DialogInterface.OnClickListener {
    private final PhotoViewActivity activity;

    public PhotoViewActivityDialogClickListener(PhotoViewActivity photoViewActivity) {
        this.activity = photoViewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which value is the DialogInterface button constant or list position, passed on as
        // is, so the handler decides which buttons count as confirming.
        PhotoViewActivity.onDeleteConfirmed(this.activity, dialogInterface, which);
    }
}
