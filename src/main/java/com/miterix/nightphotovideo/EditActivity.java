/*
 * Lets the user adjust the brightness, contrast, saturation and hue of one photo, crop it, and
 * save the result as a new JPEG under Pictures. The photo is looked up in FileManager by the "pos"
 * extra, decoded to a bitmap and shown in a GPUImageView sized to fit the screen, with all four
 * filters chained in one shared group. A single seek bar drives whichever adjustment button is
 * selected, and the progress values and the selection are kept in fields so they survive
 * recreation. Cropping swaps in a new bitmap and sourceUri. Saving renders in an AsyncTask, writes
 * the file, registers it with MediaStore and leaves the screen.
 */
package com.miterix.nightphotovideo;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miterix.nightphotovideo.utils.FileManager;
import com.miterix.nightphotovideo.utils.GPUImageFilterTools;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditActivity extends AppCompatActivity {

    private SeekBar seekBar;
    private TextView btnBrightness;
    private TextView btnContrast;
    private TextView btnSaturation;
    private TextView btnHue;
    private TextView btnCrop;

    /**
     * Index passed to FileManager.getPath to find the photo; taken from the "pos" extra and 0 when
     * it is absent.
     */
    private int position;
    /**
     * Recreated by setBitmap for each new bitmap, so it stays null when the first decode fails;
     * onCreate relies on that null check.
     */
    private GPUImageView img;
    /**
     * One group object holding all four filters; it is reattached to every new GPUImageView, so
     * adjustments carry over after a crop.
     */
    private GPUImageFilterGroup mFilter;

    private RelativeLayout layRoot;
    private View layProgress;

    private GPUImageFilterTools.FilterAdjuster brightnessFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster contrastFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster saturationFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster hueFilterAdjuster;

    private Uri sourceUri;
    private int screenWidth;
    private int screenHeight;

    /**
     * Seek bar positions remembered per adjustment; these defaults match the reset values 50, 25,
     * 50 and 0 set by the button handlers.
     */
    private int brightnessProgress = 50;
    private int contrastProgress = 25;
    private int saturationProgress = 50;
    private int hueProgress = 0;
    /**
     * 0 brightness, 1 contrast, 2 saturation, 3 hue; saved with the instance state so the same
     * button is reselected after recreation.
     */
    private int selectedButtonTag = 0;

    /**
     * Progress that the refresh button returns the seek bar to; set by whichever adjustment button
     * was last clicked.
     */
    private int resetValue;
    private Bitmap originalBitmap;

    public void initScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The bitmap itself is not saved; it is decoded again from sourceUri, which after a crop
        // points at the cropped file.
        outState.putInt("brightnessProgress", brightnessProgress);
        outState.putInt("contrastProgress", contrastProgress);
        outState.putInt("saturationProgress", saturationProgress);
        outState.putInt("hueProgress", hueProgress);
        outState.putInt("selectedButtonTag", selectedButtonTag);
        if (sourceUri != null) {
            outState.putParcelable("sourceUri", sourceUri);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);

        position = 0;
        if (getIntent() != null && getIntent().getExtras() != null) {
            position = getIntent().getIntExtra("pos", 0);
        }
        // Restored before initListeners runs so that a cropped sourceUri is reused instead of the
        // original FileManager path.
        if (savedInstanceState != null) {
            brightnessProgress = savedInstanceState.getInt("brightnessProgress", brightnessProgress);
            contrastProgress = savedInstanceState.getInt("contrastProgress", contrastProgress);
            saturationProgress = savedInstanceState.getInt("saturationProgress", saturationProgress);
            hueProgress = savedInstanceState.getInt("hueProgress", hueProgress);
            selectedButtonTag = savedInstanceState.getInt("selectedButtonTag", selectedButtonTag);
            sourceUri = savedInstanceState.getParcelable("sourceUri");
        }

        // Screen size must be known before initListeners, because setBitmap uses it to size the
        // image view.
        initScreenSize();
        connectViews();

        GPUImageBrightnessFilter brightnessFilter = new GPUImageBrightnessFilter();
        // Contrast starts at 1.0 and hue at 0; the filters keep these constructor values until an
        // adjuster is applied.
        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter(1.0f);
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        GPUImageHueFilter hueFilter = new GPUImageHueFilter(0f);

        brightnessFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(brightnessFilter);
        contrastFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(contrastFilter);
        saturationFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(saturationFilter);
        hueFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(hueFilter);

        List<GPUImageFilter> lstFilters = new LinkedList();
        lstFilters.add(brightnessFilter);
        lstFilters.add(contrastFilter);
        lstFilters.add(saturationFilter);
        lstFilters.add(hueFilter);
        mFilter = new GPUImageFilterGroup(lstFilters);

        // Decodes the photo and creates img as a side effect, so the null check below must come
        // after this call.
        initListeners();
        // The image could not be opened or decoded, so there is nothing to edit.
        if (img == null) {
            Toast.makeText(this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // Restore the adjustment that was selected before the activity was recreated
            switch (selectedButtonTag) {
                case 0:
                    btnBrightness.performClick();
                    break;
                case 1:
                    btnContrast.performClick();
                    break;
                case 2:
                    btnSaturation.performClick();
                    break;
                case 3:
                    btnHue.performClick();
                    break;
            }
            // Each filter is reapplied from its own stored value, not only the selected one,
            // because all four were rebuilt at their defaults.
            brightnessFilterAdjuster.adjust(brightnessProgress);
            contrastFilterAdjuster.adjust(contrastProgress);
            saturationFilterAdjuster.adjust(saturationProgress);
            hueFilterAdjuster.adjust(hueProgress);
            img.requestRender();
        } else {
            // On a fresh start only the seek bar is set to 50; the filters keep their constructor
            // values because no change listener exists yet.
            btnBrightness.performClick();
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only one button is selected at a time, so exactly one adjuster and its progress
            // field follow the slider; with none selected, only a redraw happens.
            public void onProgressChanged(SeekBar slider, int progress, boolean fromUser) {
                if (btnBrightness.isSelected()) {
                    brightnessFilterAdjuster.adjust(progress);
                    brightnessProgress = progress;
                } else if (btnContrast.isSelected()) {
                    contrastFilterAdjuster.adjust(progress);
                    contrastProgress = progress;
                } else if (btnSaturation.isSelected()) {
                    saturationFilterAdjuster.adjust(progress);
                    saturationProgress = progress;
                } else if (btnHue.isSelected()) {
                    hueFilterAdjuster.adjust(progress);
                    hueProgress = progress;
                }
                // GPUImageView does not redraw on filter parameter changes by itself, so every
                // change asks for a new frame.
                img.requestRender();
            }

            public void onStartTrackingTouch(SeekBar slider) {
            }

            public void onStopTrackingTouch(SeekBar slider) {

            }
        });

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    @Override
    public void onBackPressed() {
        // Sends the ad broadcast before the default back handling finishes the activity; the save
        // flow also ends through here.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        super.onBackPressed();
    }

    private void connectViews() {
        btnBrightness = findViewById(R.id.btnBrightness);
        btnContrast = findViewById(R.id.btnContrast);
        btnSaturation = findViewById(R.id.btnSaturation);
        btnHue = findViewById(R.id.btnHue);
        btnCrop = findViewById(R.id.btnCrop);
        seekBar = findViewById(R.id.seekBar);
        layRoot = findViewById(R.id.layRoot);
        layProgress = findViewById(R.id.layProgress);
    }

    private void initListeners() {
        findViewById(R.id.btnBack).setOnClickListener(new EditActivityBackClickListener(this));
        findViewById(R.id.btnSave).setOnClickListener(new EditActivitySaveClickListener(this));
        findViewById(R.id.btnRefresh).setOnClickListener(new EditActivityRefreshClickListener(this));
        if (sourceUri == null) {
            // Builds a content URI through the app's FileProvider so the same URI can be handed to
            // the crop screen and the content resolver.
            File f = new File(FileManager.getInstance().getPath(position));
            sourceUri = FileProvider.getUriForFile(this, "com.miterix.nightphotovideo.provider", f);
        }
        try {
            // A missing file is only logged, leaving img null so onCreate shows the error toast
            // and finishes.
            originalBitmap = decodeUri(sourceUri);
            setBitmap(originalBitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        btnBrightness.setOnClickListener(new EditActivityBrightnessClickListener(this));
        btnContrast.setOnClickListener(new EditActivityContrastClickListener(this));
        btnSaturation.setOnClickListener(new EditActivitySaturationClickListener(this));
        btnHue.setOnClickListener(new EditActivityHueClickListener(this));
        btnCrop.setOnClickListener(new EditActivityCropClickListener(this));
    }

    /**
     * Static handler that gets the activity as a parameter instead of using this.
     */
    static void onBackClick(EditActivity editActivity, View view) {
        editActivity.onBackPressed();
    }

    static void onPictureSaved(EditActivity editActivity, File file) {
        // Registers the file with the app's list first, then adds a MediaStore row so galleries
        // can see it.
        FileManager.getInstance().addPhoto(file);

        try {
            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.TITLE, editActivity.getString(R.string.app_name));
            values.put(MediaStore.Images.Media.DESCRIPTION, editActivity.getString(R.string.app_name));
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            // Bucket id is the hash of the lower-cased full path, and the bucket name is the
            // lower-cased file name.
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
            // The "_data" column gives MediaStore the absolute path of the file already written,
            // so the insert adds no new content.
            values.put("_data", file.getAbsolutePath());

            editActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            // A failed insert is only logged; the activity still reports RESULT_OK and goes back,
            // since the JPEG is already on disk.
            e.printStackTrace();
        }
        editActivity.setResult(RESULT_OK);
        editActivity.onBackPressed();
    }

    static void onSaveClick(EditActivity editActivity, View view) {
        // The name has one-second resolution, so two saves within the same second write the same
        // file and the second replaces the first.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String fileName = sdf.format(new Date()) + ".jpg";
        // Rotation 0 means SaveTask skips its rotate step and stores the filtered bitmap as
        // rendered.
        editActivity.saveToPictures(editActivity.getString(R.string.folder_name), fileName, 0, new EditActivityPictureSavedListener(editActivity));
    }

    static void onRefreshClick(EditActivity editActivity, View view) {
        // setProgress fires onProgressChanged, which resets the selected filter and its stored
        // progress; if the bar already shows resetValue, no change event occurs.
        editActivity.seekBar.setProgress(editActivity.resetValue);
    }

    /**
     * Each selection handler clears the other three buttons, sets the reset value, moves the bar
     * to the stored progress and records the tag used for state saving.
     */
    static void onBrightnessClick(EditActivity editActivity, View view) {
        editActivity.btnBrightness.setSelected(true);
        editActivity.btnContrast.setSelected(false);
        editActivity.btnSaturation.setSelected(false);
        editActivity.btnHue.setSelected(false);
        editActivity.resetValue = 50;
        // While the listener is attached, moving the bar here also reapplies this filter from its
        // own stored value, which leaves it unchanged.
        editActivity.seekBar.setProgress(editActivity.brightnessProgress);
        editActivity.selectedButtonTag = 0;
    }

    static void onContrastClick(EditActivity editActivity, View view) {
        editActivity.btnBrightness.setSelected(false);
        editActivity.btnContrast.setSelected(true);
        editActivity.btnSaturation.setSelected(false);
        editActivity.btnHue.setSelected(false);
        editActivity.resetValue = 25;
        editActivity.seekBar.setProgress(editActivity.contrastProgress);
        editActivity.selectedButtonTag = 1;
    }

    static void onSaturationClick(EditActivity editActivity, View view) {
        editActivity.btnBrightness.setSelected(false);
        editActivity.btnContrast.setSelected(false);
        editActivity.btnSaturation.setSelected(true);
        editActivity.btnHue.setSelected(false);
        editActivity.resetValue = 50;
        editActivity.seekBar.setProgress(editActivity.saturationProgress);
        editActivity.selectedButtonTag = 2;
    }

    static void onHueClick(EditActivity editActivity, View view) {
        editActivity.btnBrightness.setSelected(false);
        editActivity.btnContrast.setSelected(false);
        editActivity.btnSaturation.setSelected(false);
        editActivity.btnHue.setSelected(true);
        editActivity.resetValue = 0;
        editActivity.seekBar.setProgress(editActivity.hueProgress);
        editActivity.selectedButtonTag = 3;
    }

    static void onCropClick(EditActivity editActivity, View view) {
        // The crop output always goes to the same file in the external storage root, so each crop
        // overwrites the previous one.
        Uri destinationUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp00_avatar.jpg"));
        UCrop.Options options = new UCrop.Options();
        options.setActiveWidgetColor(ContextCompat.getColor(editActivity.getApplicationContext(), R.color.app_dark_color));
        options.setToolbarColor(ContextCompat.getColor(editActivity.getApplicationContext(), R.color.app_dark_color));
        options.setStatusBarColor(ContextCompat.getColor(editActivity.getApplicationContext(), R.color.app_dark_color));
        // Crops from sourceUri, which after an earlier crop is that crop's output, so crops build
        // on one another; filters are not baked in and stay applied on top.
        UCrop.of(editActivity.sourceUri, destinationUri).withOptions(options).start(editActivity);
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Cancelled crops and other request codes leave the current bitmap and sourceUri
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    Uri destinationUri = UCrop.getOutput(result);
                    try {
                        originalBitmap = decodeUri(destinationUri);
                        setBitmap(originalBitmap);
                        // sourceUri is updated only after decoding succeeds, so a missing crop
                        // file keeps the previous source for saving state and later crops.
                        sourceUri = destinationUri;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Decodes at full resolution with no sampling options; BitmapFactory returns null for data it
     * cannot decode, and setBitmap ignores a null bitmap.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        InputStream in = getContentResolver().openInputStream(selectedImage);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, null);
        try {
            // A failure while closing is ignored because the bitmap has already been decoded.
            in.close();
        } catch (IOException ignored) {
        }
        return bitmap;
    }

    private void setBitmap(Bitmap originalBitmap) {
        if (originalBitmap == null) return;
        // Half sizes are taken with integer division before the float conversion; halving both
        // sides keeps the aspect ratio used below.
        float imgWidth = originalBitmap.getWidth() / 2;
        float imgHeight = originalBitmap.getHeight() / 2;
        float scaleRatio;
        float x = 0, y = 0;
        float viewWidth = 0, viewHeight = 0;
        // Landscape fits to screen height: with a 1920x1080 screen and a 4000x3000 image, scale is
        // 1080/1500 = 0.72, width 1440 and x = (1920-1440)/2 = 240.
        if (screenWidth > screenHeight) {
            scaleRatio = screenHeight / imgHeight;
            viewWidth = imgWidth * scaleRatio;
            x = (screenWidth - viewWidth) / 2;
            // An image wider than the screen gives a negative offset, which is clamped so the view
            // starts at the left edge and runs past the right.
            if (x < 0) x = 0;
            viewHeight = screenHeight;
            y = 0;
        } else {
            // Portrait fits to screen width: with a 1080x1920 screen and a 4000x3000 image, scale
            // is 1080/2000 = 0.54, height 810 and y = (1920-810)/2 = 555.
            scaleRatio = screenWidth / imgWidth;
            viewHeight = imgHeight * scaleRatio;
            y = (screenHeight - viewHeight) / 2;
            if (y < 0) y = 0;
            viewWidth = screenWidth;
            x = 0;
        }
        if (img != null) {
            // The old view is removed so that only one image view exists; a fresh GPUImageView is
            // created for each bitmap.
            layRoot.removeView(img);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) viewWidth, (int) viewHeight);
        img = new GPUImageView(this);
        // Index 0 puts the image behind the other children of the root layout, so the buttons and
        // progress overlay draw on top.
        layRoot.addView(img, 0, lp);
        img.setX(x);
        img.setY(y);
        img.setImage(originalBitmap);
        img.setFilter(mFilter);
    }

    /**
     * Save current image with applied filter to Pictures
     *
     * @param folderName Folder name on Pictures
     * @param fileName   File name to save with
     */
    public void saveToPictures(final String folderName, final String fileName, int rotation, final GPUImageView.OnPictureSavedListener listener) {
        // The overlay stays visible until onPostExecute hides it, whether or not the save worked.
        layProgress.setVisibility(View.VISIBLE);
        new SaveTask(folderName, fileName, rotation, listener).execute();
    }

    /**
     * Inner, non-static task that reads img and layProgress from the activity; it renders off the
     * UI thread and reports back through a Handler and onPostExecute.
     */
    class SaveTask extends AsyncTask<Void, Void, Void> {

        private final String mFolderName;
        private final String mFileName;
        private final int mWidth;
        private final int mHeight;
        private final int mRotation;
        private final GPUImageView.OnPictureSavedListener mListener;
        /**
         * Created in the constructor, which runs on the UI thread from saveToPictures, so posted
         * runnables run on the UI thread.
         */
        private final Handler mHandler;
        /**
         * Written on the background thread once the file is closed and read in onPostExecute to
         * decide whether to show the error toast.
         */
        private boolean mSaved;

        public SaveTask(String folderName, String fileName, int rotation,
                        GPUImageView.OnPictureSavedListener listener) {
            this(folderName, fileName, 0, 0, rotation, listener);
        }

        public SaveTask(final String folderName, final String fileName, final int width,
                        final int height, int rotation, final GPUImageView.OnPictureSavedListener listener) {
            mFolderName = folderName;
            mFileName = fileName;
            mWidth = width;
            mHeight = height;
            mRotation = rotation;
            mListener = listener;
            mHandler = new Handler();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Gets a bitmap of the current image with the shared filter group applied, so it
                // reflects the slider values at the time of saving.
                Bitmap result = img.getGPUImage().getBitmapWithFilterApplied();
                if (mRotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(mRotation);
                    // Rotates around the origin with filtering on; createBitmap resizes the result
                    // to fit, so 90 or 270 degrees swap width and height.
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                }
                saveImage(mFolderName, mFileName, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private void saveImage(final String folderName, final String fileName, Bitmap image) {
            // The public Pictures directory, with the folder name joined as a subpath.
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = new File(root, folderName + "/" + fileName);
            try {
                // The mkdirs result is not checked. If the folder cannot be created,
                // FileOutputStream throws, the listener is never called, nothing is saved, and
                // onPostExecute shows an error.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // Quality 100 is the highest JPEG setting, so the file is as large as that encoder
                // makes it.
                image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // Marked saved only after the stream is closed, so a failed write or close leaves
                // the flag false.
                mSaved = true;
                if (mListener != null) {
                    // The listener is posted to the UI thread because it updates the MediaStore,
                    // sets the result and finishes the activity.
                    mHandler.post(new EditActivitySaveTaskRunnable(this, file));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Static helper that calls the task's listener with the written file; it assumes mListener
         * is non-null, which saveImage checks before posting.
         */
        static void notifyListener(SaveTask task, File file) {
            task.mListener.onPictureSaved(file);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after doInBackground, hiding the overlay that saveToPictures
            // showed.
            layProgress.setVisibility(View.GONE);
            if (!mSaved) {
                Toast.makeText(EditActivity.this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
