/*
 * Runs one HTTP call off the main thread and reports the body text through ResultCallback. useForm
 * picks between a form POST carrying the payload as its body and a GET with the payload appended
 * to the URL. doInBackground returns the body only for a successful status with non-empty text,
 * and null otherwise; onPostExecute passes that to deliverResult, which calls onSuccess or
 * onFailure.
 */
package app.model;

import android.content.Context;
import android.os.AsyncTask;

import app.adid.StringUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.concurrent.TimeUnit;

public class RequestTask extends AsyncTask<Object, Integer, String> {

    private final static MediaType FORM_MEDIA_TYPE = MediaType.parse(
            "application/x-www-form-urlencoded; charset=utf-8");

    private Context ctx;
    private ResultCallback listener;
    boolean useForm;

    public RequestTask(Context context, ResultCallback listener, boolean useForm) {
        this.ctx = context;
        this.listener = listener;
        this.useForm = useForm;
    }

    /**
     * Timeouts are in seconds and are read when doInBackground builds its client, so changes must
     * happen before execute().
     */
    int connectTimeout = 5;
    int readTimeout = 5;
    int writeTimeout = 5;


    @Override
    protected final String doInBackground(Object... params) {
        try {
            // Arguments are the URL first and the payload second, both strings.
            String urlString = (String) params[0];
            String dataStr = (String) params[1];

            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS).build();

            Request httpRequest = null;
            if (useForm) {

                RequestBody body = RequestBody.create(FORM_MEDIA_TYPE, dataStr);
                httpRequest = new Request.Builder()
                        .url(urlString)
                        .post(body)
                        .build();
            } else {
                // The payload is concatenated onto the URL as it is: for a URL ending in "list"
                // and a payload "?page=2", the request URL ends in "list?page=2"; a payload
                // without its own separator runs into the path.
                httpRequest = new Request.Builder()
                        .url(urlString + dataStr)
                        .build();
            }

            Response response = httpClient.newCall(httpRequest).execute();

            // A non-2xx response is closed here so its connection is released; its status code is
            // only printed.
            if (response.isSuccessful()) {
                String rawString = response.body().string();
                if (!StringUtils.isEmpty(rawString)) {
                    return rawString;
                }
            } else {
                System.out.println("@@@@ response.code() is  " + response.code());
                response.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected final void deliverResult(String respondContent) {

        if (respondContent != null) {

            if (listener != null)
                listener.onSuccess(respondContent);
        } else {
            if (listener != null)
                listener.onFailure();
        }
        super.onPostExecute(respondContent);
    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
    }

    public interface ResultCallback {

        void onSuccess(String result);

        void onFailure();
    }

}
