/*
 * Uploads behaviour records. startReport checks the network and storage against the current
 * ReportConfig, writes the records as JSON to a temporary cache file, uploads it through
 * UploadExecutor and wraps the outcome in a ReportResponse. A failed check returns an error with
 * zero time before any file is made; otherwise the time is measured from the start of the call.
 * Deletion of the temporary file is attempted on every path once it is named, and only a
 * successful response is handed back open, for the caller to read and close.
 */
package com.brirevan.bigdata.report.upload.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.brirevan.bigdata.common.utils.LogUtils;
import com.brirevan.bigdata.report.config.ConfigAgent;
import com.brirevan.bigdata.report.config.ReportConfig;
import com.brirevan.bigdata.report.db.DbRecord;
import com.brirevan.bigdata.report.upload.UploadExecutor;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import okhttp3.Response;

/**
 * 把待上报的记录写成json文件上传到上报地址
 */
public class ReportTask {
    private static final String TAG = "ReportTask";
    /**
     * 15 seconds to connect and 30 seconds to read, given in milliseconds.
     */
    private static final long CONNECT_TIMEOUT = 15 * 1000L;
    private static final long READ_TIMEOUT = 30 * 1000L;
    private final Context context;

    public ReportTask(Context context) {
        this.context = context;
    }

    /**
     * @return 不能上报的原因，可以上报时为null
     */
    private String checkEnvironment(ReportConfig config) {
        // The reasons are checked in order, and the first one that applies is returned: no
        // connection, then Wi-Fi only, then 2G, then storage.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "network is not connected";
        }
        // Only mobile networks get the further checks; on Wi-Fi neither the Wi-Fi-only rule nor
        // the 2G rule applies.
        if (info.getType() != ConnectivityManager.TYPE_WIFI) {
            if (config.isOnlyWifi) {
                return "only report in wifi";
            }
            int subtype = info.getSubtype();
            // GPRS, EDGE, CDMA, 1xRTT and iDEN subtypes count as 2G; any other mobile subtype, LTE
            // for example, passes.
            boolean is2G = subtype == TelephonyManager.NETWORK_TYPE_GPRS || subtype == TelephonyManager.NETWORK_TYPE_EDGE
                    || subtype == TelephonyManager.NETWORK_TYPE_CDMA || subtype == TelephonyManager.NETWORK_TYPE_1xRTT
                    || subtype == TelephonyManager.NETWORK_TYPE_IDEN;
            if (is2G && !config.isAllowMobile2G) {
                return "do not report in 2G";
            }
        }
        // Compares the usable space of the cache directory, where the JSON file is written, with
        // the configured minimum.
        if (context.getCacheDir().getUsableSpace() < config.minStoreAvailableSize) {
            return "available storage is less than " + config.minStoreAvailableSize;
        }
        return null;
    }

    public ReportResponse startReport(List<DbRecord> records) {
        // elapsedRealtime is monotonic, so a change to the wall clock during the upload does not
        // distort the measured time.
        long start = SystemClock.elapsedRealtime();
        ReportConfig config = ConfigAgent.getReportConfig();
        String error = checkEnvironment(config);
        if (error != null) {
            return new ReportResponse(null, error, 0);
        }
        // The current time in the name keeps files from successive reports apart.
        File file = new File(context.getCacheDir(), "bigdata_" + System.currentTimeMillis() + ".json");
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                new Gson().toJson(records, writer);
            } finally {
                // Closing the writer before the upload flushes it, so the uploaded file holds the
                // complete JSON.
                writer.close();
            }
            Response response = new UploadExecutor.UploadPolicyBuilder()
                    .setUrl(config.netEnvironment)
                    .setConnectTimeout(CONNECT_TIMEOUT)
                    .setReadTimeout(READ_TIMEOUT)
                    .build()
                    .uploadFile(file);
            if (!response.isSuccessful()) {
                // An unsuccessful response is closed here to release its connection, and only its
                // HTTP code is reported; for example a 500 reply gives the error "http 500".
                response.close();
                return new ReportResponse(null, "http " + response.code(), SystemClock.elapsedRealtime() - start);
            }
            return new ReportResponse(response, null, SystemClock.elapsedRealtime() - start);
        } catch (IOException e) {
            LogUtils.e(TAG, "upload failed:" + e);
            // I/O failures while writing or uploading are returned as an error string instead of
            // being thrown.
            return new ReportResponse(null, e.toString(), SystemClock.elapsedRealtime() - start);
        } finally {
            // Runs on success and on failure after the upload has returned, so the cache file is
            // removed whether or not the upload worked.
            file.delete();
        }
    }

    /**
     * Result of one report. Success depends only on having a non-null response, and error is set
     * only on failure. The caller must close a successful response.
     */
    public static class ReportResponse {
        private final Response response;
        private final String error;
        private final long time;

        ReportResponse(Response response, String error, long time) {
            this.response = response;
            this.error = error;
            this.time = time;
        }

        public boolean isSuccessful() {
            return response != null;
        }

        public String getError() {
            return error;
        }

        public Response getResponse() {
            return response;
        }

        /**
         * @return 上报耗时
         */
        public long getTime() {
            // Milliseconds from the start of startReport; zero when the environment check failed.
            return time;
        }
    }
}
