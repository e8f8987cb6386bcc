/*
 * A OneSignal callback that stores each incoming notification's additional data as an Aviso in the
 * default Realm file. It then posts a NotificationListener event on the shared EventBus so
 * registered screens can react. Realm is opened and closed within each call, and the event is
 * posted even when the payload has no additional data.
 */
package br.com.meldarel.android.betocarrerroworld;

import br.com.meldarel.android.betocarrerroworld.model.Aviso;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import io.realm.Realm;

import java.util.Calendar;

import org.json.JSONObject;

public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification){

        Realm realm = Realm.getInstance(BCApplication.getRealmConfig());

        OSNotificationPayload payload = notification.payload;

        JSONObject notificacao = payload.additionalData;

        if(notificacao != null){

            realm.executeTransaction(db -> {

                Aviso avi = new Aviso();

                if(notificacao.opt("codigo") != null){
                    // optInt gives 0 for a value that is not numeric, so such a codigo is stored
                    // as "0".
                    avi.setCodigo(String.valueOf(notificacao.optInt("codigo")));
                }

                if(notificacao.opt("mensagem") != null){
                    avi.setMensagem(notificacao.optString("mensagem"));
                }

                if(notificacao.opt("data") != null){
                    avi.setDatahora(notificacao.optLong("data"));
                }

                if(notificacao.opt("apenas-parque") != null){
                    // Boolean.parseBoolean ignores case, so "TRUE" gives true; any other text
                    // gives false.
                    avi.setApenasparque(Boolean.parseBoolean(notificacao.optString("apenas-parque")));
                }

                if(notificacao.opt("data_ini") != null){
                    avi.setData_ini(notificacao.optLong("data_ini"));
                }

                if(notificacao.opt("data_fim") != null){
                    String data_fim = notificacao.optString("data_fim");
                    // Unlike data and data_ini, this value goes through Long.parseLong, so text
                    // that is not numeric throws NumberFormatException inside the transaction.
                    avi.setData_fim(Long.parseLong(data_fim));
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, 1); // adiciona um dia
                    // With no data_fim, the notice expires one day from now, stored in epoch
                    // seconds: the millisecond time is divided by 1000.
                    avi.setData_fim(calendar.getTime().getTime() / 1000);
                }

                avi.setVisualizado(false);
                avi.setVeioDeNotificacao(true);

                // Replaces an existing Aviso that has the same primary key instead of adding a
                // second row.
                db.copyToRealmOrUpdate(avi);
            });
        }
        realm.close();

        BCApplication.getEventbus().post(new NotificationListener());
    }
}
