/*
 * Sends a single file as a multipart form POST with OkHttp, either blocking and returning the
 * response, or asynchronously through a callback. Settings come from UploadPolicyBuilder, which
 * starts with the official address and unset timeouts; build copies the URL and timeouts into the
 * executor, so later builder changes do not affect an executor already built.
 */
package com.brirevan.bigdata.report.upload;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 描述：上传文件
 */

public class UploadExecutor {

    public static final String TEST_UPLOAD_ADDRESS = "https://upload.example/v3/receiveFile";
    public static final String OFFICIAL_UPLOAD_ADDRESS = "https://upload.example/v3/receiveFile";
    private String url;
    private long connectTimeout;
    /**
     * Both timeouts are in milliseconds; 0, the builder default, means no timeout in OkHttp.
     */
    private long readTimeout;

    private UploadExecutor(UploadPolicyBuilder policyBuilder){
        this.url = policyBuilder.getUrl();
        this.connectTimeout = policyBuilder.getConnectTimeout();
        this.readTimeout = policyBuilder.getReadTimeout();
    }

    public Response uploadFile(File file) throws IOException {
        // A null file throws before any request is built.
        if(file == null){
            throw new IllegalArgumentException("file cannot be null!");
        }
        // The file's name is used as both the form field name and the part's file name.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(file.getName(), file.getName(), fileBody).build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // A new client is built per call so it carries this executor's timeouts; the caller owns
        // the returned Response and must close it.
        return new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build()
                .newCall(request)
                .execute();
    }

    /**
     * Builds the same request as the blocking variant but enqueues it; OkHttp runs the callback on
     * its own dispatcher thread, not the caller's.
     */
    public void uploadFile(File file, Callback uploadCallBack){
        if(file == null){
            throw new IllegalArgumentException("file cannot be null!");
        }
        if(uploadCallBack == null){
            throw new IllegalArgumentException("uploadCallBack cannot be null!");
        }
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(file.getName(), file.getName(), fileBody).build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build()
                .newCall(request)
                .enqueue(uploadCallBack);
    }


    public static class UploadPolicyBuilder{
        private long connectTimeout;
        private long readTimeout;
        private String url;
        /**
         * The URL stays at the official address unless setUrl replaces it; each setter returns the
         * builder so calls can be chained.
         */
        private String defUrl = OFFICIAL_UPLOAD_ADDRESS;

        public UploadPolicyBuilder(){
            this.url = defUrl;
        }
        public UploadPolicyBuilder setConnectTimeout(long connectTimeout){
            this.connectTimeout = connectTimeout;
            return this;
        }

        public UploadPolicyBuilder setReadTimeout(long readTimeout){
            this.readTimeout = readTimeout;
            return this;
        }

        public UploadPolicyBuilder setUrl(String url){
            this.url = url;
            return this;
        }

        public UploadExecutor build(){
            return new UploadExecutor(this);
        }

        public long getConnectTimeout() {
            return connectTimeout;
        }

        public long getReadTimeout() {
            return readTimeout;
        }

        public String getUrl() {
            return url;
        }
    }
}
