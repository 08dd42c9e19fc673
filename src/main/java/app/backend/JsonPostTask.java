package app.backend;

import android.util.Log;

import fa.b0_2;
import fa.d0_2;
import fa.e_2;
import fa.f_2;
import fa.z_2;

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

        b0_2 request = buildRequest(url);
        z_2 client = buildClient();
        client.P(request).L(new f_2() {
            @Override
            public void a(e_2 call, d0_2 response) {
                try {
                    // A response body that is not a JSON object is only printed, and neither
                    // callback method runs.
                    final JSONObject json = new JSONObject(response.a().i());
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
                    e.printStackTrace();
                }
            }

            @Override
            public void b(e_2 call, final IOException e) {
                Log.d(TAG, e.getMessage());
                e.printStackTrace();
                if (callOnMainThread) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // For I/O failures the code argument is always an empty string.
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
    protected Void doInBackground(JSONObject... obj) {
        sendRequest(url);
        return null;
    }

}
