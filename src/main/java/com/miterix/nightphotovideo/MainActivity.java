/*
 * Full-screen night camera screen. CameraLoader opens the camera and hands it to a GPUImageView,
 * whose filter group ends in a movie writer. Photos come from the filtered view and videos from
 * that writer, and both are registered with FileManager and the MediaStore. onResume must build
 * the view, then open the camera, then set the filter, and onPause tears them down again. Taps
 * focus, pinches zoom, device orientation rotates the icons, and a local broadcast shows an
 * interstitial ad at most once per interval.
 */
package com.miterix.nightphotovideo;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miterix.nightphotovideo.utils.AppManager;
import com.miterix.nightphotovideo.utils.CameraHelper;
import com.miterix.nightphotovideo.utils.FileManager;
import com.miterix.nightphotovideo.utils.GPUImageFilterTools;
import com.miterix.nightphotovideo.utils.GPUImageMonochromeFilter;
import com.miterix.nightphotovideo.utils.RateAppHelper;
import com.miterix.nightphotovideo.widgets.RotateImageViewN;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MainActivity extends AppCompatActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Type codes for getOutputMediaFile; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Owns the open Camera and its id; every flash, focus and zoom call reads
     * mCamera.mCameraInstance, which is null while the camera is closed.
     */
    private CameraLoader mCamera;
    /**
     * A new instance is added in each onResume and removed in onPause, so it must not be cached
     * elsewhere across a pause.
     */
    private GPUImageView mGPUImageView;
    private ImageView imgFocus;
    private CameraHelper mCameraHelper;
    /**
     * Drives the exposure filter of the current group from seekBarExposure; it is replaced each
     * time a filter group is built.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    /**
     * Drives the saturation filter from seekBarColor; only setFilter assigns it.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjusterColor;
    private GPUImageFilter mFilter;
    private RelativeLayout layRoot;
    private SeekBar seekBarColor;
    private SeekBar seekBarExposure;
    private View layChangeCameraType;
    private View layColor;
    private RotateImageViewN btnFlash;
    private RotateImageViewN btnSwitchCamera;
    private RotateImageViewN btnRefresh;
    private RotateImageViewN btnSettings;
    private RotateImageViewN imgGallery;
    private RotateImageViewN btnColorCamera;
    private RotateImageViewN btnGreen;
    private ImageView btnCapture;
    private ImageView btnRecord;
    private ImageView bgPV;
    private ImageView imgPV;
    private boolean hasFlash;
    private OrientationEventListener myOrientationEventListener;
    /**
     * Finger spacing at the last zoom step. Pinch zoom compares each new spacing against it.
     */
    float mDist = 0;
    /**
     * True between the start and stop branches of record(); it also blocks interstitial ads.
     */
    private boolean mIsRecording = false;
    private boolean isFlashOn;
    /**
     * The writer at the end of the current filter group. Each filter rebuild replaces it, so
     * record() starts and stops whichever writer is current.
     */
    private GPUImageMovieWriter mMovieWriter;
    /**
     * Pixel size of the display from initScreenSize. It is also the size the video is recorded at.
     */
    private int screenWidth;
    private int screenHeight;
    private TextView txtInfo;
    private TextView txtFlash;
    private View layInfo;
    /**
     * Only ever 0, 90 or 270, set by the orientation listener. It is passed to saved photos and
     * videos and to the rotating icons.
     */
    private int screenDegree = 0;
    private GPUImageExposureFilter exposureFilter;
    private GPUImageSaturationFilter saturationFilter;
    private boolean canFocus = true;
    /**
     * Elapsed recording seconds. It is package-visible because DurationTimerTask increments and
     * reads it.
     */
    long duration = 0;
    /**
     * One Timer for the activity's life: created in onCreate and cancelled in onDestroy. Each
     * recording schedules a fresh task on it.
     */
    private Timer timer;
    private TimerTask tTask;
    TextView txtDuration;
    private View viewAnim;
    /**
     * Hides the focus ring one second after a focus attempt; autoFocus removes any pending hide
     * first so an older one cannot cut a new ring short.
     */
    private Handler focusHandler = new Handler();
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };
    ImageView imgAnim;
    /**
     * Minimum time between shown interstitials, in milliseconds (90 seconds).
     */
    private static final long AdInterval = 90000;
    private InterstitialAd mInterstitialAd;
    /**
     * Set at onCreate as well as at each show, so the first ad also waits a full AdInterval.
     */
    private long lastAdShown;

    /**
     * The timer and the SHOW_AD receiver live for the whole activity, so they are only released
     * here. The unregister is wrapped so a failure there cannot break destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        try {
            LocalBroadcastManager.getInstance(MainActivity.this)
                    .unregisterReceiver(showAdReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills screenWidth and screenHeight from the default display.
     */
    public void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Scales by horizontal dpi over the 160 dpi baseline, for example 32 dp at xdpi 320 gives
     * Math.round(32 * 2) = 64 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and the fullscreen flag hides the
        // status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        initScreenSize();

        RateAppHelper.appLaunched(this);

        lastAdShown = System.currentTimeMillis();

        layInfo = findViewById(R.id.layInfo);
        txtInfo = findViewById(R.id.txtInfo);
        txtDuration = findViewById(R.id.txtDuration);
        viewAnim = findViewById(R.id.viewAnim);
        layRoot = findViewById(R.id.layRoot);
        layColor = findViewById(R.id.layColor);
        imgFocus = findViewById(R.id.imgFocus);
        btnFlash = findViewById(R.id.btnFlash);
        txtFlash = findViewById(R.id.txtFlash);
        btnColorCamera = findViewById(R.id.btnColorCamera);
        btnCapture = findViewById(R.id.btnCapture);
        btnRecord = findViewById(R.id.btnRecord);
        btnGreen = findViewById(R.id.btnGreen);
        layChangeCameraType = findViewById(R.id.layChangeCameraType);
        bgPV = findViewById(R.id.bgPV);
        imgPV = findViewById(R.id.imgPV);
        imgGallery = findViewById(R.id.imgGallery);
        btnRefresh = findViewById(R.id.btnRefresh);
        imgAnim = findViewById(R.id.imgAnim);
        btnSettings = findViewById(R.id.btnSettings);

        btnRefresh.setOnClickListener(this);
        btnFlash.setOnClickListener(this);
        txtFlash.setOnClickListener(this);
        btnColorCamera.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnGreen.setOnClickListener(this);
        layChangeCameraType.setOnClickListener(this);
        imgGallery.setOnClickListener(this);

        // Colour mode is the default; onResume reads btnGreen's selection to choose the filter.
        btnColorCamera.setSelected(true);

        // When ads were removed by either route, the remove-ads button is hidden; otherwise it
        // opens the remove-ads fragment.
        if (AppManager.getInstance().isAdsRemovedWithRewardedVideo() ||
                AppManager.getInstance().isAdsRemoved) {
            findViewById(R.id.removeAds).setVisibility(View.GONE);
        } else {
            findViewById(R.id.removeAds).setOnClickListener(new MainActivityRemoveAdsClickListener(this));
        }

        seekBarExposure = findViewById(R.id.seekBarExposure);
        seekBarExposure.setOnSeekBarChangeListener(this);
        seekBarColor = findViewById(R.id.seekBarColor);
        seekBarColor.setOnSeekBarChangeListener(this);
        mCameraHelper = new CameraHelper(this);
        // Nothing is opened here; CameraLoader first opens the camera in onResume.
        mCamera = new CameraLoader();
        btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
        btnSwitchCamera.setOnClickListener(this);
        // The switch button only makes sense when both a front and a back camera exist, so it is
        // hidden otherwise.
        if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }

        // Maps raw sensor degrees to three screen angles: 45 to 134 gives 90, 225 to 314 gives
        // 270, and everything else, including 135 to 224, gives 0. For example, 100 becomes 90.
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) return;
                if (orientation < 315 && orientation >= 45) {
                    if (orientation >= 45 && orientation < 135) {
                        screenDegree = 90;
                    } else if (orientation >= 135 && orientation < 225) {
                        screenDegree = 0;
                    } else if (orientation >= 225 && orientation < 315) {
                        screenDegree = 270;
                    }
                } else {
                    screenDegree = 0;
                }

                rotateViews(screenDegree);
            }
        };

        // One-shot layout pass: the listener removes itself first, using the older
        // removeGlobalOnLayoutListener below API 16, so the sizes below are applied once real view
        // sizes exist.
        layColor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layColor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layColor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                View topBar = findViewById(R.id.topBar);
                // Places the colour slider panel from its own measured width and the top bar
                // height, adjusted by fixed dp offsets.
                layColor.setX(layColor.getWidth() / 2 - dpToPx(32));
                layColor.setY(topBar.getHeight() + ((layColor.getWidth()) / 2) - dpToPx(30));

                // Makes these controls square by copying one measured dimension into the other.
                btnColorCamera.getLayoutParams().width = btnColorCamera.getHeight();
                btnGreen.getLayoutParams().width = btnGreen.getHeight();
                btnSwitchCamera.getLayoutParams().height = btnSwitchCamera.getWidth();
                txtFlash.getLayoutParams().height = txtFlash.getWidth();
                layChangeCameraType.getLayoutParams().height = layChangeCameraType.getWidth();
            }
        });

        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Below API 18 the photo/video toggle is hidden, so only photo capture is offered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            layChangeCameraType.setVisibility(View.INVISIBLE);
        }

        // The adjusters do not exist yet, so these calls only set slider positions; onResume's
        // setFilter(true) later applies them to the filters.
        seekBarColor.setProgress(50);
        seekBarExposure.setProgress(0);

        findViewById(R.id.btnSettings).setOnClickListener(new MainActivitySettingsClickListener(this));

        timer = new Timer();

        // Creates the interstitial and starts the first load.
        initAdMob();

        // Any local SHOW_AD broadcast triggers showInterstitial; the matching unregister is in
        // onDestroy.
        LocalBroadcastManager.getInstance(MainActivity.this)
                .registerReceiver(showAdReceiver, new IntentFilter(NVApplication.SHOW_AD));
    }

    /**
     * Hides the given view once ads are removed by either route; if they are not, the view is left
     * as it is.
     */
    static void onRemoveAdsDestroyed(View view) {
        if (AppManager.getInstance().isAdsRemovedWithRewardedVideo() ||
                AppManager.getInstance().isAdsRemoved) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the remove-ads fragment on the back stack, so Back pops it off again.
     */
    static void onRemoveAdsClick(MainActivity mainActivity, final View view) {
        mainActivity.getSupportFragmentManager().beginTransaction().add(R.id.adRemovalContainer,
                RemoveAdsFragment.getInstance(new MainActivityRemoveAdsDestroyListener(view))).addToBackStack("").commit();
    }

    /**
     * The contact item opens an email composer with the app name as subject, and a missing mail
     * app is reported by a toast. Every other item opens a share chooser with an invite text. It
     * always returns true, marking the click as handled.
     */
    static boolean onSettingsMenuItemClick(MainActivity mainActivity, MenuItem item) {
        if (item.getItemId() == R.id.contact) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            String receipient = "support@mail.example";
            String subject = mainActivity.getString(R.string.app_name);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{receipient});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.setType("message/rfc822");

            try {
                mainActivity.startActivity(emailIntent);
            } catch (Exception u) {
                Toast.makeText(NVApplication.getContext(), "There are no email clients installed.", Toast.LENGTH_LONG).show();
            }
        } else {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mainActivity.getString(R.string.app_name));
            String app_url = "https://play.google.com/store/apps/details?id=com.miterix.nightphotovideo";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey! I found great app. I think you'll enjoy it!\n\n" + app_url);
            mainActivity.startActivity(Intent.createChooser(sharingIntent, "Invite Friends"));
        }
        return true;
    }

    /**
     * Builds the settings popup anchored to the tapped view; item clicks go to
     * MainActivityMenuItemClickListener.
     */
    static void onSettingsClick(MainActivity mainActivity, View v) {
        PopupMenu popup = new PopupMenu(mainActivity, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_settings,
                popup.getMenu());
        popup.setOnMenuItemClickListener(new MainActivityMenuItemClickListener(mainActivity));
        popup.show(); //showing popup menu
    }

    /**
     * Plain views rotate opposite to the device angle: 90 becomes -90, 270 becomes +90 and 0 stays
     * 0. The RotateImageViewN buttons get the raw screenDegree, which is what getTargetDegree
     * returns, so a repeated angle returns early and starts no animation.
     */
    private void rotateViews(int toDegrees) {
        if (toDegrees == btnColorCamera.getTargetDegree()) return;

        if (toDegrees == 270) {
            toDegrees = 90;
        } else {
            toDegrees = -toDegrees;
        }

        txtFlash.animate().rotation(toDegrees).setDuration(300).
                setInterpolator(new LinearInterpolator()).start();
        layChangeCameraType.animate().rotation(toDegrees).setDuration(300).
                setInterpolator(new LinearInterpolator()).start();
        txtDuration.animate().rotation(toDegrees).setDuration(300).
                setInterpolator(new LinearInterpolator()).start();
        btnColorCamera.setDegree(screenDegree);
        btnGreen.setDegree(screenDegree);
        imgGallery.setDegree(screenDegree);
        btnRefresh.setDegree(screenDegree);
        btnSettings.setDegree(screenDegree);
        btnSwitchCamera.setDegree(screenDegree);
        btnFlash.setDegree(screenDegree);
    }

    /**
     * Index 0 puts the preview underneath every other control in layRoot.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);

        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // A single finger that moves at most 200 px on both axes between down and up counts as a
        // tap and starts focus. Two-finger moves zoom. Without an open camera the event is not
        // consumed.
        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {
            private int CLICK_ACTION_THRESHHOLD = 200;
            private float startX;
            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mCamera == null || mCamera.mCameraInstance == null) {
                    return false;
                }
                if (event.getPointerCount() == 1 && canFocus) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            startX = event.getX();
                            startY = event.getY();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            float endX = event.getX();
                            float endY = event.getY();
                            if (isAClick(startX, endX, startY, endY)) {
                                autoFocus(event);
                            }
                            mGPUImageView.performClick();
                            break;
                        }
                        default:
                            break;
                    }
                }
                // canFocus is set true again at every lift of the finger.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    canFocus = true;
                }
                Camera.Parameters params;
                // getParameters throws once the camera is released, and then the touch is consumed
                // without zooming.
                try {
                    params = mCamera.mCameraInstance.getParameters();
                } catch (RuntimeException e) {
                    return true;
                }
                int action = event.getAction();

                // handle multi-touch events
                if (event.getPointerCount() > 1 && action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
                    handleZoom(event, params);
                }
                return true;
            }

            // Example: down at (100, 100) and up at (250, 310) differ by 150 and 210, and 210 >
            // 200 makes it a drag, not a tap.
            private boolean isAClick(float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                if (differenceX > CLICK_ACTION_THRESHHOLD || differenceY > CLICK_ACTION_THRESHHOLD) {
                    return false;
                }
                return true;
            }

            // A 5 px dead band around the last spacing keeps finger jitter from zooming. Each move
            // past it changes zoom by one step, kept within 0 to maxZoom. Example: mDist 100 and
            // newDist 107 raise zoom by 1 and set mDist to 107.
            private void handleZoom(MotionEvent event, Camera.Parameters params) {
                int maxZoom = params.getMaxZoom();
                int zoom = params.getZoom();
                float newDist = getFingerSpacing(event);
                if (newDist > mDist + 5) {
                    //zoom in
                    if (zoom < maxZoom)
                        zoom++;
                    mDist = newDist;
                    params.setZoom(zoom);
                    mCamera.mCameraInstance.setParameters(params);
                } else if (newDist < mDist - 5) {
                    //zoom out
                    if (zoom > 0)
                        zoom--;
                    mDist = newDist;
                    params.setZoom(zoom);
                    mCamera.mCameraInstance.setParameters(params);
                }
            }

            // Straight-line distance between the first two pointers.
            private float getFingerSpacing(MotionEvent event) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }
        });
    }

    /**
     * Centres the focus ring on the touch point and switches the camera to FOCUS_MODE_AUTO, which
     * autoFocus relies on. It then restarts the preview and requests focus. If any of that throws,
     * the ring shows failure and hides after one second.
     */
    void autoFocus(MotionEvent event) {
        if (mCamera == null || mCamera.mCameraInstance == null) return;

        focusHandler.removeCallbacks(focusRunnable);
        imgFocus.setX(event.getX() - imgFocus.getWidth() / 2);
        imgFocus.setY(event.getY() - imgFocus.getHeight() / 2);
        imgFocus.setImageResource(R.drawable.focus);
        imgFocus.setVisibility(View.VISIBLE);

        Camera camera = mCamera.mCameraInstance;
        camera.cancelAutoFocus();
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.getFocusMode().contentEquals(
                Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        try {
            camera.cancelAutoFocus();
            camera.setParameters(parameters);
            camera.startPreview();
            camera.autoFocus(new MainActivityTapFocusCallback(this));
        } catch (Exception e) {
            Log.e("Exception", e.getLocalizedMessage());
            imgFocus.setImageResource(R.drawable.focus_failed);
            focusHandler.postDelayed(focusRunnable, 1000);
        }
    }

    /**
     * After a tap focus, changeToVideo or changeToPhoto puts back the continuous focus mode of the
     * current mode, then the ring shows the result for one second.
     */
    static void onTapFocus(MainActivity mainActivity, boolean success, Camera camera) {
        if (mainActivity.layChangeCameraType.isSelected()) {
            mainActivity.changeToVideo();
        } else {
            mainActivity.changeToPhoto();
        }
        if (success) {
            mainActivity.imgFocus.setImageResource(R.drawable.focus_succeed);
        } else {
            mainActivity.imgFocus.setImageResource(R.drawable.focus_failed);
        }
        mainActivity.focusHandler.postDelayed(mainActivity.focusRunnable, 1000);
    }

    /**
     * The square side is getMaxNumFocusAreas times coefficient, clamped so the square stays on
     * screen. Example: 2 areas × 100 gives 200, and a tap at (50, 50) gives left = clamp(-50, 0,
     * screenWidth - 200) = 0.
     */
    private Rect calculateTapArea(float x, float y, float coefficient) {
        int areaSize = Float.valueOf(mCamera.mCameraInstance.getParameters().getMaxNumFocusAreas() * coefficient).intValue();
        int left = clamp((int) x - areaSize / 2, 0, screenWidth
                - areaSize);
        int top = clamp((int) y - areaSize / 2, 0, screenHeight
                - areaSize);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * The upper bound is checked first, so x above max returns max even if max is below min.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Colour mode chain: exposure, then saturation, then the movie writer. The writer is last, so
     * recorded video carries both adjustments. With setProgress true the current slider positions
     * are pushed into the new filters; with false the sliders are reset to 50 and 0.
     */
    private void setFilter(boolean setProgress) {
        layColor.setVisibility(View.VISIBLE);
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(exposureFilter = new GPUImageExposureFilter(0f));
        filters.add(saturationFilter = new GPUImageSaturationFilter(1.0f));
        mMovieWriter = new GPUImageMovieWriter();
        filters.add(mMovieWriter);

        mFilterAdjusterColor = new GPUImageFilterTools.FilterAdjuster(saturationFilter);
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);

        mFilter = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(mFilter);
        if (setProgress) {
            onProgressChanged(seekBarColor, seekBarColor.getProgress(), false);
            onProgressChanged(seekBarExposure, seekBarExposure.getProgress(), false);
        } else {
            seekBarColor.setProgress(50);
            seekBarExposure.setProgress(0);
        }
    }

    /**
     * Green mode chain: green monochrome, exposure, gamma, then the writer. The colour slider
     * panel is hidden because this chain has no saturation filter; only the exposure adjuster is
     * rebuilt.
     */
    private void setGreenFilter(boolean setProgress) {
        layColor.setVisibility(View.GONE);
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(new GPUImageMonochromeFilter(1f, new float[]{0.0f, 1f, 0f, 1f}));
        filters.add(exposureFilter = new GPUImageExposureFilter(0f));
        filters.add(new GPUImageGammaFilter(1f));
        mMovieWriter = new GPUImageMovieWriter();
        filters.add(mMovieWriter);

        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);

        mFilter = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(mFilter);
        if (setProgress) {
            onProgressChanged(seekBarColor, seekBarColor.getProgress(), false);
            onProgressChanged(seekBarExposure, seekBarExposure.getProgress(), false);
        } else {
            seekBarColor.setProgress(50);
            seekBarExposure.setProgress(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The torch is turned off while the camera is still open, since turnOffFlash needs the
        // instance.
        turnOffFlash();
        // Pausing ends a recording as the record button does, so the video is kept and the
        // controls come back.
        if (mIsRecording) {
            record();
        }
        stopTimer();
        // The camera is released before the view is paused and removed; onResume rebuilds both in
        // the reverse order.
        mCamera.onPause();
        if (mGPUImageView != null) {
            mGPUImageView.onPause();
        }
        layRoot.removeView(mGPUImageView);
        // Stops orientation updates while the screen is not visible.
        myOrientationEventListener.disable();
    }

    /**
     * Without camera permission the activity hands over to PermissionsActivity and finishes.
     * Otherwise the preview view must exist before the camera opens, because setUpCamera passes
     * the camera to it, and the filter is chosen after both.
     */
    @Override
    protected void onResume() {
        super.onResume();
        imgFocus.setVisibility(View.GONE);
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            Intent intent = new Intent(MainActivity.this, PermissionsActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        initGpuImageView();
        mCamera.onResume();
        if (btnGreen.isSelected()) {
            setGreenFilter(true);
        } else {
            setFilter(true);
        }
        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }
        // Reloads the stored media paths so the thumbnail shows the newest photo, including ones
        // taken elsewhere in the app.
        FileManager.getInstance().initPhotosPaths();
        displayImage(false);
    }

    /**
     * Shows the latest photo in the gallery button when one exists. With animated true, the
     * overlay fades in over 200 ms and then snaps back to transparent as a shutter flash.
     */
    private void displayImage(boolean animated) {
        String lastPhotoUri = FileManager.getInstance().getLastPhotoUri();
        if (lastPhotoUri != null) {
            ImageLoader.getInstance().displayImage(lastPhotoUri, imgGallery);
        }
        if (animated) {
            viewAnim.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewAnim.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnColorCamera:
                btnColorCamera.setSelected(true);
                btnGreen.setSelected(false);
                // Switching mode keeps the slider positions (setProgress true).
                setFilter(true);
                break;
            case R.id.btnGreen:
                btnColorCamera.setSelected(false);
                btnGreen.setSelected(true);
                setGreenFilter(true);
                break;
            case R.id.btnSwitchCamera:
                // The torch is turned off while the old camera is still open, so isFlashOn and the
                // label stay in step with the newly opened camera.
                if (isFlashOn) {
                    turnOffFlash();
                }
                mCamera.switchCamera();
                break;
            case R.id.btnFlash:
            case R.id.txtFlash:
                if (!hasFlash) {
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isFlashOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }
                break;
            case R.id.btnRefresh:
                // Reopens the current camera and rebuilds the filter chain with sliders reset to
                // their defaults.
                mCamera.refreshCamera();
                seekBarColor.setProgress(50);
                seekBarExposure.setProgress(0);
                if (btnGreen.isSelected()) {
                    setGreenFilter(false);
                } else {
                    setFilter(false);
                }
                break;
            case R.id.btnCapture:
                capture();
                break;
            case R.id.btnRecord:
                record();
                break;
            case R.id.layChangeCameraType:
                // A selected toggle means video mode; each tap flips it and applies the matching
                // camera focus mode.
                layChangeCameraType.setSelected(!layChangeCameraType.isSelected());
                if (layChangeCameraType.isSelected()) {
                    changeToVideo();
                } else {
                    changeToPhoto();
                }
                break;
            case R.id.imgGallery:
                Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Sets torch mode so the light stays on for preview and video. It does nothing when the light
     * is already on or no camera is open, and any failure is only printed.
     */
    private void turnOnFlash() {
        try {
            if (!isFlashOn) {
                if (mCamera.mCameraInstance == null) {
                    return;
                }
                Camera.Parameters params;
                try {
                    params = mCamera.mCameraInstance.getParameters();
                } catch (RuntimeException e) {
                    return;
                }
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.mCameraInstance.setParameters(params);
                isFlashOn = true;
                toggleButtonImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of turnOnFlash; when getParameters fails, isFlashOn stays true.
     */
    private void turnOffFlash() {
        if (isFlashOn) {
            if (mCamera.mCameraInstance == null) {
                return;
            }
            Camera.Parameters params;
            try {
                params = mCamera.mCameraInstance.getParameters();
            } catch (RuntimeException e) {
                return;
            }
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.mCameraInstance.setParameters(params);
            isFlashOn = false;
            toggleButtonImage();
        }
    }

    private void toggleButtonImage() {
        if (isFlashOn) {
            // "ON " carries a trailing space, giving three characters like "OFF".
            txtFlash.setText("ON ");
            txtFlash.setTextColor(Color.YELLOW);
        } else {
            txtFlash.setText("OFF");
            txtFlash.setTextColor(Color.WHITE);
        }
    }

    /**
     * Cancels any earlier tick task, then ticks first after one second and each second after that.
     */
    void startTimer() {
        txtDuration.setVisibility(View.VISIBLE);
        if (tTask != null) {
            tTask.cancel();
        }
        tTask = new DurationTimerTask(this);
        timer.schedule(tTask, 1000, 1000);
    }

    /**
     * Does nothing without a running task, so duration is only reset when a task exists.
     */
    void stopTimer() {
        if (tTask == null) return;
        duration = 0;
        txtDuration.setVisibility(View.GONE);
        imgAnim.setVisibility(View.GONE);
        tTask.cancel();
        tTask = null;
    }

    /**
     * Needs storage permission first; when missing, it is requested and the capture is retried
     * from onRequestPermissionsResult. A closed camera is reopened once here. In
     * continuous-picture focus the shot is taken at once; otherwise it waits for an autofocus
     * pass. If autoFocus throws, it shoots anyway.
     */
    private void capture() {
        if (!checkPermissionsForCapture()) return;
        if (mCamera.mCameraInstance == null) {
            mCamera.mCameraInstance = mCamera.getCameraInstance(mCamera.mCurrentCameraId);
        }
        if (mCamera.mCameraInstance == null) return;
        if (mCamera.mCameraInstance.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            takePicture();
        } else {
            try {
                mCamera.mCameraInstance.autoFocus(new MainActivityCaptureFocusCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
                takePicture();
            }
        }
    }

    /**
     * The picture is taken whether or not focus succeeded.
     */
    static void onCaptureFocus(MainActivity mainActivity, boolean success, Camera camera) {
        mainActivity.takePicture();
    }

    /**
     * Toggles recording. Stopping finishes the file, records it with FileManager and the
     * MediaStore, and restores the controls. Starting picks a new file, starts the writer at
     * screen size and current angle, and disables the controls that rebuild the filter group or
     * camera. A rebuild would replace mMovieWriter, and the stop call would then reach a writer
     * that never started.
     */
    private void record() {
        if (!checkPermissionsForRecord()) return;
        File mediaFile;
        if (mIsRecording) {
            mIsRecording = false;
            mMovieWriter.stopRecording();
            FileManager.getInstance().addVideo(recordFile);
            // MainActivityRecordRunnable is posted one second after the recording stops.
            new Handler().postDelayed(new MainActivityRecordRunnable(this), 1000);
            displayImage(true);
            stopTimer();

            btnRefresh.setVisibility(View.VISIBLE);
            imgGallery.setEnabled(true);
            btnColorCamera.setEnabled(true);
            btnGreen.setEnabled(true);
            layChangeCameraType.setEnabled(true);
            btnSwitchCamera.setEnabled(true);
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
                values.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                // The bucket id is the hash of the lower-cased full path and the bucket name is
                // the lower-cased file name. "_data" gives the provider the absolute file path.
                values.put(MediaStore.Video.Media.BUCKET_ID, recordFile.toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, recordFile.getName().toLowerCase(Locale.US));
                values.put("_data", recordFile.getAbsolutePath());
                ContentResolver cr = getContentResolver();
                cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null file means the folder could not be created; recording does not start and a
            // toast is shown.
            mediaFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
            recordFile = mediaFile;
            if (recordFile == null) {
                Toast.makeText(MainActivity.this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            mIsRecording = true;
            mMovieWriter.startRecording(recordFile.getAbsolutePath(), screenWidth, screenHeight, screenDegree);
            btnRefresh.setVisibility(View.GONE);
            imgGallery.setEnabled(false);
            btnColorCamera.setEnabled(false);
            btnGreen.setEnabled(false);
            layChangeCameraType.setEnabled(false);
            btnSwitchCamera.setEnabled(false);
            startTimer();
        }
    }

    /**
     * Redraws the gallery thumbnail without the flash animation.
     */
    static void refreshThumbnail(MainActivity mainActivity) {
        mainActivity.displayImage(false);
    }

    /**
     * Saves the filtered frame into the app folder as <millis>.jpg, rotated by screenDegree. Once
     * saved it is added to FileManager, the thumbnail flashes, and a MediaStore row is inserted;
     * insert failures are ignored.
     */
    private void takePicture() {
        mGPUImageView.saveToPictures(getString(R.string.folder_name), System.currentTimeMillis() + ".jpg", screenDegree,
                new GPUImageView.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(final File file) {
                        FileManager.getInstance().addPhoto(file);
                        displayImage(true);
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                        values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        values.put(MediaStore.Images.Media.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
                        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
                        values.put("_data", file.getAbsolutePath());
                        try {
                            ContentResolver cr = getContentResolver();
                            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Slides the mode indicator to the right end of its track and switches the camera to
     * continuous-video focus.
     */
    private void changeToVideo() {
        btnCapture.setVisibility(View.INVISIBLE);
        btnRecord.setVisibility(View.VISIBLE);
        mCamera.changeToVideo();
        imgPV.animate().x(bgPV.getWidth() - imgPV.getWidth()).setDuration(300).start();
    }

    /**
     * Slides the indicator back to the left and restores continuous-picture focus.
     */
    private void changeToPhoto() {
        btnCapture.setVisibility(View.VISIBLE);
        btnRecord.setVisibility(View.INVISIBLE);
        mCamera.changeToPhoto();
        imgPV.animate().x(0).setDuration(300).start();
    }

    /**
     * Set when recording starts and read when it stops, so it must not change in between.
     */
    File recordFile;

    /**
     * Create a File for saving an image or video
     */
    private File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // When the folder cannot be created, null is returned and the caller must check for
            // it.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The file name has one-second resolution from the local clock, for example VID_ +
        // yyyyMMdd_HHmmss + .mp4.
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_" + timeStamp + ".mp4");
        } else {
            // Any type other than image or video yields null.
            return null;
        }

        return mediaFile;
    }

    /**
     * Routes by bar id: the exposure bar goes to mFilterAdjuster and any other bar to
     * mFilterAdjusterColor. The null checks cover calls made before the first filter group exists.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seekBarExposure) {
            if (mFilterAdjuster != null) mFilterAdjuster.adjust(progress);
        } else {
            if (mFilterAdjusterColor != null) mFilterAdjusterColor.adjust(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Receives the local SHOW_AD broadcast that onCreate registers.
     */
    BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInterstitial();
        }
    };

    /**
     * Holds the open Camera and the index of the camera in use. Opening, switching and refreshing
     * all release first and then go through setUpCamera.
     */
    private class CameraLoader {
        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        void onPause() {
            releaseCamera();
        }

        void switchCamera() {
            releaseCamera();
            // Cycles through the camera indices: with two cameras, 0 goes to 1 and back to 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        void refreshCamera() {
            releaseCamera();
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Opens the camera and prefers continuous-picture focus when it is supported, ignoring a
         * rejected setParameters. It then hands the camera to GPUImage with the display rotation,
         * mirroring front cameras horizontally.
         */
        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            // A camera that fails to open leaves mCameraInstance null, and the preview is not set
            // up.
            if (mCameraInstance == null) return;
            Camera.Parameters parameters;
            try {
                parameters = mCameraInstance.getParameters();
            } catch (RuntimeException e) {
                return;
            }
            // set focus mode
            parameters.get("iso-values");
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            try {
                mCameraInstance.setParameters(parameters);
            } catch (Exception ignored) {
            }
            int orientation = mCameraHelper.getCameraDisplayOrientation(MainActivity.this, mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImageView.getGPUImage().setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
        }

        /**
         * Returns null instead of throwing when the camera cannot be opened, for example while
         * another app holds it.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        void releaseCamera() {
            if (mCameraInstance != null) {
                // The preview callback is cleared before release, and the field is then set to
                // null so every null check sees a closed camera.
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }

        /**
         * Uses continuous-video focus when supported and clears the focus areas on cameras that
         * allow them; a rejected setParameters is ignored.
         */
        void changeToVideo() {
            if (mCameraInstance == null) return;
            Camera.Parameters parameters;
            try {
                parameters = mCameraInstance.getParameters();
            } catch (RuntimeException e) {
                return;
            }
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(null);
            }
            try {
                mCameraInstance.setParameters(parameters);
            } catch (Exception ignored) {
            }
        }

        void changeToPhoto() {
            if (mCameraInstance == null) return;
            Camera.Parameters parameters;
            try {
                parameters = mCameraInstance.getParameters();
            } catch (RuntimeException e) {
                return;
            }
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(null);
            }
            try {
                mCameraInstance.setParameters(parameters);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Request code 100 is matched in onRequestPermissionsResult, which retries capture once the
     * permission is granted.
     */
    private boolean checkPermissionsForCapture() {
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return false;
        }
        return true;
    }

    /**
     * Attaches InterstitialAdListener, which reloads after a close or a failed load, before the
     * first load starts.
     */
    private void initAdMob() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        mInterstitialAd.setAdListener(new InterstitialAdListener(this));

        loadAds();
    }

    private void showInterstitial() {
        // No ad is shown while recording or once ads are removed. Otherwise it shows only when
        // some activity is visible, an ad is loaded and more than AdInterval has passed. Failing
        // that, it starts a load while visible.
        if (mIsRecording) return;
        if (AppManager.getInstance().isAdsRemoved || AppManager.getInstance().isAdsRemovedWithRewardedVideo()) return;
        if (NVApplication.isAnyActivityVisible() && mInterstitialAd != null && mInterstitialAd.isLoaded() && System.currentTimeMillis() - lastAdShown > AdInterval) {
            // The time is stamped before show, so the next interval counts from this display.
            lastAdShown = System.currentTimeMillis();
            mInterstitialAd.show();
            return;
        }
        if (NVApplication.isAnyActivityVisible()) {
            loadAds();
        }
    }

    /**
     * Starts a load only when no load is running, no ad is waiting and ads are not removed, so
     * only one load is in flight at a time.
     */
    final void loadAds() {
        if (mInterstitialAd == null) return;
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded() &&
                !AppManager.getInstance().isAdsRemoved && !AppManager.getInstance().isAdsRemovedWithRewardedVideo()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Video needs both storage and microphone permission. Request code 200 routes the result back
     * to record().
     */
    private boolean checkPermissionsForRecord() {
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int recordAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (writePermission != PackageManager.PERMISSION_GRANTED || recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 200);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The remove-ads purchase answers here; any other result goes on as usual.
        if (!AppManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * granted is true only when every result is granted, so an empty result array also counts as
     * granted. A grant retries the action after one second if the preview view exists; a denial
     * shows the info panel with the matching message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean granted = true;
        for (int res : grantResults) {
            if (res != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        switch (requestCode) {
            case 100:
                if (granted) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) {
                                capture();
                            }
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.capture_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
            case 200:
                if (granted) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) {
                                record();
                            }
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.record_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Hides the info panel and opens this app's system details page, where permissions can be
     * granted.
     */
    public void btnTurnOn_Click(View view) {
        layInfo.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Back first closes a visible info panel and only otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
