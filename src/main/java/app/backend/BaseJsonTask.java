/*
 * Base for JSON network tasks run through AsyncTask. The constructor keeps the target url, the
 * result callback and, when results must reach the UI thread, a Handler on the main looper.
 * Subclasses build each OkHttp call from buildRequest and buildClient, and they decide how to
 * deliver results.
 */
package app.backend;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Request;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class BaseJsonTask extends AsyncTask<JSONObject, Integer, Void> {

    static {
        MediaType.parse("application/json; charset=utf-8");
    }

    public static final Headers WEB_KEY_HEADERS = new Headers.Builder().set("X-WL-Web-Key", "TEST-123").build();

    protected Handler handler;
    /**
     * Subclasses must check this before using handler, because handler is non-null only when this
     * is true.
     */
    protected final boolean callOnMainThread;

    public String url;
    protected final ResultCallback<JSONObject> callback;

    public BaseJsonTask(String url, ResultCallback<JSONObject> callback, boolean callOnMainThread) {
        this.url = url;
        this.callback = callback;
        if(callOnMainThread) {
            handler = new Handler(Looper.getMainLooper());
        }
        this.callOnMainThread = callOnMainThread;
    }


    /**
     * No method or body is set, so OkHttp sends a GET that carries the shared key header.
     */
    protected Request buildRequest(String url) {
        return new Request.Builder()
                .headers(WEB_KEY_HEADERS)
                .url(url)
                .build();
    }

    protected OkHttpClient buildClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }


}
