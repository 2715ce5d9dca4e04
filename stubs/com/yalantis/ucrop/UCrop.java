/*
 * Stand-in for uCrop (com.yalantis.ucrop), which no registry here serves. It has only the members
 * EditActivity calls: of/withOptions/start open UCropActivity, this stand-in's own small crop screen,
 * for result, and getOutput reads the cropped picture's URI from its result. Options keeps just the
 * three colours; none of uCrop's other options, gestures, rotation or aspect ratios exist.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int REQUEST_CROP = 1001;
    static final String SOURCE = "ucrop.source", OUTPUT = "ucrop.output";
    static final String TOOLBAR_COLOR = "ucrop.toolbar", STATUS_BAR_COLOR = "ucrop.statusBar",
            WIDGET_COLOR = "ucrop.widget";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(SOURCE, source);
        extras.putParcelable(OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.extras);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    /** The destination URI the crop screen wrote the picture to. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(OUTPUT);
    }

    public static class Options {
        final Bundle extras = new Bundle();

        public void setToolbarColor(int color) {
            extras.putInt(TOOLBAR_COLOR, color);
        }

        public void setStatusBarColor(int color) {
            extras.putInt(STATUS_BAR_COLOR, color);
        }

        public void setActiveWidgetColor(int color) {
            extras.putInt(WIDGET_COLOR, color);
        }
    }
}
