/*
 * Tests of push handling and show reminders. recebe feeds additional data straight into
 * NotificationReceivedHandler, which stores an Aviso in the default Realm and updates the main
 * screen's unread counter; the opened handler is checked for the intent it starts. relogio shifts
 * the default time zone so the local clock reads a chosen time, and principalOffline sets a
 * location and drops the network so the schedule popup shows the bundled shows. Reminders are
 * checked end to end: the itinerary and schedule Realm rows, the alarm at half an hour before the
 * show, the posted notification, and the cancel that undoes all three.
 */
package br.com.meldarel.android.betocarrerroworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.model.AtracaoRoteiro;
import br.com.meldarel.android.betocarrerroworld.model.Aviso;
import br.com.meldarel.android.betocarrerroworld.model.Horario;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;

import io.realm.Realm;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Pushes received and opened, and the show-time reminders. */
@RunWith(RobolectricTestRunner.class)
public class NotificacoesTest {

    private final TimeZone fusoOriginal = TimeZone.getDefault();

    @After
    public void restauraFuso() {
        TimeZone.setDefault(fusoOriginal);
    }

    private static PrincipalActivity principal() {
        PrincipalActivity tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tela;
    }

    private static void recebe(JSONObject dados) {
        // Only payload.additionalData is filled; the handler is called directly on the test
        // thread.
        OSNotification notificacao = new OSNotification();
        notificacao.payload = new OSNotificationPayload();
        notificacao.payload.additionalData = dados;
        new NotificationReceivedHandler().notificationReceived(notificacao);
    }

    private static Realm avisos() {
        return Realm.getInstance(BCApplication.getRealmConfig());
    }

    @Test
    public void pushComDadosGuardaOAvisoESobeOContador() throws Exception {
        PrincipalActivity tela = principal();
        TextView contador = tela.findViewById(R.id.textView_notifications_not_opened);

        recebe(new JSONObject().put("codigo", "12").put("mensagem", "Parque fecha às 18h").put("data", 1700000000000L)
                .put("data_ini", 1700000000000L).put("data_fim", 1800000000000L).put("apenas-parque", "true"));
        // The counter update is posted to the main looper, so it is drained before the view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The filters show that the notice is stored with veioDeNotificacao true and visualizado
        // false.
        Aviso aviso = avisos().where(Aviso.class).equalTo("codigo", "12").equalTo("veioDeNotificacao", true).equalTo("visualizado", false).findFirst();
        assertEquals("Parque fecha às 18h", aviso.getMensagem());
        assertEquals(1700000000000L, aviso.getDatahora());
        assertEquals(1700000000000L, aviso.getData_ini());
        assertEquals(1800000000000L, aviso.getData_fim());
        // "apenas-parque" is sent as the string "true" and read back as a true boolean.
        assertTrue(aviso.isApenasparque());
        assertEquals(View.VISIBLE, contador.getVisibility());
        // One unviewed notice shows as "1".
        assertEquals("1", contador.getText().toString());
    }

    @Test
    public void pushSemDataFimTerminaUmDiaDepoisESemDadosNaoGuarda() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // antes and depois bracket the call in seconds, the unit the stored end time uses.
        long antes = System.currentTimeMillis() / 1000;
        recebe(new JSONObject().put("codigo", 7).put("mensagem", "Chuva"));
        long depois = System.currentTimeMillis() / 1000;
        // Without data_fim, the stored end is the receive time plus one day in seconds; at
        // 1,700,000,000 it is 1,700,086,400. The int code 7 is found as the string "7".
        long fim = avisos().where(Aviso.class).equalTo("codigo", "7").findFirst().getData_fim() - 24L * 60 * 60;
        assertTrue(fim >= antes && fim <= depois);

        // Null data stores nothing, so the count stays at the one notice from before.
        recebe(null);
        assertEquals(1, avisos().where(Aviso.class).findAll().size());
    }

    @Test
    public void pushAbertoAbreAPrincipalComOAviso() {
        // An empty open result is enough; the handler starts PrincipalActivity with abre_aviso
        // set.
        new NotificationOpenedHandler().notificationOpened(new OSNotificationOpenResult());
        Intent aberta = shadowOf((Application) Hospedeiro.app()).getNextStartedActivity();
        assertEquals(PrincipalActivity.class.getName(), aberta.getComponent().getClassName());
        assertTrue(aberta.getBooleanExtra("abre_aviso", false));
    }

    /** Sets the local clock (through the default time zone) to read hora:minuto now; the bundled shows run 09:30 to 19:00. */
    private static void relogio(int hora, int minuto) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Only hours and minutes count; seconds stay as they are, which is why the alarm check
        // allows a minute of error.
        int minutos = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // The offset is the wanted time minus UTC now, in ms: at 10:15 UTC (615 min) asking 08:00
        // (480 min) gives -135 min, -8,100,000 ms.
        TimeZone.setDefault(new SimpleTimeZone((hora * 60 + minuto - minutos) * 60000, "teste"));
    }

    /** The schedule popup, opened from the attractions menu. */
    private static ViewGroup horarios(PrincipalActivity tela) {
        View raiz = tela.getWindow().getDecorView();
        // The schedule item only exists after the attractions menu is open, so the two clicks must
        // come in this order.
        Hospedeiro.comTexto(raiz, "Atrações").performClick();
        Hospedeiro.comTexto(raiz, "Horário das atrações").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tela.findViewById(R.id.lista);
    }

    /** The main screen at the given place, offline, so the schedule is the bundled one. */
    private static PrincipalActivity principalOffline(double latitude, double longitude) {
        Hospedeiro.localizacao(latitude, longitude);
        ConnectivityManager rede = (ConnectivityManager) Hospedeiro.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen falls back to the bundled schedule.
        shadowOf(rede).setActiveNetworkInfo(null);
        return principal();
    }

    @Test
    public void lembrarAgendaOAlarmeQueAvisaECancelarDesfaz() throws Exception {
        // At 08:00 every bundled show is still ahead.
        relogio(8, 0);
        PrincipalActivity tela = principalOffline(-26.8040, -48.6160);
        ViewGroup lista = horarios(tela);
        String[] inicios = {"09:30", "11:00", "14:00", "16:00", "19:00"};
        assertEquals(inicios.length, lista.getChildCount());
        for (int i = 0; i < inicios.length; i++)
            assertEquals(inicios[i], ((TextView) lista.getChildAt(i).findViewById(R.id.txt_inicio)).getText().toString());

        // Row 4 is the 19:00 parade, the last show of the day.
        View desfile = lista.getChildAt(4);
        assertEquals("Desfile de Personagens", ((TextView) desfile.findViewById(R.id.txt_atracao)).getText().toString());
        desfile.findViewById(R.id.botaoAlarme).performClick();

        Realm roteiro = Realm.getInstance(BCApplication.getScriptRealmConfig());
        // One click stores the attraction in the itinerary under id 5 and its show in the
        // schedules Realm.
        assertEquals("Desfile de Personagens", roteiro.where(AtracaoRoteiro.class).equalTo("id", 5).findFirst().getNome());
        assertNotNull(Realm.getInstance(BCApplication.getSchedulesRealmConfig()).where(Horario.class).equalTo("id", 5).findFirst());
        ShadowAlarmManager alarmes = shadowOf((AlarmManager) tela.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarmes.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarme = alarmes.getScheduledAlarms().get(0);
        Calendar esperado = Calendar.getInstance();
        esperado.set(Calendar.HOUR_OF_DAY, 18);
        esperado.set(Calendar.MINUTE, 30);
        // The alarm is due at 18:30 today, 30 minutes before the 19:00 start.
        assertTrue(Math.abs(alarme.getTriggerAtMs() - esperado.getTimeInMillis()) < 60000);

        // Firing the alarm and draining the looper posts exactly one notification with the show's
        // name and time.
        alarmes.fireAlarm(alarme);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> postadas = shadowOf((NotificationManager) tela.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, postadas.size());
        assertEquals("A Atração Desfile de Personagens vai começar às 19:00. Não perca!",
                shadowOf(postadas.get(0)).getContentText().toString());

        // The button shown once the reminder is set cancels the alarm and deletes both stored
        // rows.
        desfile.findViewById(R.id.botaoAlarmeAtivado).performClick();
        assertTrue(alarmes.getScheduledAlarms().isEmpty());
        assertNull(roteiro.where(AtracaoRoteiro.class).equalTo("id", 5).findFirst());
        assertNull(Realm.getInstance(BCApplication.getSchedulesRealmConfig()).where(Horario.class).equalTo("id", 5).findFirst());
    }

    @Test
    public void lembrarDoShowDeUmaAtracaoDoCatalogoNaoSeConfundeComOutraDoRoteiro() {
        // Show 1 is attraction 105's; the itinerary already holds attraction 1.
        Realm.getInstance(BCApplication.getRealmConfig()).executeTransaction(r -> {
            Atracao acrobacias = new Atracao();
            acrobacias.setId("105");
            acrobacias.setNome("Show de Acrobacias");
            r.copyToRealm(acrobacias);
        });
        Realm roteiro = Realm.getInstance(BCApplication.getScriptRealmConfig());
        roteiro.executeTransaction(r -> {
            AtracaoRoteiro roda = new AtracaoRoteiro();
            roda.setId(1);
            roda.setNome("Roda-Gigante");
            r.copyToRealm(roda);
        });
        relogio(8, 0);
        // Row 1 is the 11:00 show, which belongs to attraction 105.
        View show = horarios(principalOffline(-26.8040, -48.6160)).getChildAt(1);

        show.findViewById(R.id.botaoAlarme).performClick();
        // The reminder is stored under 105, the show's attraction, not under the itinerary's
        // existing id 1.
        assertEquals("Show de Acrobacias", roteiro.where(AtracaoRoteiro.class).equalTo("id", 105).findFirst().getNome());
        show.findViewById(R.id.botaoAlarmeAtivado).performClick();
        assertNull(roteiro.where(AtracaoRoteiro.class).equalTo("id", 105).findFirst());
        // Cancelling removes only 105; the Roda-Gigante entry stays.
        assertEquals("Roda-Gigante", roteiro.where(AtracaoRoteiro.class).equalTo("id", 1).findFirst().getNome());
    }

    @Test
    public void lembrarSoDentroDoParqueEAteMeiaHoraAntes() {
        relogio(10, 45);
        PrincipalActivity tela = principalOffline(-26.8040, -48.6160);
        ViewGroup lista = horarios(tela);
        // At 10:45 the 11:00 show is 15 minutes away, so neither reminder button is shown.
        assertEquals(View.GONE, lista.getChildAt(1).findViewById(R.id.botaoAlarme).getVisibility());
        assertEquals(View.GONE, lista.getChildAt(1).findViewById(R.id.botaoAlarmeAtivado).getVisibility());
        // The 14:00 show is hours away and inside the park, so its button is shown.
        assertEquals(View.VISIBLE, lista.getChildAt(2).findViewById(R.id.botaoAlarme).getVisibility());

        Hospedeiro.localizacao(-26.90, -48.70);
        // The popup is opened again so it rebuilds with the new location outside the park, where
        // even the 14:00 button is hidden.
        lista = horarios(tela);
        assertEquals(View.GONE, lista.getChildAt(2).findViewById(R.id.botaoAlarme).getVisibility());
    }
}
