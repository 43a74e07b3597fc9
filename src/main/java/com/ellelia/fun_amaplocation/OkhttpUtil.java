/*
 * Posts a JSON string asynchronously to a url and headers kept in one shared instance. Callers set
 * the url, and the headers if any, before posting, and the outcome of each post only goes to the
 * log.
 */
package com.ellelia.fun_amaplocation;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上报定位信息：把JSON异步POST到start设置的url
 */
public class OkhttpUtil {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static OkhttpUtil instance;

    /**
     * One client serves every post, so connections and threads are shared between them.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Empty until setUrl is called; a post before that fails in Request.Builder, which rejects the
     * empty url.
     */
    private String url = "";
    private Map<String, String> headers = new HashMap<>();

    public static synchronized OkhttpUtil getInstance() {
        if (null == instance) {
            instance = new OkhttpUtil();
        }
        return instance;
    }

    public OkhttpUtil setUrl(String url) {
        this.url = url;
        return this;
    }

    public void setHeaders(Map<String, String> headers) {
        // Keeps the given map itself, replacing the previous headers rather than merging with
        // them.
        this.headers = headers;
    }

    /**
     * 异步POST，失败只记录日志
     */
    public void asycPost(String json) {
        Request request = new Request.Builder()
                .url(url)
                .headers(Headers.of(headers))
                .post(RequestBody.create(JSON_TYPE, json))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("==FUN定位==", "上报失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.i("==FUN定位==", "上报结果：" + response.code());
                // Closing releases the connection; the response body is never read.
                response.close();
            }
        });
    }
}
