/*
 * Thin synchronous wrappers around one shared OkHttpClient, where each public method builds a
 * Request from a checked URL and runs it on the caller's thread. get, post and upload go through
 * execute(), which turns any non-2xx status into an IOException and returns the body as a string.
 * getResponse returns the Response without checking the status.
 */
package com.lantelor.toylite.net;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步的 http 请求 (OkHttp3)。调用者自己在工作线程里调用。
 * 非 2xx 的应答与网络错误一样抛出 IOException。
 */
public class OKHttpUtil {

    /**
     * One client for all calls, so its connection pool and thread resources are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public OKHttpUtil() {
    }

    /**
     * GET，返回应答内容
     */
    public static String get(String url) throws IOException {
        return execute(new Request.Builder().url(parse(url)).build());
    }

    /**
     * 表单 POST (application/x-www-form-urlencoded)
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return execute(new Request.Builder().url(parse(url)).post(builder.build()).build());
    }

    /**
     * multipart 上传文件 fileDir + fileName (字段名 "file")，params 作为普通字段一起提交
     */
    public static String upload(String url, Map<String, String> params, String fileDir, String fileName) throws IOException {
        File file = new File(fileDir, fileName);
        // 文件不存在时不发出请求
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        // MultipartBody.FORM gives multipart/form-data, which is what form file uploads expect.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        // The file part goes last, after the text fields, with the given file name and a generic
        // binary type.
        builder.addFormDataPart("file", fileName,
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return execute(new Request.Builder().url(parse(url)).post(builder.build()).build());
    }

    /**
     * GET，返回原始应答 (调用者读取 body 并负责关闭)
     */
    public static Response getResponse(String url) throws IOException {
        // Unlike the other methods, the status is not checked and the response is left open; the
        // caller must close it.
        return client.newCall(new Request.Builder().url(parse(url)).build()).execute();
    }

    private static String execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        try {
            // isSuccessful() holds for codes 200 to 299.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
            // string() reads the whole body into memory. The finally block closes the response
            // even when the status check throws.
            return response.body().string();
        } finally {
            response.close();
        }
    }

    private static HttpUrl parse(String url) throws IOException {
        // HttpUrl.parse returns null for malformed or non-http(s) URLs. That is turned into an
        // IOException so callers handle a single exception type.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("bad url: " + url);
        }
        return httpUrl;
    }
}
