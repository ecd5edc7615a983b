// Stand-in for Aria 3.x (not served): downloads a URL to a file on a background thread (HttpURLConnection), and tells the registered proxies start, then complete or fail, on the main looper.
package com.arialyy.aria.core.download;

import android.os.Handler;
import android.os.Looper;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTarget {
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final String url;
    private String filePath;

    DownloadTarget(String url) {
        this.url = url;
    }

    public DownloadTarget setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public void start() {
        final DownloadTask task = new DownloadTask(new DownloadEntity(url, filePath));
        executor.execute(() -> {
            deliver(task, 0);
            boolean done;
            try {
                download();
                done = true;
            } catch (Exception e) {
                done = false;
            }
            // Listeners get only start, then complete or fail, and the failure's exception is
            // dropped; Aria also reports progress through onTaskRunning while the data arrives.
            deliver(task, done ? 1 : 2);
        });
    }

    private void download() throws IOException {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("cannot make " + parent);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) throw new IOException("HTTP " + connection.getResponseCode());
            File part = new File(filePath + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            if (!part.renameTo(file)) throw new IOException("cannot write " + file);
        } finally {
            connection.disconnect();
        }
    }

    /** event 0 = start, 1 = complete, 2 = fail. */
    private static void deliver(DownloadTask task, int event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AbsSchedulerListener<DownloadTask, ?> listener : Aria.registeredListeners()) {
                if (event == 0) listener.onTaskStart(task);
                else if (event == 1) listener.onTaskComplete(task);
                else listener.onTaskFail(task);
            }
        });
    }
}
