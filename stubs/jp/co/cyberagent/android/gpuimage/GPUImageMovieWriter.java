// Stand-in for GPUImage's GPUImageMovieWriter (GPU frames to an MP4 encoder). No MP4 is made: while
// recording, each frame GPUImage hands on is appended to the output file as JPEG bytes. Size and degrees
// are ignored.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageMovieWriter extends GPUImageFilter {
    private FileOutputStream out;

    public void startRecording(String path, int width, int height, int degrees) {
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        try {
            if (out != null) out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        out = null;
    }

    /** Called by GPUImage with each camera frame. */
    void onFrame(Bitmap frame) {
        if (out != null) frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
    }
}
