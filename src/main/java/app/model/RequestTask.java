package app.model;

import android.content.Context;
import android.os.AsyncTask;

import app.adid.StringUtils;

import g1.r_2;
import g1.s_2;
import g1.v_2;
import g1.w_2;
import g1.x_2;

import java.util.concurrent.TimeUnit;

/**
 * Plain HTTP request. When useForm is true, dataStr is posted as a form body. Otherwise it is
 * appended to the URL and no body is sent.
 */
public class RequestTask extends AsyncTask<Object, Integer, String> {

    private final static r_2 FORM_MEDIA_TYPE = r_2.c(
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
     * These timeouts are read in doInBackground, so changes must be made before execute.
     */
    int connectTimeout = 5;
    int readTimeout = 5;
    int writeTimeout = 5;


    @Override
    protected final String doInBackground(Object... params) {
        try {
            String urlString = (String) params[0];
            String dataStr = (String) params[1];

            s_2 httpClient = new s_2.b_2()
                    .b(connectTimeout, TimeUnit.SECONDS)
                    .d(readTimeout, TimeUnit.SECONDS)
                    .c(writeTimeout, TimeUnit.SECONDS).a();

            v_2 httpRequest = null;
            if (useForm) {

                w_2 body = w_2.create(FORM_MEDIA_TYPE, dataStr);
                httpRequest = new v_2.b_2()
                        .m(urlString)
                        .j(body)
                        .f();
            } else {
                // The URL is joined to dataStr as given, so the base URL must already end with its
                // separator.
                httpRequest = new v_2.b_2()
                        .m(urlString + dataStr)
                        .f();
            }

            x_2 response = httpClient.q(httpRequest).a();

            // The body is read only when this check passes. Otherwise the logged code is printed
            // and the task reports failure.
            if (response.j0()) {
                String rawString = response.c0().V();
                // An empty body counts as failure, just like an error response.
                if (!StringUtils.isEmpty(rawString)) {
                    return rawString;
                }
            } else {
                System.out.println("@@@@ response.code() is  " + response.e0());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the UI thread. null leads to onFailure, anything else leads to onSuccess, and a
     * missing listener is ignored.
     */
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
