package app.backend;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import fa.b0_2;
import fa.u_2;
import fa.x_2;
import fa.z_2;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class BaseJsonTask extends AsyncTask<JSONObject, Integer, Void> {

    static {
        x_2.f("application/json; charset=utf-8");
    }

    /**
     * Built once and attached to every request made by buildRequest.
     */
    public static final u_2 CLIENT = new u_2.a_2().h("X-WL-Web-Key", "TEST-123").e();

    protected Handler handler;
    protected final boolean callOnMainThread;

    public String url;
    protected final ResultCallback<JSONObject> callback;

    public BaseJsonTask(String url, ResultCallback<JSONObject> callback, boolean callOnMainThread) {
        this.url = url;
        this.callback = callback;
        // handler exists only when callOnMainThread is true, so check the flag before using it.
        if(callOnMainThread) {
            handler = new Handler(Looper.getMainLooper());
        }
        this.callOnMainThread = callOnMainThread;
    }


    protected b0_2 buildRequest(String url) {
        b0_2 request = new b0_2.a_2()
                .f(CLIENT)
                .l(url)
                .a();
        return request;
    }

    protected z_2 buildClient() {
        // A new client is built for every request, each with three 5-minute timeouts.
        return new z_2.a_2()
                .c(5, TimeUnit.MINUTES)
                .J(5, TimeUnit.MINUTES)
                .I(5, TimeUnit.MINUTES)
                .a();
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
