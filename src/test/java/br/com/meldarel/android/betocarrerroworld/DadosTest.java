/*
 * Robolectric tests of starting with the network down. The splash stores the attractions bundled
 * with the app in Realm, with their queue values turned into display texts. The main screen then
 * adds an attraction to "Meu roteiro" from its map pin and deletes it again. iniciaOffline reports
 * the network as disconnected only while the splash is being set up.
 */
package br.com.meldarel.android.betocarrerroworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.model.AtracaoRoteiro;
import br.com.meldarel.android.betocarrerroworld.ui.MarcadorAtracaoView;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;
import br.com.meldarel.android.betocarrerroworld.ui.SplashActivity;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class DadosTest {

    /** Starts the splash with the network down; returns the main screen it opened, map ready. */
    private static PrincipalActivity iniciaOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Hospedeiro.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be restored once the splash is done.
        NetworkInfo conectada = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi network makes NetworkHelper.isConnected answer false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Offline, the splash finishes during setup itself, without waiting on the clock.
        assertTrue(splash.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(conectada);
        PrincipalActivity tela = (PrincipalActivity) Hospedeiro.proximaTela();
        // Runs the work posted while the main screen started, such as the map setup.
        shadowOf(Looper.getMainLooper()).idle();
        return tela;
    }

    @Test
    public void inicioOfflineGuardaAtracoesDoPacoteComTextosDeFila() throws Exception {
        assertTrue(iniciaOffline() != null);
        Realm realm = Realm.getInstance(BCApplication.getRealmConfig());
        assertEquals(12, realm.where(Atracao.class).findAll().size());
        // Each row holds an id, the expected regular-line text and the expected fast-line text;
        // the trailing notes give the raw bundled values.
        String[][] esperado = {
                {"103", "TEMPORARIAMENTE FECHADO", "TEMPORARIAMENTE FECHADO"}, // ""
                {"201", null, null},                                           // "0"
                {"101", "15 MINUTOS", "5 MINUTOS"},
                {"107", "30 MINUTOS", null},
                {"104", "MANUTENÇÃO PREVENTIVA ANUAL", "MANUTENÇÃO PREVENTIVA ANUAL"}, // "fechado"
                {"105", "VERIFIQUE HORÁRIO", "VERIFIQUE HORÁRIO"},             // "1"
                {"106", "VERIFIQUE HORÁRIO", "VERIFIQUE HORÁRIO"},             // horaini "14:00:00", fila "20"
        };
        for (String[] e : esperado) {
            Atracao a = realm.where(Atracao.class).equalTo("id", e[0]).findFirst();
            // The id is the assertion message, so a failure names its row.
            assertEquals(e[0], e[1], a.getFila());
            assertEquals(e[0], e[2], a.getFilaFast());
        }
        assertEquals("Barco Pirata", realm.where(Atracao.class).equalTo("id", "107").findFirst().getNome());

        // The splash's 15 s fallback for a slow answer does not open the main screen a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Any further activity intent with a component would be a second opening; false means none
        // came within the 2 s.
        assertFalse(Hospedeiro.rodaAte(() -> {
            Intent aberta = shadowOf((Application) Hospedeiro.app()).getNextStartedActivity();
            return aberta != null && aberta.getComponent() != null;
        }, 2000));
    }

    @Test
    public void atracaoDoPinVaiParaMeuRoteiroESaiDeLa() throws Exception {
        PrincipalActivity tela = iniciaOffline();
        View raiz = tela.getWindow().getDecorView();
        Hospedeiro.clica(Hospedeiro.comTexto(raiz, "Atrações"));
        Hospedeiro.clica(Hospedeiro.comTexto(raiz, "Ache sua atração"));
        // The click goes to the row that holds the name text.
        Hospedeiro.clica((View) Hospedeiro.comTexto(tela.espacoParaPopups, "Barco Pirata").getParent());
        // Gives the map time to move to the attraction and add its pin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ViewGroup mapa = tela.findViewById(R.id.map);
        // The newest child of the map is the attraction's pin.
        assertTrue(mapa.getChildAt(mapa.getChildCount() - 1) instanceof MarcadorAtracaoView);
        Hospedeiro.clica(mapa.findViewById(R.id.textView_adicionarAMeuRoteiro));
        // The bundled attractions have no photo: "Saiba mais" shows no image box.
        Hospedeiro.clica(mapa.findViewById(R.id.textView_saibaMais));
        assertEquals(View.GONE, tela.espacoParaPopups.findViewById(R.id.imagem_sobreatracao).getVisibility());

        Hospedeiro.clica(Hospedeiro.comTexto(raiz, "Atrações"));
        Hospedeiro.clica(Hospedeiro.comTexto(raiz, "Meu roteiro"));
        ViewGroup lista = tela.espacoParaPopups.findViewById(R.id.list_atracoes);
        assertEquals(1, lista.getChildCount());
        assertEquals("Barco Pirata", ((TextView) lista.findViewById(R.id.txt_atracao)).getText().toString());
        // The route row shows the wait copied from attraction 107.
        assertEquals("30 MINUTOS", ((TextView) lista.findViewById(R.id.txt_fila)).getText().toString());
        View semRoteiro = tela.espacoParaPopups.findViewById(R.id.texto_sem_roteiro);
        assertEquals(View.GONE, semRoteiro.getVisibility());

        Hospedeiro.clica(lista.findViewById(R.id.imageView_excluir));
        assertEquals(0, lista.getChildCount());
        assertEquals(View.VISIBLE, semRoteiro.getVisibility());
        // The route is kept under its own Realm config, and deleting its only row leaves it empty.
        assertNull(Realm.getInstance(BCApplication.getScriptRealmConfig()).where(AtracaoRoteiro.class).findFirst());
    }
}
