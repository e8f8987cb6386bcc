/*
 * Sends one analytics event as a JSON POST through Volley. sendLog builds the body from the device
 * ID that BCApplication keeps, a formatted local timestamp, the action, the detail and a 1/0
 * in-park flag, then queues the request. Volley calls getHeaders when it sends the request, and
 * that is where the signing header is added. Both listeners only write to the log, so callers
 * never learn whether the event arrived.
 */
package br.com.meldarel.android.betocarrerroworld;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticService {

    public static void sendLog(String dentroParque, String acao, String detalhe) {
        // Every event goes through the shared queue in BCApplication, whose threads run for the app.
        RequestQueue requestQueue = BCApplication.getInstance().getRequestQueue();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("device_id", BCApplication.deviceID);
            jsonBody.put("device_type", "android");
            jsonBody.put("timestamp", BCApplication.getCurrentTimestamp());
            jsonBody.put("acao", acao);
            jsonBody.put("detalhe", detalhe);
            // Only the exact text "true" becomes "1"; "True", "yes" or any other string becomes
            // "0". dentroParque must not be null, because contentEquals is called on it.
            jsonBody.put("dentro_parque", dentroParque.contentEquals("true")?"1":"0");
        } catch (JSONException e) {
            Log.d("LOG", "JSON ERROR");
        }

        // The request goes straight onto the queue, not through BCApplication.addToRequestQueue.
        // It therefore keeps Volley's default retry policy and has no tag that
        // cancelPendingRequests could match.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://www.themepark.example/api-autentica/relatorio/", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("ANALYTICS_LOG", response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", "0");
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                // This timestamp is in epoch milliseconds and is taken each time the headers are
                // built, so it differs from the formatted timestamp in the body.
                String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());

                try {
                    //SHA-256
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    // The digest input is the api_secret string resource, a colon, then the
                    // millisecond timestamp, turned into bytes with the platform's default
                    // charset.
                    byte[] encodedhash = digest.digest((BCApplication.getInstance().getString(R.string.api_secret) +":"+timestamp).getBytes());

                    // The header value is the 64 lowercase hex characters of the SHA-256 hash, a
                    // colon, and the same timestamp in plain text.
                    params.put("X-Api-Key", BaseEncoding.base16().lowerCase().encode(encodedhash)+":"+timestamp);
                }catch (NoSuchAlgorithmException ex){
                    System.out.println("NO ALGORITHM FOUND");
                    return null;
                }

                return params;
            }
        };
        requestQueue.add(postRequest);
    }

}
