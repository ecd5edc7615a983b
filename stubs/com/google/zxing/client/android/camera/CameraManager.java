// Stand-in for the ZxingLite capture module (not served): the camera, a device: it is open while the screen shows, its torch lights only then, and it gives no frames.
package com.google.zxing.client.android.camera;

import android.view.SurfaceHolder;

public class CameraManager {
    private boolean open;
    private boolean torch;

    public void openDriver(SurfaceHolder holder) {
        open = true;
    }

    public void closeDriver() {
        torch = false;
        open = false;
    }

    public void setTorch(boolean on) {
        torch = open && on;
    }
}
