package com.brirevan.bigdata.report.upload;

import g.I;
import g.J;
import g.L;
import g.O;
import g.T;
import g.U;
import g.k;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 描述：上传文件
 */

public class UploadExecutor {

    public static final String TEST_UPLOAD_ADDRESS = "http://upload.example/v3/receiveFile";
    public static final String OFFICIAL_UPLOAD_ADDRESS = "http://upload.example/v3/receiveFile";
    private String url;
    private long connectTimeout;
    private long readTimeout;

    private UploadExecutor(UploadPolicyBuilder policyBuilder){
        this.url = policyBuilder.getUrl();
        this.connectTimeout = policyBuilder.getConnectTimeout();
        this.readTimeout = policyBuilder.getReadTimeout();
    }

    public U uploadFile(File file) throws IOException {
        if(file == null){
            throw new IllegalArgumentException("file cannot be null!");
        }
        T fileBody = T.create(I.b("application/octet-stream"), file);
        J requestBody = new J.a_2()
                .a(J.e)
                .a(file.getName(), file.getName(), fileBody).a();

        O request = new O.a_2()
                .b(url)
                .c(requestBody)
                .a();
        return new L.a_2()
                .a(connectTimeout, TimeUnit.MILLISECONDS)
                .c(readTimeout, TimeUnit.MILLISECONDS)
                .a()
                .a(request)
                .execute();
    }

    public void uploadFile(File file, k uploadCallBack){
        if(file == null){
            throw new IllegalArgumentException("file cannot be null!");
        }
        if(uploadCallBack == null){
            throw new IllegalArgumentException("uploadCallBack cannot be null!");
        }
        T fileBody = T.create(I.b("application/octet-stream"), file);
        J requestBody = new J.a_2()
                .a(J.e)
                .a(file.getName(), file.getName(), fileBody).a();

        O request = new O.a_2()
                .b(url)
                .c(requestBody)
                .a();
        new L.a_2()
                .a(connectTimeout, TimeUnit.MILLISECONDS)
                .c(readTimeout, TimeUnit.MILLISECONDS)
                .a()
                .a(request)
                .a(uploadCallBack);
    }


    public static class UploadPolicyBuilder{
        private long connectTimeout;
        private long readTimeout;
        private String url;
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
