/*
 * Robolectric tests that start a local ServidorParque on a temporary copy of stub data, then run
 * the app against it. The tests check what the splash stores in Realm, how its banners and
 * progress bar behave, and which analytics lines the server writes. Each test first calls
 * iniciaServidor, passing either the app's api_secret or a secret the app lacks. Hospedeiro
 * helpers advance the clock until a condition holds or a time limit passes, and @After stops the
 * server.
 */
package br.com.meldarel.android.betocarrerroworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.model.Aviso;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;
import br.com.meldarel.android.betocarrerroworld.ui.SplashActivity;

import com.android.volley.NetworkDispatcher;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowView;

import parqueapi.ServidorParque;

/** The park API as the app uses it: the online start, the start on a refused key, analytics events. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApiDoParqueTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ServidorParque servidor;
    /**
     * The server's data folder, kept so a test can change its JSON files after the server starts
     * and before the splash sends its requests.
     */
    private File dados;

    @After
    public void paraServidor() {
        // The setting is static, so it is turned off again here; otherwise real draw traversals
        // would carry on into later tests.
        ShadowView.setUseRealDrawTraversals(false);
        if (servidor != null) servidor.para();
    }

    /** The screen is drawn frame by frame as the clock runs, so the progress bar's animation takes its time. */
    @Before
    public void desenhaQuadros() {
        ShadowChoreographer.setPaused(true);
        ShadowView.setUseRealDrawTraversals(true);
    }

    private void iniciaServidor(String segredo) throws Exception {
        dados = temp.newFolder("dados");
        // Relative to the working directory the tests run in.
        Path origem = new File("stubs/dados-parque").toPath();
        try (Stream<Path> arquivos = Files.walk(origem)) {
            for (Path p : (Iterable<Path>) arquivos::iterator) {
                // Files.walk yields the root first; copying it would resolve to dados itself,
                // which already exists. Parents come before their children, so each directory
                // exists before its files are copied into it.
                if (!p.equals(origem)) Files.copy(p, dados.toPath().resolve(origem.relativize(p)));
            }
        }
        // With a secret other than R.string.api_secret, the server refuses the app's key, as
        // chaveRecusadaIniciaComOsDadosDoAplicativo relies on.
        servidor = ServidorParque.inicia(dados, segredo, new File("target/park-api.p12"));
    }

    private static Atracao atracao(String id) {
        // Returns null when no attraction has that id, which the refused-key test checks for
        // "167".
        return Realm.getInstance(BCApplication.getRealmConfig()).where(Atracao.class).equalTo("id", id).findFirst();
    }

    /** Clicks the banner and returns the link it opens, or null. */
    private static String linkDoBanner(Activity splash) {
        splash.findViewById(R.id.imageView_announcer).performClick();
        // Each call takes the next started intent off the shadow queue, so one click's intent is
        // read only once.
        Intent intent = shadowOf((Application) Hospedeiro.app()).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private static int cor(ImageView imagem) {
        // A drawable that is not a bitmap gives 0, so blue and green are both 0 and neither
        // comparison passes until a bitmap banner is shown.
        return imagem.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) imagem.getDrawable()).getBitmap().getPixel(1, 1) : 0;
    }

    private static Activity esperaPrincipal(long ms) {
        // A one-element array, so the lambda can hand the screen back out.
        Activity[] tela = new Activity[1];
        Hospedeiro.rodaAte(() -> {
            try {
                tela[0] = Hospedeiro.proximaTela();
            } catch (ClassNotFoundException e) {
                // The lambda cannot throw the checked exception, so it is wrapped.
                throw new IllegalStateException(e);
            }
            return tela[0] != null;
        }, ms);
        // Null if no screen opened within ms.
        return tela[0];
    }

    @Test
    public void inicioOnlineGuardaDadosDoServidorMostraBannersEAbreAPrincipal() throws Exception {
        iniciaServidor(Hospedeiro.app().getString(R.string.api_secret));
        // setup() runs create, start and resume, which starts the splash's requests.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View barra = splash.findViewById(R.id.cvProgressBar);

        ImageView banner = splash.findViewById(R.id.imageView_announcer);

        // Banner 1 (blue), then banner 2 (green) 5 s later, each opening its own link, then the main screen.
        assertTrue(Hospedeiro.rodaAte(() -> barra.getVisibility() == View.VISIBLE, 10000));
        // Start of the splash time counted in the last check.
        long inicioDaBarra = SystemClock.uptimeMillis();
        assertTrue(Hospedeiro.rodaAte(() -> Color.blue(cor(banner)) > Color.green(cor(banner)), 3000));
        assertEquals("https://www.parque.example/ingressos", linkDoBanner(splash));
        long banner1 = SystemClock.uptimeMillis();
        assertTrue(Hospedeiro.rodaAte(() -> Color.green(cor(banner)) > Color.blue(cor(banner)), 7000));
        // 4.5 s rather than 5 s leaves room for the steps rodaAte takes.
        assertTrue(SystemClock.uptimeMillis() - banner1 >= 4500);
        assertEquals("https://www.parque.example/shows", linkDoBanner(splash));

        Realm realm = Realm.getInstance(BCApplication.getRealmConfig());
        assertEquals(8, realm.where(Atracao.class).findAll().size());
        assertEquals("boca-do-leao", atracao("167").getCodigo());
        assertEquals("atracao-super-carros", atracao("207").getCodigo());
        // Queue values reach Realm as display texts; 201 has no regular-line text, while its fast
        // line shows it closed.
        assertEquals("15 MINUTOS", atracao("167").getFila());
        assertEquals("5 MINUTOS", atracao("167").getFilaFast());
        assertNull(atracao("201").getFila());
        assertEquals("TEMPORARIAMENTE FECHADO", atracao("201").getFilaFast());
        assertEquals("MANUTENÇÃO PREVENTIVA ANUAL", atracao("202").getFila());
        assertEquals("TEMPORARIAMENTE FECHADO", atracao("203").getFila());
        assertEquals("VERIFIQUE HORÁRIO", atracao("204").getFila());
        assertEquals("VERIFIQUE HORÁRIO", atracao("205").getFilaFast());

        assertEquals(2, realm.where(Aviso.class).findAll().size());
        Aviso aviso = realm.where(Aviso.class).equalTo("codigo", "1").findFirst();
        // The end is kept as the last second of its day: 86399 = 86400 − 1 seconds after the given
        // time.
        assertEquals(2000000000L + 86399, aviso.getData_fim());
        assertTrue(aviso.isApenasparque());
        // First start: every notice counts as seen.
        assertTrue(realm.where(Aviso.class).equalTo("visualizado", false).findAll().isEmpty());

        Activity principal = esperaPrincipal(8000);
        assertTrue(principal instanceof PrincipalActivity);
        // The main screen opens no sooner than 10 s after the bar appears, even when the data
        // arrives earlier.
        assertTrue(SystemClock.uptimeMillis() - inicioDaBarra >= 10000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void chaveRecusadaIniciaComOsDadosDoAplicativo() throws Exception {
        // The server refuses the key the app sends.
        iniciaServidor("outro-segredo");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Activity principal = esperaPrincipal(10000);
        assertTrue(principal instanceof PrincipalActivity);
        // The bar stays hidden, and the main screen opens on the data bundled with the app.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.cvProgressBar).getVisibility());
        Realm realm = Realm.getInstance(BCApplication.getRealmConfig());
        // 12 is the bundled count; "107" exists only in the bundled data, and "167" only on the
        // server.
        assertEquals(12, realm.where(Atracao.class).findAll().size());
        assertEquals("barco-pirata", atracao("107").getCodigo());
        assertNull(atracao("167"));
        assertTrue(realm.where(Aviso.class).findAll().isEmpty());
    }

    /** Takes a field out of one record of a data file of the server. */
    private void semCampo(String arquivo, int registro, String campo) throws Exception {
        Path caminho = new File(dados, arquivo).toPath();
        // The file is one JSON array of records; registro is a zero-based index into it.
        JSONArray lista = new JSONArray(Files.readString(caminho));
        lista.getJSONObject(registro).remove(campo);
        Files.writeString(caminho, lista.toString());
    }

    @Test
    public void registroSemCampoDeixaOsDadosGuardados() throws Exception {
        iniciaServidor(Hospedeiro.app().getString(R.string.api_secret));
        // Takes the name from the second attraction, the end from the first notice and the id from
        // the first show time, and leaves no splash banners.
        semCampo("atracoes.json", 1, "nome");
        semCampo("mensagens.json", 0, "data_fim");
        semCampo("horarios.json", 0, "id");
        Files.writeString(new File(dados, "splash.json").toPath(), "[]");
        // A notice already stored before the start, to see whether the server's broken list
        // replaces it.
        Aviso guardado = new Aviso();
        guardado.setCodigo("velho");
        guardado.setMensagem("Aviso velho");
        guardado.setData_fim(2000000000L);
        Realm realm = Realm.getInstance(BCApplication.getRealmConfig());
        realm.executeTransaction(r -> r.copyToRealm(guardado));

        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity principal = esperaPrincipal(10000);
        // 12 is the bundled count, not the server's, so the attractions list with a missing field
        // was not stored.
        assertEquals(12, realm.where(Atracao.class).findAll().size());
        assertNotNull(realm.where(Aviso.class).equalTo("codigo", "velho").findFirst());

        // The show times are the bundled ones, the notices the stored one.
        View raiz = principal.getWindow().getDecorView();
        Hospedeiro.clica(Hospedeiro.comTexto(raiz, "Atrações"));
        Hospedeiro.clica(Hospedeiro.comTexto(raiz, "Horário das atrações"));
        ViewGroup horarios = principal.findViewById(R.id.lista);
        assertTrue(Hospedeiro.rodaAte(() -> horarios.getChildCount() > 0, 10000));
        // 5 rows come from the bundled show times.
        assertEquals(5, horarios.getChildCount());
        Hospedeiro.clica(principal.findViewById(R.id.windowtitle_button2));
        Hospedeiro.clica(principal.findViewById(R.id.but_avisos_do_parque));
        ListView avisos = principal.findViewById(R.id.list_avisos);
        assertTrue(Hospedeiro.rodaAte(() -> avisos.getAdapter() != null, 10000));
        // The only notice listed is the stored "velho".
        assertEquals(1, avisos.getAdapter().getCount());
    }

    private static long despachantes() {
        // Counts live Volley dispatcher threads across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void sendLogGravaUmEventoPorChamadaComDentroDoParque() throws Exception {
        iniciaServidor(Hospedeiro.app().getString(R.string.api_secret));
        File log = new File(dados, "relatorio.log");
        // Events go through the app's queue and start no threads of their own.
        BCApplication.getInstance().getRequestQueue();
        long threads = despachantes();

        // The first argument is the string "true" or "false"; the server logs it as "1" or "0".
        AnalyticService.sendLog("true", "Clicar no menu inferior", "Onde Estou");
        AnalyticService.sendLog("false", "Clicar no menu inferior", "Tire sua Foto");

        assertTrue(Hospedeiro.rodaAte(() -> log.exists() && linhas(log).size() == 2, 10000));
        // Runs another 500 ms after two lines appear, so a stray third line would fail the count
        // below.
        Hospedeiro.roda(500);
        Map<String, JSONObject> eventos = new HashMap<>();
        // Keyed by detalhe because the two requests may reach the log in either order.
        for (String linha : linhas(log)) {
            JSONObject evento = new JSONObject(linha);
            eventos.put(evento.getString("detalhe"), evento);
        }
        assertEquals(2, linhas(log).size());
        assertEquals("1", eventos.get("Onde Estou").getString("dentro_parque"));
        assertEquals("0", eventos.get("Tire sua Foto").getString("dentro_parque"));
        assertEquals("Clicar no menu inferior", eventos.get("Onde Estou").getString("acao"));
        assertEquals("android", eventos.get("Onde Estou").getString("device_type"));
        assertEquals(threads, despachantes());
    }

    private static List<String> linhas(File log) {
        try {
            return Files.readAllLines(log.toPath());
        } catch (java.io.IOException e) {
            // Unchecked, because it is called inside rodaAte's lambda.
            throw new IllegalStateException(e);
        }
    }
}
