/*
 * Popup-menu item listener that delegates to MainActivity.onSettingsMenuItemClick and returns that
 * method's boolean unchanged.
 */
package com.miterix.nightphotovideo;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

public final class MainActivityMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    private final MainActivity activity;

    public MainActivityMenuItemClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // PopupMenu treats the returned boolean as whether the click was consumed, so this
        // listener has no say of its own.
        return MainActivity.onSettingsMenuItemClick(this.activity, menuItem);
    }
}
