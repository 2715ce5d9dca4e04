/*
 * Captures a SaveTask and a File so that a later run calls SaveTask.notifyListener with both;
 * neither value can change after construction.
 */
package com.miterix.nightphotovideo;

import java.io.File;

public final class EditActivitySaveTaskRunnable implements Runnable {
    private final EditActivity.SaveTask task;
    private final File file;

    public EditActivitySaveTaskRunnable(EditActivity.SaveTask saveTask, File file) {
        this.task = saveTask;
        this.file = file;
    }

    @Override
    public final void run() {
        // Both arguments are forwarded exactly as they were captured when the runnable was built.
        EditActivity.SaveTask.notifyListener(this.task, this.file);
    }
}
