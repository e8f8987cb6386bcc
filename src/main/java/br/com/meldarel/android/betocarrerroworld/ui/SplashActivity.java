/*
 * Runs the startup sequence: stores the bundled attraction list, refreshes attractions and notices
 * from the park API, then shows banner images before opening PrincipalActivity. The chain is
 * initData, then loadData. loadData's response, its error, or a 15-second timeout calls
 * loadAvisos. loadAvisos's response or network error calls loadImage, which either starts the
 * banner slideshow with the loading bar or calls startApp directly. When offline, loadData goes
 * straight to startApp, so stored notices stay as they were. All three API requests sign
 * themselves with an X-Api-Key header built from the app secret and the current time. The
 * primeiraVez flag, read once in onCreate, marks every fetched notice as seen on a first run and
 * is cleared by startApp.
 */
package br.com.meldarel.android.betocarrerroworld.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import br.com.meldarel.android.betocarrerroworld.BCApplication;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.model.Aviso;
import br.com.meldarel.android.betocarrerroworld.util.NetworkHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.common.io.BaseEncoding;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    //time to display the splash screen (this occurs in milliseconds)
    private long splashDelay;
    CardView cvProgressBar;
    ImageView ivAnnouncer;
    /**
     * Link of the banner on screen; showImage sets it, and a tap on the announcer image opens it
     * when it is non-empty.
     */
    String bannerLink;
    /**
     * Holds the latest request built by loadData or loadAvisos; handleError re-queues whatever it
     * holds at that moment.
     */
    JsonArrayRequest jsonReq;
    /**
     * Stays false unless the "primeira_vez" preference is absent or true.
     */
    boolean primeiraVez;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_splash);


        ivAnnouncer = findViewById(R.id.imageView_announcer);
        cvProgressBar = findViewById(R.id.cvProgressBar);

        SharedPreferences settings = getSharedPreferences("primeira_vez", MODE_PRIVATE);
        // An absent preference counts as true, so a fresh install is treated as a first run;
        // startApp later writes false.
        if(settings.getBoolean("primeira_vez", true)){
            primeiraVez = true;
        }

        // This writes true under "primeira_vez" in the separate "primeira_foto" file on every
        // launch, whatever was stored before.
        SharedPreferences primeiraFoto = getSharedPreferences("primeira_foto", MODE_PRIVATE);
        SharedPreferences.Editor primeiraFotoEditor = primeiraFoto.edit();
        primeiraFotoEditor.putBoolean("primeira_vez", true);
        primeiraFotoEditor.apply();


        // Taps do nothing until showImage has stored a non-empty link.
        ivAnnouncer.setOnClickListener(view -> {
            if (bannerLink != null && !bannerLink.isEmpty()) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerLink));
                startActivity(browserIntent);
            }
        });

        // initData runs first so attractions exist in storage even when the fetch below fails or
        // the device is offline.
        initData();

        loadData();
    }

    public void loadData() {
        // Opened here and closed inside the request callbacks, so it stays open for the whole
        // network round trip.
        Realm realm = Realm.getInstance(BCApplication.getRealmConfig());

        // Fallback: if no callback has removed this runnable within 15000 ms, pending requests
        // under BCApplication.TAG are cancelled and the flow moves on to notices.
        Handler handler = new Handler();
        Runnable run = () -> {
            BCApplication.getInstance().cancelPendingRequests(BCApplication.TAG);
            loadAvisos();
        };
        handler.postDelayed(run, 15000);

        if (NetworkHelper.isConnected(getApplicationContext())) {
            //grab all attractions from server
            String url = "https://www.parque-app.example/api-autentica/atracoes/";

            //request the data using JsonArrayRequest
            jsonReq = new JsonArrayRequest(url, response -> {
                try {

                    // The old rows are deleted in their own transaction before any record is read,
                    // so after a full loop the table holds only the server list.
                    RealmResults<Atracao> rows = realm.where(Atracao.class).findAll();
                    realm.beginTransaction();
                    rows.deleteAllFromRealm();
                    realm.commitTransaction();

                    // iterate each record and create new records in database
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject registro = (JSONObject) response.get(i);
                        realm.beginTransaction();
                        Atracao atracao = new Atracao();

                        String id = registro.getString("id"); //id for comparison
                        String codigo = registro.getString("codigo");
                        String nome = registro.getString("nome");
                        String sobre = registro.getString("sobre");
                        // optString does not throw when url_foto is missing, unlike the getString
                        // and getDouble calls, which throw JSONException for a missing field.
                        String url_foto = registro.optString("url_foto");
                        String horaIni = registro.getString("horaini");
                        String fila = registro.getString("fila");
                        String filaFast = registro.getString("filafast");
                        String tipo = registro.getString("tipo");
                        double latitude = registro.getDouble("latitude");
                        double longitude = registro.getDouble("longitude");
                        boolean ativo = registro.getBoolean("ativo");

                        atracao.setNome(nome);
                        atracao.setCodigo(codigo);
                        atracao.setTipo(tipo);
                        atracao.setId(id);
                        atracao.setSobre(sobre);
                        atracao.setLatitude(latitude);
                        atracao.setLongitude(longitude);
                        atracao.setUrl_foto(url_foto);
                        atracao.setAtivo(ativo);


                        // remap the codes of these attractions
                        if (codigo.contentEquals("mirante-do-leao") && id.contentEquals("167")) {
                            atracao.setCodigo("boca-do-leao");
                        }

                        if (codigo.contentEquals("super-carros") && id.contentEquals("207")) {
                            atracao.setCodigo("atracao-super-carros");
                        }

                        // Queue text is worked out only when fila is not "1" and horaini is blank;
                        // otherwise it reads VERIFIQUE HORÁRIO. With blank horaini: "" gives
                        // TEMPORARIAMENTE FECHADO, "12345" (over 4 characters) gives MANUTENÇÃO
                        // PREVENTIVA ANUAL, "0" gives null, and "15" gives "15 MINUTOS". The
                        // untrimmed value is appended, so " 15" gives " 15 MINUTOS".
                        if (!fila.trim().equals("1") && horaIni.trim().length() <= 0) {
                            if (fila.trim().length() == 0) {
                                atracao.setFila("TEMPORARIAMENTE FECHADO");
                            } else if (fila.trim().length() > 4) {
                                atracao.setFila("MANUTENÇÃO PREVENTIVA ANUAL");
                            } else if (fila.trim().equals("0")) {
                                atracao.setFila(null);
                            } else {
                                atracao.setFila(fila + " MINUTOS");
                            }
                        } else {
                            atracao.setFila("VERIFIQUE HORÁRIO");
                        }

                        // Same rules as for fila, applied to filafast but still tested against the
                        // shared horaini.
                        if (!filaFast.trim().equals("1") && horaIni.trim().length() <= 0) {
                            if (filaFast.trim().length() == 0) {
                                atracao.setFilaFast("TEMPORARIAMENTE FECHADO");
                            } else if (filaFast.trim().length() > 4) {
                                atracao.setFilaFast("MANUTENÇÃO PREVENTIVA ANUAL");
                            } else if (filaFast.trim().equals("0")) {
                                atracao.setFilaFast(null);
                            } else {
                                atracao.setFilaFast(filaFast + " MINUTOS");
                            }
                        } else {
                            atracao.setFilaFast("VERIFIQUE HORÁRIO");
                        }

                        // copyToRealm inserts rather than updates, which relies on the table
                        // having been emptied above.
                        realm.copyToRealm(atracao);
                        realm.commitTransaction();
                    }

                    //update last retrieved database datestamp in user preferences
                    Date date = new Date();
                    SharedPreferences prefs = getSharedPreferences("BCW", MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    // getTime is in milliseconds, and the first 10 digits of a 13-digit value are
                    // whole seconds: for example, 1234567890123 becomes "1234567890".
                    prefsEditor.putString("ultimaconsultaatracoes", String.valueOf(date.getTime()).substring(0, 10));
                    prefsEditor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A record that lacks a field leaves its transaction open and the list partly
                    // replaced: the transaction is cancelled and the bundled data written again.
                    realm.cancelTransaction();
                    initData();
                }
                realm.close();
                // Removing the timeout here stops the fallback from starting loadAvisos a second
                // time.
                handler.removeCallbacks(run);
                loadAvisos();
            }, e -> {
                // A redirect response resends the request to its Location, and the timeout runnable
                // stays pending.
                if (e.networkResponse != null && (HttpURLConnection.HTTP_MOVED_PERM == e.networkResponse.statusCode || HttpURLConnection.HTTP_MOVED_TEMP == e.networkResponse.statusCode || HttpURLConnection.HTTP_SEE_OTHER == e.networkResponse.statusCode)) {
                    // Only a 301, 302 or 303 status reaches handleError, so a Location header is
                    // read only from those responses.
                    handleError(e);
                } else {
                    e.printStackTrace();
                    realm.close();
                    handler.removeCallbacks(run);
                    loadAvisos();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    // One timestamp string is used twice, once inside the hashed text and once
                    // after the colon, so both carry the same value.
                    String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
                    byte[] buffer = new byte[0];
                    try {
                        buffer = MessageDigest.getInstance("SHA-256").digest(
                                (BCApplication.getInstance()
                                        .getString(R.string.api_secret) + ":" + timestamp)
                                        .getBytes());
                        // The value is the lowercase hex of SHA-256(secret + ":" + timestamp),
                        // then ":" and the timestamp: 64 hex characters followed by, for example,
                        // ":1234567890123".
                        headers.put("X-Api-Key", BaseEncoding.base16().lowerCase().encode(buffer) + ":" + timestamp);

                    } catch (NoSuchAlgorithmException e) {
                        System.out.println("NO ALGORITHM FOUND");
                        // When SHA-256 is unavailable the method returns null instead of a header
                        // map.
                        return null;
                    }

                    return headers;
                }
            };
            BCApplication.getInstance().addToRequestQueue(jsonReq);
        } else {
            // Offline, the timeout is removed and both the notice and banner steps are skipped.
            handler.removeCallbacks(run);
            startApp();
        }
    }

    public void handleError(VolleyError error) {
        String redirectUrl = error.networkResponse.headers.get("Location");
        // The same request object is sent again, so its response and error listeners and its
        // getHeaders apply to the redirected fetch.
        jsonReq.setRedirectUrl(redirectUrl);
        BCApplication.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Joins every line with no separator and parses the result as one JSON array. Newlines between
     * JSON tokens are only whitespace, so dropping them leaves the array unchanged.
     */
    private static JSONArray convertInputStreamToJSONArray(InputStream inputStream)
            throws JSONException, IOException {

        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();

        return new JSONArray(result);

    }


    /**
     * Clears the first-run flag only if this launch was a first run. It then opens
     * PrincipalActivity and finishes, so back does not return to the splash.
     */
    protected void startApp() {
        Intent intent = new Intent(SplashActivity.this, PrincipalActivity.class);
        if (primeiraVez) {
            SharedPreferences settings = getSharedPreferences("primeira_vez", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("primeira_vez", false);
            editor.apply();
        }
        startActivity(intent);
        finish();
    }

    /**
     * Shows the banner view and a bar animated over splashDelay ms. The end of that animation, not
     * the last banner, is what calls startApp.
     */
    protected void setLoadingBar() {
        ivAnnouncer.setVisibility(View.VISIBLE);
        cvProgressBar.setVisibility(View.VISIBLE);

        // X scales from 0 to 1 while Y stays at 1; this constructor pivots at the view's top-left,
        // so the bar fills from the left.
        Animation barAnimation = new ScaleAnimation(0, 1, 1, 1);
        barAnimation.setDuration(splashDelay);
        barAnimation.setInterpolator(getApplicationContext(), android.R.anim.accelerate_interpolator);
        barAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startApp();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        cvProgressBar.startAnimation(barAnimation);
    }

    /**
     * Replaces all stored attractions with the list in R.raw.atracoes, using the same field
     * mapping and queue-text rules as loadData but without the two code remaps.
     */
    protected void initData() {
        Realm realm = Realm.getInstance(BCApplication.getRealmConfig());

        RealmResults<Atracao> rows = realm.where(Atracao.class).findAll();
        realm.beginTransaction();
        rows.deleteAllFromRealm();
        // The delete commits before parsing starts, so a resource that fails to parse leaves the
        // table empty or only partly filled.
        realm.commitTransaction();

        try {

            InputStream atracoes = getResources().openRawResource(R.raw.atracoes);

            JSONArray response = convertInputStreamToJSONArray(atracoes);
            // iterate each record
            for (int i = 0; i < response.length(); i++) {
                JSONObject registro = (JSONObject) response.get(i);
                realm.beginTransaction();
                Atracao atracao = new Atracao();

                String id = registro.getString("id"); //id for comparison
                String codigo = registro.getString("codigo");
                String nome = registro.getString("nome");
                String sobre = registro.getString("sobre");
                String url_foto = registro.optString("url_foto");
                String horaIni = registro.getString("horaini");
                String fila = registro.getString("fila");
                String filaFast = registro.getString("filafast");
                String tipo = registro.getString("tipo");
                double latitude = registro.getDouble("latitude");
                double longitude = registro.getDouble("longitude");
                boolean ativo = registro.getBoolean("ativo");

                atracao.setNome(nome);
                atracao.setCodigo(codigo);
                atracao.setTipo(tipo);
                atracao.setId(id);
                atracao.setSobre(sobre);
                atracao.setLatitude(latitude);
                atracao.setLongitude(longitude);
                atracao.setUrl_foto(url_foto);
                atracao.setAtivo(ativo);


                if (!fila.trim().equals("1") && horaIni.trim().length() <= 0) {
                    if (fila.trim().length() == 0) {
                        atracao.setFila("TEMPORARIAMENTE FECHADO");
                    } else if (fila.trim().length() > 4) {
                        atracao.setFila("MANUTENÇÃO PREVENTIVA ANUAL");
                    } else if (fila.trim().equals("0")) {
                        atracao.setFila(null);
                    } else {
                        atracao.setFila(fila + " MINUTOS");
                    }
                } else {
                    atracao.setFila("VERIFIQUE HORÁRIO");
                }

                if (!filaFast.trim().equals("1") && horaIni.trim().length() <= 0) {
                    if (filaFast.trim().length() == 0) {
                        atracao.setFilaFast("TEMPORARIAMENTE FECHADO");
                    } else if (filaFast.trim().length() > 4) {
                        atracao.setFilaFast("MANUTENÇÃO PREVENTIVA ANUAL");
                    } else if (filaFast.trim().equals("0")) {
                        atracao.setFilaFast(null);
                    } else {
                        atracao.setFilaFast(filaFast + " MINUTOS");
                    }
                } else {
                    atracao.setFilaFast("VERIFIQUE HORÁRIO");
                }

                realm.copyToRealm(atracao);
                realm.commitTransaction();
            }

            //update last retrieved database datestamp in user preferences
            Date date = new Date();
            SharedPreferences prefs = getSharedPreferences("BCW", MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Writes the same seconds stamp as loadData, so after a local load the stamp records
            // that load's time.
            prefsEditor.putString("ultimaconsultaatracoes", String.valueOf(date.getTime()).substring(0, 10));
            prefsEditor.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        realm.close();

    }

    /**
     * Fetches notices, replaces stored server notices while keeping those that came from
     * notifications, and then calls loadImage after handling the response or on a network error.
     */
    protected void loadAvisos() {

        String url = "https://www.parque-app.example/api-autentica/mensagens/?";

        //request the data using JsonArrayRequest
        jsonReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Realm realm = Realm.getInstance(BCApplication.getRealmConfig());
                try {

                    realm.beginTransaction();
                    List<String> codigosVistos = new ArrayList<>();
                    // Codes of seen non-notification notices are collected before they are deleted,
                    // so re-fetched notices with those codes keep their seen state.
                    for (Aviso avisoVisto : realm.where(Aviso.class).equalTo("veioDeNotificacao", false).equalTo("visualizado", true).findAll()) {
                        codigosVistos.add(avisoVisto.getCodigo());
                    }

                    // Only notices with veioDeNotificacao false are removed; those that came from
                    // notifications stay.
                    RealmResults<Aviso> existentes = realm.where(Aviso.class).equalTo("veioDeNotificacao", false).findAll();
                    existentes.deleteAllFromRealm();

                    for (int i = 0; i < response.length(); i++) {
                        JSONObject a = (JSONObject) response.get(i);

                        // push the end time to the last second of that day
                        int externoData_fim = (int)a.get("data_fim");
                        // For example, a data_fim of 1000 becomes 87399 (adding 86399 seconds, one
                        // day minus one); the new value is written back into the object and read
                        // again below.
                        a.put("data_fim", externoData_fim + 86399);

                        Aviso avisoJson = new Aviso();

                        avisoJson.setCodigo(a.get("codigo").toString()); //id for comparison
                        avisoJson.setMensagem(a.get("mensagem").toString());
                        avisoJson.setDatahora((int)a.get("data-hora"));
                        avisoJson.setApenasparque((boolean)a.get("apenas-parque"));
                        avisoJson.setData_ini((int)a.get("data_ini"));
                        avisoJson.setData_fim((int)a.get("data_fim"));

                        // On a first run every fetched notice is marked seen; otherwise only
                        // notices whose code was among the seen codes collected above.
                        if(primeiraVez || codigosVistos.contains(a.opt("codigo"))) {
                            avisoJson.setVisualizado(true);
                        }

                        realm.copyToRealmOrUpdate(avisoJson);
                    }

                    realm.commitTransaction();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A notice that lacks a field cancels the whole replacement, deletions included.
                    realm.cancelTransaction();
                }
                realm.close();

                loadImage();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch leaves the stored notices untouched and still moves on to the
                // banners.
                loadImage();

            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
                byte[] buffer = new byte[0];
                try {
                    buffer = MessageDigest.getInstance("SHA-256").digest(
                            (BCApplication.getInstance()
                                    .getString(R.string.api_secret) + ":" + timestamp)
                                    .getBytes());
                    headers.put("X-Api-Key", BaseEncoding.base16().lowerCase().encode(buffer) + ":" + timestamp);

                } catch (NoSuchAlgorithmException e) {
                    System.out.println("NO ALGORITHM FOUND");
                    return null;
                }

                return headers;
            }


        };
        BCApplication.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Fetches the banner list. A non-empty list starts the slideshow and loading bar; an empty
     * list or an error opens the app at once.
     */
    protected void loadImage() {
        String url = "https://www.parque-app.example/api-autentica/splash/";
        JsonArrayRequest request = new JsonArrayRequest(url, response -> {
            if (response.length() > 0) {
                // Each banner gets 5000 ms: 3 banners give a splashDelay of 15000, the bar runs
                // for 15000 ms, and showImage spaces the banners 15000 / 3 = 5000 ms apart.
                splashDelay = response.length() * 5000;
                setLoadingBar();
                showImage(0, response);
            } else {
                startApp();
            }

        }, error -> {
            startApp();
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
                byte[] buffer = new byte[0];
                try {
                    buffer = MessageDigest.getInstance("SHA-256").digest(
                            (BCApplication.getInstance()
                                    .getString(R.string.api_secret) + ":" + timestamp)
                                    .getBytes());
                    headers.put("X-Api-Key", BaseEncoding.base16().lowerCase().encode(buffer) + ":" + timestamp);

                } catch (NoSuchAlgorithmException e) {
                    System.out.println("NO ALGORITHM FOUND");
                    return null;
                }

                return headers;
            }


        };
        BCApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Loads banner i from its "arquivo" URL. Once it is ready, shows it, stores its "link", and
     * schedules banner i + 1 after splashDelay / array.length ms; the last banner schedules
     * nothing.
     */
    public void showImage(int i, JSONArray array) {
        Glide.with(this).load(array.optJSONObject(i).optString("arquivo")).dontAnimate().into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // The drawable that was already loaded is passed to a second Glide request
                // targeting the ImageView, rather than being set on it directly.
                Glide.with(SplashActivity.this).load(resource).into(ivAnnouncer);
                bannerLink = array.optJSONObject(i).optString("link");
                if (i < array.length() - 1) {
                    // The delay starts when a banner is ready, so slow loads push later banners
                    // back, while the bar's fixed duration still decides when the splash ends.
                    new Handler().postDelayed(() -> {
                        showImage(i + 1, array);
                    }, splashDelay / array.length());
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

}
