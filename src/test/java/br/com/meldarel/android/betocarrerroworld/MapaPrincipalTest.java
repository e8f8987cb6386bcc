/*
 * Robolectric tests of the main map screen: the "Onde estou" button, attraction pins that add to
 * or remove from the itinerary Realm, the back key, and a destroyed screen that must ignore later
 * events. abre builds and drains the screen, passa moves the main looper's clock forward so
 * delayed posts run, and pino scans the MapView's direct children for a marker view of a given
 * class. In these tests -26.8040, -48.6160 counts as inside the park and -26.90, -48.70 as
 * outside. Pins only show up after passa(2000), never right after the call that asks for them.
 */
package br.com.meldarel.android.betocarrerroworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.model.AtracaoRoteiro;
import br.com.meldarel.android.betocarrerroworld.model.Aviso;
import br.com.meldarel.android.betocarrerroworld.ui.MarcadorAtracaoView;
import br.com.meldarel.android.betocarrerroworld.ui.MarcadorOndeEstouView;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MapaPrincipalTest {

    /**
     * The drain runs whatever was posted during create, start and resume before a test touches the
     * screen.
     */
    private static PrincipalActivity abre() {
        PrincipalActivity tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tela;
    }

    private static void passa(long ms) {
        // Tasks due within ms of the shadow clock run in order; nothing later runs, so a 500 ms
        // step leaves a 2000 ms post pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The marker view of that class the MarkerViewManager put inside the MapView, or null. */
    private static <T extends View> T pino(PrincipalActivity tela, Class<T> classe) {
        ViewGroup mapa = tela.findViewById(R.id.map);
        // Only direct children are checked; a marker nested deeper in the MapView would not be
        // found.
        for (int i = 0; i < mapa.getChildCount(); i++)
            if (classe.isInstance(mapa.getChildAt(i))) return classe.cast(mapa.getChildAt(i));
        return null;
    }

    private static void clicaOndeEstou(PrincipalActivity tela) {
        // comTexto needs an exact text match; with no match clica gets null and the test fails.
        Hospedeiro.clica(Hospedeiro.comTexto(tela.getWindow().getDecorView(), "Onde estou"));
    }

    /**
     * A fresh unmanaged object on each call; its id is the string "107", which the itinerary later
     * holds as the number 107.
     */
    private static Atracao barcoPirata() {
        Atracao a = new Atracao();
        a.setId("107");
        a.setNome("Barco Pirata");
        a.setTipo("1");
        a.setFila("30 MINUTOS");
        a.setLatitude(-26.8058);
        a.setLongitude(-48.6131);
        return a;
    }

    @Test
    public void ondeEstouDentroDoParquePoeOPinoDoUsuario() {
        // The location is set before the screen opens, so the screen already has a fix when the
        // button is clicked.
        Hospedeiro.localizacao(-26.8040, -48.6160);
        PrincipalActivity tela = abre();
        clicaOndeEstou(tela);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.fechar_overlay).getVisibility());
        // Right after the click the overlay is up but the user pin is not yet added.
        assertNull(pino(tela, MarcadorOndeEstouView.class));
        passa(2000);
        assertNotNull(pino(tela, MarcadorOndeEstouView.class));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ondeEstouSemLocalizacaoOuForaDoParqueMostraAlertaDeGps() {
        // No location was ever simulated here, which takes the same alert path as a point outside
        // the park.
        PrincipalActivity semFix = abre();
        clicaOndeEstou(semFix);
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alerta).getMessage().toString().startsWith("Parece que você não está dentro do parque"));

        Hospedeiro.localizacao(-26.90, -48.70);
        PrincipalActivity fora = abre();
        clicaOndeEstou(fora);
        AlertDialog outro = ShadowAlertDialog.getLatestAlertDialog();
        // Proves the second alert is a new dialog and not the first one still reported as the
        // latest.
        assertNotSame(alerta, outro);
        assertTrue(shadowOf(outro).getMessage().toString().startsWith("Parece que você não está dentro do parque"));
        passa(2000);
        // After the full delay there is still no user pin, and the overlay was never left shown.
        assertNull(pino(fora, MarcadorOndeEstouView.class));
        assertEquals(View.GONE, fora.findViewById(R.id.fechar_overlay).getVisibility());
    }

    @Test
    public void adicionarERemoverNoPinoAtualizaORoteiroETrocaOsBotoes() {
        PrincipalActivity tela = abre();
        tela.posicionaPinAtracao(barcoPirata());
        passa(2000);
        MarcadorAtracaoView pino = pino(tela, MarcadorAtracaoView.class);
        View adicionar = pino.findViewById(R.id.textView_adicionarAMeuRoteiro);
        View remover = pino.findViewById(R.id.textView_removerDeMeuRoteiro);
        // The itinerary lives in the script Realm, apart from the default config used for notices.
        Realm roteiro = Realm.getInstance(BCApplication.getScriptRealmConfig());

        Hospedeiro.clica(adicionar);
        assertEquals(View.GONE, adicionar.getVisibility());
        assertEquals(View.VISIBLE, remover.getVisibility());
        AtracaoRoteiro guardada = roteiro.where(AtracaoRoteiro.class).equalTo("id", 107).findFirst();
        assertEquals("Barco Pirata", guardada.getNome());
        // A freshly added attraction is stored with jaFui false.
        assertFalse(guardada.getJaFui());

        // A new pin of an attraction already in the itinerary starts with "remover".
        tela.posicionaPinAtracao(barcoPirata());
        passa(2000);
        // The second pin is a new marker view, so the buttons are looked up again instead of
        // reusing the old references.
        pino = pino(tela, MarcadorAtracaoView.class);
        adicionar = pino.findViewById(R.id.textView_adicionarAMeuRoteiro);
        remover = pino.findViewById(R.id.textView_removerDeMeuRoteiro);
        assertEquals(View.GONE, adicionar.getVisibility());

        Hospedeiro.clica(remover);
        assertEquals(View.VISIBLE, adicionar.getVisibility());
        assertEquals(View.GONE, remover.getVisibility());
        // The query has no filter, so null means the itinerary is empty, not just that id 107 is
        // gone.
        assertNull(roteiro.where(AtracaoRoteiro.class).findFirst());
    }

    @Test
    public void voltarComPinoAbertoFechaOPinoEFicaNaTela() {
        PrincipalActivity tela = abre();
        tela.posicionaPinAtracao(barcoPirata());
        passa(2000);
        assertNotNull(pino(tela, MarcadorAtracaoView.class));

        // The first back press only closes the pin and its overlay; the second one finishes the
        // screen.
        voltar(tela);
        assertNull(pino(tela, MarcadorAtracaoView.class));
        assertEquals(View.GONE, tela.findViewById(R.id.fechar_overlay).getVisibility());
        assertFalse(tela.isFinishing());

        voltar(tela);
        assertTrue(tela.isFinishing());
    }

    @Test
    public void voltarComOSubmenuAbertoFechaOSubmenu() {
        PrincipalActivity tela = abre();
        Hospedeiro.clica(tela.findViewById(R.id.windowtitle_button2));
        voltar(tela);
        // Closing the submenu empties espacoParaSubmenu and clears submenuAtivado, and the screen
        // stays open.
        assertEquals(0, tela.espacoParaSubmenu.getChildCount());
        assertFalse(tela.submenuAtivado);
        assertFalse(tela.isFinishing());
        voltar(tela);
        assertTrue(tela.isFinishing());
    }

    @Test
    public void ondeEstouDuasVezesLogoFechaOPino() {
        Hospedeiro.localizacao(-26.8040, -48.6160);
        PrincipalActivity tela = abre();
        clicaOndeEstou(tela);
        passa(500);
        // A second click 500 ms after the first, before the pin is due, closes it, so nothing
        // appears after the rest of the delay.
        clicaOndeEstou(tela);
        passa(2000);
        assertNull(pino(tela, MarcadorOndeEstouView.class));
    }

    @Test
    public void telaDestruidaNaoRecebeAvisosNemPinos() {
        // The controller is kept so the test can drive the screen through pause, stop and destroy.
        ActivityController<PrincipalActivity> controle = Robolectric.buildActivity(PrincipalActivity.class).setup();
        PrincipalActivity tela = controle.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pin is asked for before destruction; its delayed add must not show up afterwards.
        tela.posicionaPinAtracao(barcoPirata());
        controle.pause().stop().destroy();
        Realm.getInstance(BCApplication.getRealmConfig()).executeTransaction(r -> r.copyToRealm(new Aviso()));
        // An unviewed notice plus this bus event is what raises the counter on a live screen;
        // after destroy the counter stays GONE.
        BCApplication.getEventbus().post(new NotificationListener());
        passa(2000);
        assertEquals(View.GONE, tela.findViewById(R.id.textView_notifications_not_opened).getVisibility());
        assertNull(pino(tela, MarcadorAtracaoView.class));
    }

    private static void voltar(PrincipalActivity tela) {
        // Down then up is the pair the system sends for one back press; the drain then runs what
        // the press posted.
        tela.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tela.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
