// Stand-in for the ZxingLite capture module (not served): the base of the QR scan screens: opens the camera on the screen's SurfaceView while resumed; the camera gives no frames, so it never calls dealDecode itself; beep and vibrate on request.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

public abstract class BaseCaptureActivity extends Activity {
    private CameraManager cameraManager;
    private ToneGenerator beep;

    public abstract SurfaceView getSurfaceView();

    public abstract void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager();
        cameraManager.openDriver(getSurfaceView().getHolder());
    }

    @Override
    protected void onPause() {
        if (cameraManager != null) cameraManager.closeDriver();
        super.onPause();
    }

    /** Scans again after a result; the camera gives no frames, so there is no decoding to restart. */
    public void reScan() {
    }

    public void playBeepSoundAndVibrate(boolean playBeep, boolean vibrate) {
        if (playBeep) {
            if (beep == null) beep = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            beep.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(200);
        }
    }

    @Override
    protected void onDestroy() {
        if (beep != null) beep.release();
        super.onDestroy();
    }
}
