/*
 * Runs one HTTP request through OkHttp's own async queue and hands the body, parsed as a JSON
 * object, to the ResultCallback. Delivery happens either on OkHttp's callback thread or posted to
 * the main thread. doInBackground only enqueues the call and returns at once, so the end of the
 * AsyncTask says nothing about the response.
 */
package app.backend;

import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostTask extends BaseJsonTask {
    private static final String TAG = JsonPostTask.class.getName();

    public JsonPostTask(String url, ResultCallback<JSONObject> callback, boolean callOnMainThread) {
        super(url, callback, callOnMainThread);
    }

    /**
     * Enqueues a request for the given url and hands the parsed JSON or the error message to the callback.
     */
    public void sendRequest(String url) {

        Request request = buildRequest(url);
        // A fresh client, with its five-minute timeouts, is built for every request.
        OkHttpClient client = buildClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A response body that is not a JSON object is reported as a failure.
                    final JSONObject json = new JSONObject(response.body().string());
                    if (callOnMainThread) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(json);
                            }
                        });
                    } else {
                        callback.onSuccess(json);
                    }
                } catch (JSONException e) {
                    // Parse errors are wrapped and routed through onFailure so they share its
                    // logging and thread handling.
                    onFailure(call, new IOException(e.getMessage(), e));
                }
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d(TAG, e.getMessage());
                e.printStackTrace();
                if (callOnMainThread) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The code argument is always empty here; only the exception message
                            // is passed on.
                            callback.onError(e.getMessage(), "");
                        }
                    });
                } else {
                    callback.onError(e.getMessage(), "");
                }
            }
        });
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
        // The params are ignored; the url given to the constructor is used.
        sendRequest(url);
        return null;
    }

}
