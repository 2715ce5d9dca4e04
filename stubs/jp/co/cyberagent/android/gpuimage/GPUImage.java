// Stand-in for GPUImage's GPUImage renderer (OpenGL is not rebuilt here). It keeps the current picture:
// the image set, or the last camera preview frame (NV21 decoded in Java, turned and mirrored as asked),
// shows it in its GPUImageView unchanged by the filters, and hands each frame to the filter's movie writers.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

public class GPUImage {
    private final GPUImageView view;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap bitmap;

    GPUImage(GPUImageView view) {
        this.view = view;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        view.setImageBitmap(bitmap);
    }

    /** Starts the preview; frames arrive on the thread that opened the camera (the main thread here). */
    public void setUpCamera(Camera camera, final int degrees, final boolean flipHorizontal, final boolean flipVertical) {
        final Camera.Size size = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
                Bitmap frame = Bitmap.createBitmap(nv21ToArgb(data, size.width, size.height),
                        size.width, size.height, Bitmap.Config.ARGB_8888);
                setImage(Bitmap.createBitmap(frame, 0, 0, size.width, size.height, matrix, true));
                feedWriters(filter, bitmap);
            }
        });
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    /** A copy of the current picture (filters are not applied), or a blank one before any picture. */
    public Bitmap getBitmapWithFilterApplied() {
        if (bitmap == null) {
            return Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    private static void feedWriters(GPUImageFilter filter, Bitmap frame) {
        if (filter instanceof GPUImageMovieWriter) ((GPUImageMovieWriter) filter).onFrame(frame);
        if (filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter f : ((GPUImageFilterGroup) filter).getFilters()) feedWriters(f, frame);
        }
    }

    private static int[] nv21ToArgb(byte[] data, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y >> 1) * width + (x & ~1);
                float lum = data[y * width + x] & 0xff;
                float v = (data[uv] & 0xff) - 128f;
                float u = (data[uv + 1] & 0xff) - 128f;
                argb[y * width + x] = 0xff000000 | clamp(lum + 1.402f * v) << 16
                        | clamp(lum - 0.344f * u - 0.714f * v) << 8 | clamp(lum + 1.772f * u);
            }
        }
        return argb;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, (int) value));
    }
}
