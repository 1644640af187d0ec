/*
 * Sends a payload as an encrypted form POST on a background thread and unwraps the JSON reply into
 * plain text. The reply's key member is RSA-decrypted into a JSON object whose value is the AES
 * key for its data member. onPostExecute hands that text, or null on any failure, to
 * deliverResult, which calls the callback on the main thread.
 */
package app.model;

import android.content.Context;
import android.os.AsyncTask;

import app.adid.AesCipher;
import app.adid.RandomUtil;
import app.adid.RsaCipher;
import app.adid.StringUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EncryptedRequestTask extends AsyncTask<Object, Integer, String> {

    private final static MediaType FORM_MEDIA_TYPE = MediaType.parse(
            "application/x-www-form-urlencoded; charset=utf-8");

    private Context ctx;
    private ResultCallback listener;

    public EncryptedRequestTask(Context context, ResultCallback listener) {
        this.ctx = context;
        this.listener = listener;
    }

    private String buildParams(String keyEncrypted, String encryptedDataStr) {
        return "key=" + keyEncrypted + "&" + "paramd=" + encryptedDataStr;
    }

    @Override
    protected final String doInBackground(Object... params) {
        try {
            // execute() must be given the URL first and the plain payload second, both as strings;
            // any other type throws and ends in onFailure.
            String urlString = (String) params[0];
            String dataStr = (String) params[1];

            // Encrypt the data with a random AES key, and the key with RSA
            String aesKeyStr = RandomUtil.randomString(16);
            // aesKeyStr is made per call by randomString(16) and leaves the device only in its
            // RSA-encrypted form.
            String encryptedDataStr = AesCipher.encrypt(dataStr, aesKeyStr);
            String keyEncrypted = RsaCipher.encryptSegmented(aesKeyStr);

            OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();

            // The encrypted key travels as the form field key and the ciphertext as paramd, joined
            // by buildParams without URL-encoding.
            String paramString = buildParams(keyEncrypted, encryptedDataStr);
            RequestBody body = RequestBody.create(FORM_MEDIA_TYPE, paramString);

            Request request = new Request.Builder().url(urlString)
                    .post(body)
                    .build();

            Response response = httpClient.newCall(request).execute();
            String rawString = response.body().string();

            if (!StringUtils.isEmpty(rawString)) {

                JSONObject body_respon = new JSONObject(rawString);

                // A reply missing any of ret, data or key falls through to null; ret must be
                // present but its value is never read.
                if (body_respon.has("ret") && body_respon.has("data") && body_respon.has("key"))
                {
                    String dataString_respon = body_respon.getString("data");
                    String keyString_respon = body_respon.getString("key");

                    //Decrypt with RSA
                    keyString_respon = RsaCipher.decryptBase64Url(keyString_respon);

                    //Decrypt with AES

                    JSONObject keyJSON = new JSONObject(keyString_respon);
                    // The RSA-decrypted key is itself JSON, and its value member holds the AES key
                    // used on data.
                    String key = keyJSON.has("value") ? keyJSON.getString("value") : "";

                    return AesCipher.decrypt(dataString_respon, key);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected final void deliverResult(String respondContent) {

        // Non-null text counts as success; null, from any exception or an unusable reply, counts
        // as failure. A null listener drops the result.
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
