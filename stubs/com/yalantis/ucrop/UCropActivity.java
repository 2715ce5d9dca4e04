/*
 * Stand-in for uCrop's crop screen (see UCrop.java), built in code: a bar in the toolbar colour
 * with "Cancel" and "Done", and the picture with a crop frame that starts as the whole picture;
 * a touch moves the frame's corner nearest to it. Done writes the framed part as JPEG to the
 * destination and returns RESULT_OK; Cancel or Back return RESULT_CANCELED. No zoom or rotation.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes the source picture, lets touches move the crop frame's corners, and on Done writes the
 * framed part to the destination. If the source cannot be opened or the JPEG cannot be written,
 * the screen finishes with no result set, so the caller gets RESULT_CANCELED, whereas uCrop
 * reports such failures as UCrop.RESULT_ERROR with the exception attached.
 */
public class UCropActivity extends Activity {
    private Bitmap source;
    /** The crop frame in picture pixels. */
    Rect frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        try (InputStream stream = getContentResolver().openInputStream((Uri) in.getParcelableExtra(UCrop.SOURCE))) {
            source = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            finish();
            return;
        }
        frame = new Rect(0, 0, source.getWidth(), source.getHeight());
        int toolbar = in.getIntExtra(UCrop.TOOLBAR_COLOR, Color.BLACK);
        int widget = in.getIntExtra(UCrop.WIDGET_COLOR, Color.WHITE);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(in.getIntExtra(UCrop.STATUS_BAR_COLOR, toolbar));
        }

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(toolbar);
        TextView cancel = label("Cancel");
        cancel.setOnClickListener(v -> finish());
        bar.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        TextView done = label("Done");
        done.setBackgroundColor(widget);
        done.setOnClickListener(v -> save((Uri) in.getParcelableExtra(UCrop.OUTPUT)));
        bar.addView(done);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(new CropView(this, widget), new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    private TextView label(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(40, 40, 40, 40);
        return view;
    }

    private void save(Uri destination) {
        Bitmap out = Bitmap.createBitmap(source, frame.left, frame.top, frame.width(), frame.height());
        try (OutputStream stream = getContentResolver().openOutputStream(destination)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            // Only the destination URI is returned here; uCrop also adds the cropped width,
            // height, offsets and aspect ratio to the result.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.OUTPUT, destination));
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }

    /** Draws the picture fitted to the view, dims it outside the frame and outlines the frame. */
    class CropView extends View {
        private final Paint paint = new Paint();
        private final int frameColor;
        private float scale, dx, dy;

        CropView(Context context, int frameColor) {
            super(context);
            this.frameColor = frameColor;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            scale = Math.min((float) w / source.getWidth(), (float) h / source.getHeight());
            dx = (w - source.getWidth() * scale) / 2;
            dy = (h - source.getHeight() * scale) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.translate(dx, dy);
            canvas.scale(scale, scale);
            canvas.drawBitmap(source, 0, 0, null);
            Path outside = new Path();
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, source.getWidth(), source.getHeight(), Path.Direction.CW);
            outside.addRect(frame.left, frame.top, frame.right, frame.bottom, Path.Direction.CW);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            canvas.drawPath(outside, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4 / scale);
            paint.setColor(frameColor);
            canvas.drawRect(frame, paint);
        }

        /** Moves the frame corner nearest the touch to it; the frame never gets empty. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) return true;
            int x = Math.max(0, Math.min(source.getWidth(), Math.round((event.getX() - dx) / scale)));
            int y = Math.max(0, Math.min(source.getHeight(), Math.round((event.getY() - dy) / scale)));
            if (Math.abs(x - frame.left) < Math.abs(x - frame.right)) frame.left = x;
            else frame.right = x;
            if (Math.abs(y - frame.top) < Math.abs(y - frame.bottom)) frame.top = y;
            else frame.bottom = y;
            invalidate();
            return true;
        }
    }
}
