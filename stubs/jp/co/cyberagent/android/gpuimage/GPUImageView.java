// Stand-in for GPUImage's GPUImageView (a GLSurfaceView in the library). Here an ImageView that shows
// the current picture of its GPUImage as it is (no shaders run), and saves that picture as a JPEG.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends ImageView {
    private final GPUImage gpuImage = new GPUImage(this);

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    public void requestRender() {
        invalidate();
    }

    public void onPause() {
    }

    /**
     * In the background turns the current picture by rotation and writes it as JPEG to
     * Pictures/folder/fileName; then calls the listener with the file on the main thread.
     */
    public void saveToPictures(String folder, String fileName, int rotation, OnPictureSavedListener listener) {
        new SaveTask(folder, fileName, rotation, listener).execute();
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(File file);
    }

    private class SaveTask extends AsyncTask<Void, Void, File> {
        private final String folder;
        private final String fileName;
        private final int rotation;
        private final OnPictureSavedListener listener;

        SaveTask(String folder, String fileName, int rotation, OnPictureSavedListener listener) {
            this.folder = folder;
            this.fileName = fileName;
            this.rotation = rotation;
            this.listener = listener;
        }

        @Override
        protected File doInBackground(Void... params) {
            Bitmap picture = gpuImage.getBitmapWithFilterApplied();
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
            dir.mkdirs();
            File file = new File(dir, fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                return file;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file != null) listener.onPictureSaved(file);
        }
    }
}
