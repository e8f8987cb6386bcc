package br.com.meldarel.android.betocarrerroworld.ui.popup;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.meldarel.android.betocarrerroworld.BCApplication;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Aviso;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;
import br.com.meldarel.android.betocarrerroworld.ui.adapter.AvisosAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.common.io.BaseEncoding;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows park notices: fetches from the server, stores them in Realm, then lists the ones valid
 * now.
 */
public class PopupAvisosDoParque extends Popup {

    PrincipalActivity activity;
    ArrayList<Aviso> avisos;
    Realm realm;

    public PopupAvisosDoParque(PrincipalActivity activity) {
        super(activity, R.layout.popup_avisosdoparque, true);

        realm = Realm.getInstance(BCApplication.getRealmConfig());
        this.activity = activity;

        activity.recebeLocalizacaoAtualDoUsuario();
        // The list is filled only in the request callbacks, both success and failure.
        loadAvisos();
    }

    public void abrirAvisos(View popup) {
        // With no notices stored, only the empty message appears.
        if (!realm.where(Aviso.class).findAll().isEmpty()) {

            // Mantém só os avisos vigentes e que valem para a situação atual do usuário
            RealmResults<Aviso> queryRealmResults = realm.where(Aviso.class).findAll().sort("datahora", Sort.DESCENDING);
            avisos = new ArrayList<Aviso>();

            long agora = (new Date().getTime()) / 1000;
            for (Aviso aviso : queryRealmResults) {
                // Dates are in seconds. A notice shows from data_ini to its stored data_fim (for a
                // server notice, the last second of its end day), and only if its park-only flag
                // equals whether the user is in the park: park-only notices show inside, the others
                // outside.
                boolean show = aviso.getData_ini() <= agora && aviso.getData_fim() >= agora  && activity.usuarioEstaDentroDoParque() == aviso.isApenasparque();
                if (show) avisos.add(aviso);
            }

            ListView list = popup.findViewById(R.id.list_avisos);

            AvisosAdapter adapter = new AvisosAdapter(activity, R.layout.item_avisos, avisos.toArray(new Aviso[avisos.size()]));
            list.setAdapter(adapter);

            ((AvisosAdapter) list.getAdapter()).notifyDataSetChanged();
            ((AvisosAdapter) list.getAdapter()).notifyDataSetInvalidated();

            list.setSelectionAfterHeaderView();

            if (avisos.isEmpty()) {
                TextView aviso_erro = popup.findViewById(R.id.texto_sem_avisos);
                aviso_erro.setVisibility(View.VISIBLE);
            }

            // Every stored notice is marked as seen, including those filtered out.
            realm.beginTransaction();

            for (Aviso aviso : realm.where(Aviso.class).findAll()) {
                aviso.setVisualizado(true);
            }

            realm.commitTransaction();

        } else {

            TextView aviso_erro = popup.findViewById(R.id.texto_sem_avisos);
            aviso_erro.setVisibility(View.VISIBLE);

        }
    }

    protected void loadAvisos() {

        String mURL = "https://www.parque.example/api-autentica/mensagens/?";

        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(mURL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Realm realm = Realm.getInstance(BCApplication.getRealmConfig());
                try {
                    realm.beginTransaction();

                    //Guarda os códigos dos avisos que não vieram de notificação
                    ArrayList<String> codigos = new ArrayList<>();

                    // Codes are collected but not used afterwards.
                    for (Aviso aviso : realm.where(Aviso.class).equalTo("veioDeNotificacao", false).findAll()) {
                        codigos.add(aviso.getCodigo());
                    }

                    //Apaga todos os avisos que não vieram de notificação
                    realm.where(Aviso.class).equalTo("veioDeNotificacao", false).findAll().deleteAllFromRealm();

                    for (int i = 0; i < response.length(); i++) {
                        JSONObject aviso = (JSONObject) response.get(i);

                        // Moves the end date to the last second of that day (23:59:59) before storing.
                        aviso.put("data_fim", ((Integer) aviso.get("data_fim")) + 86399);

                        Aviso newAviso = new Aviso();
                        newAviso.setCodigo(aviso.get("codigo").toString());
                        newAviso.setMensagem(aviso.get("mensagem").toString());
                        newAviso.setDatahora((Integer) aviso.get("data-hora"));
                        newAviso.setApenasparque((Boolean) aviso.get("apenas-parque"));
                        newAviso.setData_ini((Integer) aviso.get("data_ini"));
                        newAviso.setData_fim((Integer) aviso.get("data_fim"));

                        // Insert or update by primary key, so a server notice with the same code
                        // as a kept one overwrites it.
                        realm.copyToRealmOrUpdate(newAviso);

                    }
                    realm.commitTransaction();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A notice that lacks a field cancels the whole replacement, so the stored
                    // notices are shown.
                    realm.cancelTransaction();
                }
                realm.close();

                // So quando completa o request ele passa os avisos para a tela
                abrirAvisos(popup);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Sem resposta, mostra os avisos já salvos
                abrirAvisos(popup);
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");

                // Milliseconds since the epoch; the same timestamp goes into the hash and is sent
                // in clear after it.
                String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
                MessageDigest mDigest;
                try {
                    mDigest = MessageDigest.getInstance("SHA-256");
                    // Lowercase hex SHA-256 of "secret:timestamp", sent as "hash:timestamp" in
                    // X-Api-Key.
                    byte[] result = mDigest.digest((BCApplication.getInstance().getString(R.string.api_secret) + ":" + timestamp).getBytes());

                    String sha256hash = BaseEncoding.base16().lowerCase().encode(result);
                    String nonce = sha256hash + ":" + timestamp;
                    headers.put("X-Api-Key", nonce);
                } catch (NoSuchAlgorithmException e) {
                    System.out.println("NO ALGORITHM FOUND");
                    // Returning null leaves the request without these headers.
                    return null;
                }

                return headers;
            }
        };

        // Adding request to request queue
        BCApplication.getInstance().addToRequestQueue(jsonArrayReq);
    }
}
