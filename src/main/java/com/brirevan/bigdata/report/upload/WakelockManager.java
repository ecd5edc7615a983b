/*
 * Manages two partial wake locks, a default one and one for uploads. Each is created on first use
 * and is not reference counted, so one release frees it however many acquires came before. Each
 * acquire renews a ten-minute timeout. For the upload lock it also records when the current hold
 * began and adds each finished hold to a running total. Every method synchronizes on the class, so
 * the static fields are read and changed under one lock.
 */
package com.brirevan.bigdata.report.upload;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

/**
 * 上报时持有的唤醒锁
 */
public class WakelockManager {
    /**
     * 10*60*1000 = 600000 ms. The system drops a lock once it has been held this long after an
     * acquire.
     */
    private static final long MAX_HELD_TIME = 10 * 60 * 1000L;
    private static PowerManager.WakeLock defaultLock;
    private static PowerManager.WakeLock uploadLock;
    private static long uploadAcquireTime;
    private static long uploadAllHeldTime;

    private static PowerManager.WakeLock newWakeLock(Context context, String tag) {
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        lock.setReferenceCounted(false);
        return lock;
    }

    public static synchronized void acquireDefault(Context context) {
        if (defaultLock == null) {
            defaultLock = newWakeLock(context, "bigdata:default");
        }
        defaultLock.acquire(MAX_HELD_TIME);
    }

    public static synchronized void releaseDefault() {
        if (defaultLock != null && defaultLock.isHeld()) {
            defaultLock.release();
        }
    }

    public static synchronized void acquireForUpload(Context context) {
        if (uploadLock == null) {
            uploadLock = newWakeLock(context, "bigdata:upload");
        }
        // Only a new hold resets the start time, so acquiring again during a hold keeps measuring
        // from the first acquire.
        if (!uploadLock.isHeld()) {
            uploadAcquireTime = SystemClock.elapsedRealtime();
        }
        uploadLock.acquire(MAX_HELD_TIME);
    }

    public static synchronized void releaseForUpload() {
        if (isUploadWakeHeld()) {
            // Adds this hold to the total before releasing, because the held time reads as 0 once
            // the lock is free.
            uploadAllHeldTime += getUploadWakelockHeldTime();
            uploadLock.release();
        }
    }

    public static synchronized boolean isUploadWakeHeld() {
        return uploadLock != null && uploadLock.isHeld();
    }

    /**
     * @return 本次持有上报锁的时长
     */
    public static synchronized long getUploadWakelockHeldTime() {
        return isUploadWakeHeld() ? SystemClock.elapsedRealtime() - uploadAcquireTime : 0;
    }

    /**
     * @return 累计持有上报锁的时长
     */
    public static synchronized long getUploadAllHeldTime() {
        // Adds the finished holds to the one in progress, so 30 s before and 5 s now give 35 s.
        return uploadAllHeldTime + getUploadWakelockHeldTime();
    }
}
