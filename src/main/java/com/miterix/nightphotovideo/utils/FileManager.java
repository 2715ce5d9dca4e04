/*
 * Keeps one shared, newest-first list of the app's media files. initPhotosPaths rebuilds it from
 * the folder sorted by lastModified, and addPhoto and addVideo keep that order by inserting at the
 * front. The gallery reads it by position through getPath, isVideo and getCount, so until
 * initPhotosPaths or an add runs, the list is empty and every position is out of range.
 */
package com.miterix.nightphotovideo.utils;

import android.net.Uri;
import android.os.Environment;

import com.miterix.nightphotovideo.NVApplication;
import com.miterix.nightphotovideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's photos (.jpg) and videos (.mp4) in Pictures/<folder_name>, newest first.
 */
public class FileManager {
    private static FileManager instance;
    private final List<File> files = new ArrayList<>();

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public File getFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                NVApplication.getContext().getString(R.string.folder_name));
    }

    public void initPhotosPaths() {
        files.clear();
        // listFiles returns null when the folder does not exist or cannot be read; the list was
        // already cleared, so it then stays empty.
        File[] found = getFolder().listFiles((dir, name) -> name.endsWith(".jpg") || name.endsWith(".mp4"));
        if (found == null) return;
        files.addAll(Arrays.asList(found));
        // Comparing b before a sorts in descending order, so the newest file sits at position 0.
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
    }

    /**
     * A file:// URI of the newest photo, or null when there is none.
     */
    public String getLastPhotoUri() {
        // The first file that is not an .mp4 is the newest photo, because the list is kept
        // newest-first.
        for (File file : files) {
            if (!isVideo(file)) return Uri.fromFile(file).toString();
        }
        return null;
    }

    public void addPhoto(File file) {
        // Inserting at index 0 keeps the newest-first order without sorting again; each later
        // position moves up by one.
        files.add(0, file);
    }

    public void addVideo(File file) {
        files.add(0, file);
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to getCount() - 1.
     */
    public String getPath(int position) {
        return files.get(position).getAbsolutePath();
    }

    public int getCount() {
        return files.size();
    }

    public boolean isVideo(int position) {
        return isVideo(files.get(position));
    }

    private static boolean isVideo(File file) {
        return file.getName().endsWith(".mp4");
    }

    /**
     * Drops the entry from the list only, and the files after it each move down one position.
     */
    public void remove(int position) {
        files.remove(position);
    }
}
