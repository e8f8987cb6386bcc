/*
 * Shows a popup listing attraction schedules and lets the user set a reminder for each; setting
 * one also adds the attraction to the itinerary store. When online, the constructor fetches
 * schedules with a signed request and replaces the stored Horario rows in one transaction.
 * Success, error and offline paths all call pegaLocalizacaoDoUsuario and then alimentaDadosDoJSON,
 * which falls back to a bundled raw JSON when storage is empty and passes the sorted list to
 * povoa. Separate Realm stores hold the schedule list (getRealmConfig), the marked reminders keyed
 * by Horario id (arquivoHorarios) and the itinerary entries (getScriptRealmConfig). The attraction
 * catalog is read from the default Realm.
 */
package br.com.meldarel.android.betocarrerroworld.ui.popup;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import br.com.meldarel.android.betocarrerroworld.AnalyticService;
import br.com.meldarel.android.betocarrerroworld.BCApplication;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.model.AtracaoRoteiro;
import br.com.meldarel.android.betocarrerroworld.model.Horario;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;
import br.com.meldarel.android.betocarrerroworld.util.NetworkHelper;
import br.com.meldarel.android.betocarrerroworld.util.NotificationPublisher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.common.io.BaseEncoding;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopupHorarioAtracoes extends Popup {
    public PrincipalActivity activity;
    List<Horario> horarios = new ArrayList<>();
    LinearLayout listaDeHorarios;
    ProgressBar progressBar;
    /**
     * Open for the popup's lifetime. A row with a given Horario id here is what botaoJaFoiMarcado
     * and povoa read as "reminder set".
     */
    Realm arquivoHorarios;
    AlarmManager alarmManager;
    /**
     * Written by pegaLocalizacaoDoUsuario before povoa runs; false hides every reminder button.
     */
    public boolean dentro;
    /**
     * Kept as a field so handleError can queue the same request again with a redirect URL.
     */
    JsonArrayRequest jsonReq;

    public PopupHorarioAtracoes(PrincipalActivity activity) {
        super(activity, R.layout.popup_horariodasatracoes, true);
        this.activity = activity;
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        arquivoHorarios = Realm.getInstance(BCApplication.getSchedulesRealmConfig());


        progressBar = popup.findViewById(R.id.progressBar);
        // Stays visible until one of the success, error or offline paths hides it.
        progressBar.setVisibility(View.VISIBLE);
        listaDeHorarios = popup.findViewById(R.id.lista);

        if (NetworkHelper.isConnected(activity)) {
            jsonReq = new JsonArrayRequest("https://api.parque.example/api-autentica/horarios", new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Location is resolved before the list is built because povoa reads dentro.
                    pegaLocalizacaoDoUsuario();
                    Realm arquivo = Realm.getInstance(BCApplication.getRealmConfig());
                    try {

                        RealmResults<Horario> resultados = arquivo.where(Horario.class).findAll();
                        // Deleting and inserting share one transaction, so a bad element cancels
                        // the deletion too and the previously stored schedules remain.
                        arquivo.beginTransaction();
                        resultados.deleteAllFromRealm();
                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject obj = (JSONObject) response.get(i);

                            // Both ids arrive as JSON strings and are parsed; a non-numeric value
                            // throws and lands in the catch below, which cancels the transaction.
                            int id = Integer.parseInt(obj.getString("id"));
                            int idAtracao = Integer.parseInt(obj.getString("idAtracao"));
                            String nome = obj.getString("nome");
                            String horaini = obj.getString("horaini");
                            String horafim = obj.getString("horafim");

                            Horario horario = new Horario();
                            horario.setId(id);
                            horario.setIdAtracao(idAtracao);
                            horario.setNome(nome);
                            horario.setHoraini(horaini);
                            horario.setHorafim(horafim);

                            // copyToRealmOrUpdate keys on the primary key, so if the response
                            // repeats an id, the last element with that id wins.
                            arquivo.copyToRealmOrUpdate(horario);
                        }

                        arquivo.commitTransaction();


                        progressBar.setVisibility(View.GONE);
                        // Both this path and the catch end in alimentaDadosDoJSON, which reads
                        // whatever the store now holds.
                        alimentaDadosDoJSON();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (arquivo.isInTransaction()) arquivo.cancelTransaction();
                        progressBar.setVisibility(View.GONE);
                        alimentaDadosDoJSON();
                    }
                    // Closed only after alimentaDadosDoJSON has finished; that method opens its
                    // own instance.
                    arquivo.close();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors without a response (e.g. timeouts) have no status code
                    int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                    // Status 301, 302 or 303 is retried through handleError; any other status,
                    // including 0 for no response, falls back to stored or bundled data.
                    if (HttpURLConnection.HTTP_MOVED_PERM == statusCode || HttpURLConnection.HTTP_MOVED_TEMP == statusCode || HttpURLConnection.HTTP_SEE_OTHER == statusCode)
                        handleError(error);
                    else {
                        error.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        alimentaDadosDoJSON();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");

                    // Milliseconds since the epoch, regenerated each time Volley asks for headers.
                    String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
                    try {
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        // Hashes the api_secret string resource, a colon and the timestamp with
                        // SHA-256. The header carries the 64-character lowercase hex digest, a
                        // colon and the same timestamp.
                        byte[] hashedBytes = digest.digest((BCApplication.getInstance().getString(R.string.api_secret) + ":" + timestamp).getBytes());
                        headers.put("X-Api-Key", BaseEncoding.base16().lowerCase().encode(hashedBytes) + ":" + timestamp);
                    } catch (NoSuchAlgorithmException e) {
                        System.out.println("NO ALGORITHM FOUND");
                        return null;
                    }
                    return headers;
                }
            };
            BCApplication.getInstance().addToRequestQueue(jsonReq);
        } else {
            // Offline, no request is made, but the same order as the success path is kept so
            // dentro is set before povoa.
            pegaLocalizacaoDoUsuario();
            progressBar.setVisibility(View.GONE);
            alimentaDadosDoJSON();
        }

    }


    public void handleError(VolleyError error) {
        // Only called for redirect codes, where networkResponse is non-null. The request is queued
        // again for the Location it names.
        String location = error.networkResponse.headers.get("Location");
        jsonReq.setRedirectUrl(location);

        BCApplication.getInstance().addToRequestQueue(jsonReq);
    }

    public void pegaLocalizacaoDoUsuario() {
        // Starts true and drops to false when the refreshed location is null or
        // usuarioEstaDentroDoParque reports the user outside.
        dentro = true;

        activity.recebeLocalizacaoAtualDoUsuario();

        if (activity.localizacaoAtualDoUsuario == null)
            dentro = false;
        else {
            if (activity.usuarioEstaDentroDoParque() == false)
                dentro = false;
        }
    }

    public void alimentaDadosDoJSON() {
        // Reads Horario from the same store the constructor writes. When it is empty, the store is
        // seeded from the bundled raw horarios JSON, so the list still fills with no network and
        // no earlier download.
        Realm arquivo = Realm.getInstance(BCApplication.getRealmConfig());

        RealmResults<Horario> resultados = arquivo.where(Horario.class).findAll();

        if (resultados.isEmpty()) {
            RealmResults<Horario> horariosAntigos = arquivo.where(Horario.class).findAll();
            arquivo.beginTransaction();
            horariosAntigos.deleteAllFromRealm();
            arquivo.commitTransaction();
            try {
                InputStream is = activity.getResources().openRawResource(R.raw.horarios);
                arquivo.beginTransaction();
                // createAllFromJson parses the whole stream as a JSON array of Horario objects
                // inside the open transaction.
                arquivo.createAllFromJson(Horario.class, is);
                arquivo.commitTransaction();
                is.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                arquivo.cancelTransaction();
            }
            resultados = arquivo.where(Horario.class).findAll();
        }

        // Sorts on the horaini string. Zero-padded "HH:mm" values sort lexically in time order,
        // e.g. "09:30" before "14:00". The result is copied into the plain list that povoa
        // iterates.
        horarios = new ArrayList<>(resultados.sort("horaini").subList(0, resultados.size()));

        // Still empty after seeding means neither source had data, so the list is replaced by the
        // empty-state text.
        if (resultados.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            TextView texto_sem_atracoes = popup.findViewById(R.id.texto_sem_atracoes);
            listaDeHorarios.setVisibility(View.GONE);
            texto_sem_atracoes.setVisibility(View.VISIBLE);
        } else
            povoa();
    }

    public boolean botaoJaFoiMarcado(int id) {
        // The reminders store, not the schedule list, is queried, so marks survive a schedule
        // refresh as long as ids stay the same.
        Horario horario = arquivoHorarios.where(Horario.class).equalTo("id", id).findFirst();
        if (horario != null) return true;
        else return false;
    }

    public void marcaAlarme(Horario horario) {
        // Copied field by field into a new object, which copyToRealm stores in arquivoHorarios.
        final Horario novoHorario = new Horario();
        novoHorario.setId(horario.getId());
        novoHorario.setIdAtracao(horario.getIdAtracao());
        novoHorario.setNome(horario.getNome());
        novoHorario.setHoraini(horario.getHoraini());
        novoHorario.setHorafim(horario.getHorafim());

        arquivoHorarios.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealm(novoHorario);
            }
        });

        Intent intent = new Intent("br.com.meldarel.android.betocarrerroworld.AGENDAR_ATRACAO");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The trigger is today at horaini's hour and minute, minus 30 minutes, so horaini must
        // start with "HH:mm". Example: "09:15" becomes 08:45; "00:10" rolls back to 23:40 of the
        // previous day.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(horario.getHoraini().substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(horario.getHoraini().substring(3, 5)));
        calendar.add(Calendar.MINUTE, -30);

        // Tapping the notification launches an activity for this action. Using the Horario id as
        // request code keeps one PendingIntent per schedule.
        PendingIntent pending = PendingIntent.getActivity(activity, horario.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = null;

        String titulo = "Atração prestes a começar";
        String texto = "A Atração " + horario.getNome() + " vai começar às " + horario.getHoraini().substring(0, 5) + ". Não perca!";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
        // The second setDefaults call replaces the first, so only default sound and lights apply.
        // setWhen shows the reminder time rather than the build time.
        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setWhen(calendar.getTimeInMillis())
                .setLocalOnly(true)
                .setSmallIcon(R.drawable.ic_stat_action_schedule)
                .setTicker("Parque Exemplo")
                .setContentTitle(titulo)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(texto))
                .setContentText(texto)
                .setDefaults(Notification.DEFAULT_SOUND + Notification.DEFAULT_LIGHTS)
                .setContentIntent(pending);
        notification = builder.build();

        Intent notificationIntent = new Intent(activity, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, horario.getId());
        // The built Notification is passed to NotificationPublisher as an extra, with the Horario
        // id as its notification id.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // Same request code as the content intent; FLAG_UPDATE_CURRENT replaces the extras of an
        // existing broadcast for this id, so marking again reschedules rather than duplicates.
        PendingIntent broadcast = PendingIntent.getBroadcast(activity, horario.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC fires on wall-clock time without waking the device, and a trigger time already past
        // fires at once.
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), broadcast);
    }

    public void apagaAlarme(Horario horario) {
        // The unmark button that calls this is made visible after marking or when
        // botaoJaFoiMarcado finds this row.
        final Horario horarioMarcado = arquivoHorarios.where(Horario.class).equalTo("id", horario.getId()).findFirst();

        arquivoHorarios.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                horarioMarcado.deleteFromRealm();
            }
        });

        // Must match the broadcast intent scheduled in marcaAlarme
        Intent intent = new Intent(activity, NotificationPublisher.class);
        // Intent matching ignores extras, so the component plus the Horario id as request code
        // identifies the alarm set in marcaAlarme.
        PendingIntent operation = PendingIntent.getBroadcast(activity, horario.getId(), intent, 0);
        alarmManager.cancel(operation);
    }

    public void adicionaARoteiro(Horario horario) {
        Realm arquivoRoteiro = Realm.getInstance(BCApplication.getScriptRealmConfig());

        // Catalog ids are strings, so idAtracao is converted. If found, the entry is keyed by that
        // attraction id and carries its queue times. Example: idAtracao 7 in the catalog gives
        // entry id 7.
        Atracao atracao = Realm.getDefaultInstance().where(Atracao.class).equalTo("id", String.valueOf(horario.getIdAtracao())).findFirst();

        if (atracao != null) {
            final AtracaoRoteiro novaAtracao = new AtracaoRoteiro();
            novaAtracao.setId(Integer.parseInt(atracao.getId()));
            novaAtracao.setNome(atracao.getNome());
            novaAtracao.setFila(atracao.getFila());
            novaAtracao.setFilaFast(atracao.getFilaFast());
            novaAtracao.setJaFui(false);

            arquivoRoteiro.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(novaAtracao);
                }
            });
        } else {
            // No catalog match: the entry is keyed by the Horario id and holds only the name.
            // Example: Horario 120 with an unknown idAtracao gives entry id 120.
            final AtracaoRoteiro novaAtracao = new AtracaoRoteiro();
            novaAtracao.setId(horario.getId());
            novaAtracao.setNome(horario.getNome());
            novaAtracao.setJaFui(false);

            arquivoRoteiro.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(novaAtracao);
                }
            });
        }
        arquivoRoteiro.close();
    }

    /**
     * Checks both keys that adicionaARoteiro may have used: idAtracao first, then the Horario id,
     * which is the key only when the catalog has no attraction with that idAtracao.
     */
    public boolean jaTemNoRoteiro(Horario horario) {
        Realm arquivoRoteiro = Realm.getInstance(BCApplication.getScriptRealmConfig());

        AtracaoRoteiro atracaoRoteiro = arquivoRoteiro.where(AtracaoRoteiro.class).equalTo("id", horario.getIdAtracao()).findFirst();

        if (atracaoRoteiro != null) return true;
        else if (Realm.getDefaultInstance().where(Atracao.class).equalTo("id", String.valueOf(horario.getIdAtracao())).findFirst() != null) return false;
        else {
            atracaoRoteiro = arquivoRoteiro.where(AtracaoRoteiro.class).equalTo("id", horario.getId()).findFirst();
            if (atracaoRoteiro != null) return true;
            else return false;
        }
    }

    public void povoa() {
        // Appends one row per Horario to listaDeHorarios without clearing it. horaini and horafim
        // must each have at least five characters.
        for (int i = 0; i < horarios.size(); i++) {
            final Horario horario = horarios.get(i);

            final View item = activity.getLayoutInflater().inflate(R.layout.item_horariodeatracao, null);

            TextView txt_atracao = item.findViewById(R.id.txt_atracao);
            TextView txt_inicio = item.findViewById(R.id.txt_inicio);
            TextView txt_termino = item.findViewById(R.id.txt_termino);

            final ImageView marcarAlarme = item.findViewById(R.id.botaoAlarme);
            final ImageView desmarcarAlarme = item.findViewById(R.id.botaoAlarmeAtivado);

            txt_atracao.setText(horario.getNome());
            txt_inicio.setText(horario.getHoraini().substring(0, 5));
            txt_termino.setText(horario.getHorafim().substring(0, 5));

            marcarAlarme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking adds the itinerary entry only when absent, then swaps the buttons
                    // and stores the reminder and alarm.
                    AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no lembrar - lista do horário das arações", "Marcar + " + horario.getNome());
                    if (jaTemNoRoteiro(horario) == false)
                        adicionaARoteiro(horario);

                    marcarAlarme.setVisibility(View.GONE);
                    desmarcarAlarme.setVisibility(View.VISIBLE);
                    marcaAlarme(horario);
                }
            });

            desmarcarAlarme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no remover - lista do horário das arações", "Desmarcar + " + horario.getNome());
                    // Unmarking removes the itinerary entry, even one that was added separately,
                    // before cancelling the reminder.
                    if (jaTemNoRoteiro(horario) == true)
                        removeDoRoteiro(horario);

                    marcarAlarme.setVisibility(View.VISIBLE);
                    desmarcarAlarme.setVisibility(View.GONE);

                    apagaAlarme(horario);
                }
            });

            // Restores the marked state from the reminders store each time the popup is built.
            if (botaoJaFoiMarcado(horario.getId())) {
                marcarAlarme.setVisibility(View.GONE);
                desmarcarAlarme.setVisibility(View.VISIBLE);
            }

            // Uses the same cut-off as the alarm, 30 minutes before the start. Example: a start of
            // "14:10" gives 13:40, so at 13:50 hoje is after it and both buttons are hidden.
            Calendar hoje = Calendar.getInstance();
            Calendar inicioDaAtracao = Calendar.getInstance();
            inicioDaAtracao.set(Calendar.HOUR_OF_DAY, Integer.parseInt(horario.getHoraini().substring(0, 2)));
            inicioDaAtracao.set(Calendar.MINUTE, Integer.parseInt(horario.getHoraini().substring(3, 5)));
            inicioDaAtracao.add(Calendar.MINUTE, -30);

            // Buttons are also hidden when location is unknown or the user is outside the park,
            // overriding the marked state set just above.
            if (activity.localizacaoAtualDoUsuario == null || hoje.after(inicioDaAtracao) || !dentro) {
                marcarAlarme.setVisibility(View.GONE);
                desmarcarAlarme.setVisibility(View.GONE);
            }

            listaDeHorarios.addView(item);
        }
    }

    public void removeDoRoteiro(Horario horario) {
        Realm arquivoRoteiro = Realm.getInstance(BCApplication.getScriptRealmConfig());

        // Tries the idAtracao key first and otherwise deletes the entry keyed by the Horario id.
        // povoa calls this only after jaTemNoRoteiro returned true.
        AtracaoRoteiro atracao = arquivoRoteiro.where(AtracaoRoteiro.class).equalTo("id", horario.getIdAtracao()).findFirst();

        if (atracao != null) {
            final AtracaoRoteiro atracaoNoRoteiro = arquivoRoteiro.where(AtracaoRoteiro.class).equalTo("id", horario.getIdAtracao()).findFirst();
            arquivoRoteiro.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    atracaoNoRoteiro.deleteFromRealm();
                }
            });
        } else {
            final AtracaoRoteiro atracaoNoRoteiro = arquivoRoteiro.where(AtracaoRoteiro.class).equalTo("id", horario.getId()).findFirst();
            arquivoRoteiro.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    atracaoNoRoteiro.deleteFromRealm();
                }
            });
        }
        arquivoRoteiro.close();
    }

}
