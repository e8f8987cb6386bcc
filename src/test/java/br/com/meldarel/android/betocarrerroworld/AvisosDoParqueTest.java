/*
 * Robolectric tests of the notices popup in PrincipalActivity. Each test writes a ServidorParque
 * mensagens.json, may store notices in Realm first, and sets the device location through
 * Hospedeiro. Every time is a Unix-seconds offset from AGORA, so each case sits a known distance
 * before or after now, or at a day boundary from inicioDoDia.
 */
package br.com.meldarel.android.betocarrerroworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.meldarel.android.betocarrerroworld.model.Aviso;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import parqueapi.ServidorParque;

/** The park notices popup: fetched or stored notices, filtered for where the user is, newest first, all marked seen. */
@RunWith(RobolectricTestRunner.class)
public class AvisosDoParqueTest {

    /**
     * Taken once when the class loads, in seconds, the unit the notice fields use.
     */
    private static final long AGORA = new Date().getTime() / 1000;
    private static final long DIA = 86400;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ServidorParque servidor;

    @After
    public void paraServidor() {
        if (servidor != null) servidor.para();
    }

    private void iniciaServidor(String segredo, String mensagens) throws Exception {
        File dados = temp.newFolder("dados");
        Files.writeString(new File(dados, "mensagens.json").toPath(), mensagens);
        servidor = ServidorParque.inicia(dados, segredo, new File("target/park-api.p12"));
    }

    /** 00:00 of today plus that many days, on the device's clock, in seconds. */
    private static long inicioDoDia(int dias) {
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DAY_OF_YEAR, dias);
        dia.set(Calendar.HOUR_OF_DAY, 0);
        dia.set(Calendar.MINUTE, 0);
        dia.set(Calendar.SECOND, 0);
        // MILLISECOND is not cleared, but dividing by 1000 drops it. inicioDoDia(-1) is yesterday
        // at 00:00, and inicioDoDia(0) is today at 00:00.
        return dia.getTimeInMillis() / 1000;
    }

    private static String json(String codigo, long datahora, long ini, long fim, boolean apenasParque) {
        // The server's keys for the send time and the park-only flag use hyphens, unlike the other
        // fields.
        return "{\"codigo\":\"" + codigo + "\",\"mensagem\":\"Aviso " + codigo + "\",\"data-hora\":" + datahora
                + ",\"data_ini\":" + ini + ",\"data_fim\":" + fim + ",\"apenas-parque\":" + apenasParque + "}";
    }

    private static void guarda(String codigo, long fim, boolean apenasParque) {
        Aviso aviso = new Aviso();
        aviso.setCodigo(codigo);
        aviso.setMensagem("Aviso " + codigo);
        // Fixed send and start times in the past, so only the end and the flag vary between stored
        // notices.
        aviso.setDatahora(AGORA - DIA);
        aviso.setData_ini(AGORA - 2 * DIA);
        aviso.setData_fim(fim);
        aviso.setApenasparque(apenasParque);
        Realm realm = Realm.getInstance(BCApplication.getRealmConfig());
        realm.beginTransaction();
        realm.copyToRealm(aviso);
        realm.commitTransaction();
    }

    private static PrincipalActivity principal(double latitude, double longitude) {
        // The location is set before the activity is built, so it is already in place when startup
        // reads it; roda(100) lets startup finish.
        Hospedeiro.localizacao(latitude, longitude);
        PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        Hospedeiro.roda(100);
        return principal;
    }

    /** Opens the popup from the "+" submenu and waits for the request's answer; returns the listed codes, newest first. */
    private static String abreAvisos(PrincipalActivity principal) {
        principal.findViewById(R.id.windowtitle_button2).performClick();
        // Lets the "+" submenu open before its button is clicked.
        Hospedeiro.roda(50);
        principal.findViewById(R.id.but_avisos_do_parque).performClick();
        ListView lista = principal.findViewById(R.id.list_avisos);
        // With no notices the list may never get an adapter, so the empty-state text also ends the
        // wait.
        assertTrue(Hospedeiro.rodaAte(() -> lista.getAdapter() != null || semAvisos(principal), 10000));
        StringBuilder codigos = new StringBuilder();
        ListAdapter adapter = lista.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, lista);
            String mensagem = ((TextView) item.findViewById(R.id.item_value)).getText().toString();
            // "Aviso x" becomes x, and the codes are joined in list order, so "gba" means g, then
            // b, then a.
            codigos.append(mensagem.replace("Aviso ", ""));
        }
        return codigos.toString();
    }

    private static boolean semAvisos(PrincipalActivity principal) {
        return principal.findViewById(R.id.texto_sem_avisos).getVisibility() == View.VISIBLE;
    }

    private static boolean todosVistos() {
        return Realm.getInstance(BCApplication.getRealmConfig()).where(Aviso.class).equalTo("visualizado", false).findAll().isEmpty();
    }

    @Test
    public void mostraOsAvisosDoServidorParaOndeOUsuarioEsta() throws Exception {
        iniciaServidor(Hospedeiro.app().getString(R.string.api_secret), "["
                + json("a", AGORA - 7200, AGORA - 3 * DIA, AGORA + 3 * DIA, true) + ","
                + json("b", AGORA - 3600, AGORA - 3 * DIA, AGORA + 3 * DIA, true) + ","
                + json("c", AGORA - 3600, AGORA - 3 * DIA, AGORA + 3 * DIA, false) + ","
                + json("d", AGORA - 3600, AGORA - 9 * DIA, AGORA - 3 * DIA, true) + ","
                + json("e", AGORA - 3600, AGORA + DIA, AGORA + 3 * DIA, true) + ","
                + json("f", AGORA - 1800, AGORA - 3 * DIA, inicioDoDia(-1), true) + ","
                + json("g", AGORA - 900, AGORA - 3 * DIA, inicioDoDia(0), true) + "]");
        guarda("velho", AGORA + DIA, true);
        // A point inside the park; the badge counts the stored "velho", which is not yet seen.
        PrincipalActivity principal = principal(-26.8040, -48.6160);
        TextView selo = principal.findViewById(R.id.textView_notifications_not_opened);
        assertEquals(View.VISIBLE, selo.getVisibility());
        assertEquals("1", selo.getText().toString());

        // Inside the park: the current park-only notices, newest first, to the end of their end day
        // (today's, not yesterday's); the stored one was replaced.
        assertEquals("gba", abreAvisos(principal));
        assertEquals(View.GONE, selo.getVisibility());
        assertTrue(todosVistos());
        assertNull(Realm.getInstance(BCApplication.getRealmConfig()).where(Aviso.class).equalTo("codigo", "velho").findFirst());

        // Outside the park: only the notice meant for outside.
        Hospedeiro.localizacao(-26.90, -48.70);
        assertEquals("c", abreAvisos(principal));
        assertTrue(todosVistos());
    }

    @Test
    public void semRespostaMostraOsAvisosGuardados() throws Exception {
        // The server refuses the key and has no notices, so the popup shows only what is stored.
        iniciaServidor("outro-segredo", "[]");
        PrincipalActivity principal = principal(-26.90, -48.70);

        assertEquals("", abreAvisos(principal));
        assertTrue(semAvisos(principal));

        // A stored notice lasts to its stored end, the last second of its end day.
        guarda("vale", AGORA + 400, false);
        guarda("venceu", AGORA - 400, false);
        guarda("parque", AGORA + DIA, true);
        // "venceu" ended 400 s ago, and "parque" is park-only while the user is outside, which
        // leaves "vale", ending in 400 s.
        assertEquals("vale", abreAvisos(principal));
        assertEquals(View.GONE, principal.findViewById(R.id.texto_sem_avisos).getVisibility());
        assertTrue(todosVistos());
    }
}
