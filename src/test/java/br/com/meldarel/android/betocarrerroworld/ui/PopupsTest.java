/*
 * Robolectric tests that start PrincipalActivity over a Realm seeded with thirteen attractions
 * lined up south of one point, tap buttons found by text or id, and check the lists, alerts, map
 * pins, intents and text layout that result. The user's location is set through
 * Hospedeiro.localizacao before the screen opens or before a menu tap, and the network state is
 * swapped through the ConnectivityManager shadow. Every test first calls abre, which rebuilds the
 * shared tela field. The helpers always drain the main looper after a tap so that popups exist
 * before they are read. alerta and nomes then read what the popups show.
 */
package br.com.meldarel.android.betocarrerroworld.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import br.com.meldarel.android.betocarrerroworld.BCApplication;
import br.com.meldarel.android.betocarrerroworld.Hospedeiro;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.model.AtracaoRoteiro;
import br.com.meldarel.android.betocarrerroworld.ui.adapter.AcheAtracaoAdapter;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupHorarioAtracoes;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import io.realm.Realm;

/** The popups of the attractions menu and of the "+" submenu, opened through their buttons. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    /**
     * Base point that every attraction is offset from, and the location used when a test needs the
     * user inside the park; (-26.90, -48.70) is the point the tests use for outside.
     */
    static final double LAT = -26.8040, LNG = -48.6160;
    // Name, tipo, queue, and how many steps of 0.0002 degrees (about 22 m) south of (LAT, LNG) it lies.
    static final String[][] DADOS = {
            {"Entrada do Parque", "0", "5 MINUTOS", "0"}, {"Roda-Gigante", "1", "15 MINUTOS", "5"},
            {"Banheiros", "2", null, "10"}, {"Casa Maluca", "1", "VERIFIQUE HORÁRIO", "2"},
            {"Lanchonete", "2", "10 MINUTOS", "7"}, {"caixa eletrônico", "2", null, "12"},
            {"Xícara Maluca", "1", "5 MINUTOS", "4"}, {"Enfermaria", "2", null, "9"},
            {"Barco Pirata", "1", "30 MINUTOS", "1"}, {"Kart", "1", null, "6"},
            {"Tirolesa", "1", "20 MINUTOS", "11"}, {"Museu", "1", null, "3"},
            {"Trem Fantasma", "1", "TEMPORARIAMENTE FECHADO", "8", "MANUTENÇÃO PREVENTIVA ANUAL"}};
    /**
     * Compared word for word with the message of the alert that blocks a popup when the active
     * network is disconnected.
     */
    static final String SEM_CONEXAO = "Para acessar esta parte do aplicativo, é necessário conexão com a internet";
    /**
     * Compared with the alert shown when the location is not accepted as inside the park.
     */
    static final String SEM_GPS = "Parece que você não está dentro do parque ou o seu GPS não está habilitado";

    /**
     * Activity under test; each abre replaces it, so the helpers always act on the screen the test
     * last opened.
     */
    PrincipalActivity tela;

    @Before
    public void guardaAtracoes() {
        // Runs before every test, in one transaction, so all rows are stored before the activity
        // reads them. Ids run "1" to "13" from the row index, which is how later tests find Trem
        // Fantasma as "13" and Roda-Gigante as 2.
        Realm.getInstance(BCApplication.getRealmConfig()).executeTransaction(r -> {
            for (int k = 0; k < DADOS.length; k++) {
                Atracao a = new Atracao();
                a.setId(String.valueOf(k + 1));
                a.setNome(DADOS[k][0]);
                a.setTipo(DADOS[k][1]);
                a.setFila(DADOS[k][2]);
                // Only rows with a fifth element get a fast-pass queue; in DADOS that is Trem
                // Fantasma alone.
                if (DADOS[k].length > 4) a.setFilaFast(DADOS[k][4]);
                // For example, Roda-Gigante with 5 steps lies at -26.8040 - 5 * 0.0002 = -26.8050,
                // with the same longitude as every other row.
                a.setLatitude(LAT - Integer.parseInt(DADOS[k][3]) * 0.0002);
                a.setLongitude(LNG);
                a.setAtivo(true);
                r.copyToRealm(a);
            }
        });
    }

    @Test
    public void acheSuaAtracaoFiltraSemTipoZeroEPoeOPino() {
        abre();
        menu("Ache sua atração");
        List<String> todas = nomes(R.id.list_acheatracao, R.id.item_value);
        // Twelve of the thirteen rows are listed, because the single tipo "0" row is left out.
        assertEquals(DADOS.length - 1, todas.size());
        assertFalse(todas.contains("Entrada do Parque"));
        EditText busca = tela.findViewById(R.id.busca_atracoes);
        // Filtering ignores case, since "MALUCA" matches both names in mixed case, and the list
        // keeps alphabetical order.
        busca.setText("MALUCA");
        assertEquals(Arrays.asList("Casa Maluca", "Xícara Maluca"), nomes(R.id.list_acheatracao, R.id.item_value));
        // Clearing the search restores the same list in the same order.
        busca.setText("");
        assertEquals(todas, nomes(R.id.list_acheatracao, R.id.item_value));

        busca.setText("kart");
        // With the filter set to "kart", the first child is the only remaining row.
        View item = ((ViewGroup) tela.findViewById(R.id.list_acheatracao)).getChildAt(0);
        rede(false);
        // Offline, the tap is blocked by the connection alert and the popup stays open, one child
        // in espacoParaPopups.
        item.performClick();
        assertEquals(SEM_CONEXAO, alerta());
        assertEquals(1, tela.espacoParaPopups.getChildCount());
        rede(true);
        // Online, the same row closes the popup and places a pin on the map.
        item.performClick();
        assertEquals(0, tela.espacoParaPopups.getChildCount());
        // The pin only appears after posted work runs, so the clock is advanced two seconds
        // instead of just idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        TextView pino = tela.findViewById(R.id.map).findViewById(R.id.onde_atracao_txt);
        assertEquals("Kart", pino.getText().toString());
    }

    @Test
    public void atracoesProximasListaAsDezMaisPertoDentroEAvisaFora() {
        // Set before abre so the screen starts with the user at the base point.
        Hospedeiro.localizacao(LAT, LNG);
        abre();
        menu("Atrações próximas");
        // Sorted by distance: steps 1 to 10 in DADOS, without Entrada do Parque (tipo "0", step 0)
        // and without Tirolesa and caixa eletrônico (steps 11 and 12), so only ten are shown.
        assertEquals(Arrays.asList("Barco Pirata", "Casa Maluca", "Museu", "Xícara Maluca", "Roda-Gigante", "Kart",
                "Lanchonete", "Trem Fantasma", "Enfermaria", "Banheiros"), nomes(R.id.list_atracoesproximas, R.id.item_value));
        int anterior = 0;
        // Each detail must read "Aprox. N metros"; neighbours lie about 22 m apart, so each
        // distance must rise and stay under 30 m more than the one before.
        for (String detalhe : nomes(R.id.list_atracoesproximas, R.id.item_detail)) {
            assertTrue(detalhe, detalhe.matches("Aprox\\. \\d+ metros.*"));
            int metros = Integer.parseInt(detalhe.split(" ")[1]);
            assertTrue(detalhe, metros > anterior && metros < anterior + 30);
            anterior = metros;
        }

        // Moving the location outside makes the same menu show the GPS alert and open no popup.
        Hospedeiro.localizacao(-26.90, -48.70);
        menu("Atrações próximas");
        assertEquals(SEM_GPS, alerta());
        assertEquals(0, tela.espacoParaPopups.getChildCount());
    }

    @Test
    public void tempoDeFilaPedeConexaoEParqueEListaAsFilas() {
        Hospedeiro.localizacao(-26.90, -48.70);
        abre();
        // With both problems present, the connection alert comes first; the GPS alert appears only
        // once the network is back.
        rede(false);
        menu("Tempo de fila");
        assertEquals(SEM_CONEXAO, alerta());
        rede(true);
        menu("Tempo de fila");
        assertEquals(SEM_GPS, alerta());
        assertEquals(0, tela.espacoParaPopups.getChildCount());

        Hospedeiro.localizacao(LAT, LNG);
        menu("Tempo de fila");
        // Only rows with a queue value are listed, alphabetically. Entrada do Parque is missing
        // despite its queue, Lanchonete (tipo "2") is present, and Kart, Museu and the null-queue
        // services are absent.
        assertEquals(Arrays.asList("Barco Pirata", "Casa Maluca", "Lanchonete", "Roda-Gigante", "Tirolesa",
                "Trem Fantasma", "Xícara Maluca"), nomes(R.id.list_acheatracao, R.id.item_value));
        // The first row is Barco Pirata, so its detail is its own queue value.
        assertEquals("30 MINUTOS", nomes(R.id.list_acheatracao, R.id.item_detail).get(0));
    }

    @Test
    public void horarioRedirecionadoVaiParaOEnderecoNovo() {
        abre();
        menu("Horário das atrações");
        // Redirect target; the 303 response handed to the popup's handleError carries it in a
        // Location header.
        String destino = "http://api.parque.example/api-autentica/horarios";
        ((PopupHorarioAtracoes) tela.popupAtual).handleError(new VolleyError(new NetworkResponse(303, new byte[0],
                Collections.singletonMap("Location", destino), false)));
        List<String> pedidos = new ArrayList<>();
        // The filter records each queued request's URL and returns false (true && false), so
        // nothing is cancelled; the call only lists what is in the queue.
        BCApplication.getInstance().getRequestQueue().cancelAll(pedido -> pedidos.add(pedido.getUrl()) && false);
        assertTrue(pedidos.toString(), pedidos.contains(destino));
    }

    @Test
    public void linhaReusadaMostraSoAFilaDaAtracaoNova() {
        abre();
        List<Atracao> atracoes = new ArrayList<>();
        // Four attractions named after their queue; only the second and fourth have a fast-pass
        // value.
        for (String[] fila : new String[][]{{"VERIFIQUE HORÁRIO", null}, {"15 MINUTOS", "5 MINUTOS"}, {"10 MINUTOS", null}, {"20 MINUTOS", "8 MINUTOS"}}) {
            Atracao a = new Atracao();
            a.setNome(fila[0]);
            a.setFila(fila[0]);
            a.setFilaFast(fila[1]);
            atracoes.add(a);
        }
        AcheAtracaoAdapter adapter = new AcheAtracaoAdapter(tela, R.layout.item_acheatracoes, atracoes);
        // Used only as the parent for getView; its contents do not matter here.
        ViewGroup lista = tela.espacoParaPopups;
        // The row built for position 0 is passed back as convertView for position 1, as a ListView
        // does when it recycles rows.
        View linha = adapter.getView(1, adapter.getView(0, null, lista), lista);
        assertEquals("FILA:", ((TextView) linha.findViewById(R.id.item_name)).getText().toString());
        assertEquals(View.VISIBLE, linha.findViewById(R.id.item_detail).getVisibility());
        // A row already reused for position 2 (no fast pass) is reused for 3, so the fast-pass
        // value must become visible again and show 8 MINUTOS.
        linha = adapter.getView(3, adapter.getView(2, linha, lista), lista);
        assertEquals(View.VISIBLE, linha.findViewById(R.id.fast_pass_value).getVisibility());
        assertEquals("8 MINUTOS", ((TextView) linha.findViewById(R.id.fast_pass_value)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filasLegiveisNoCelular() {
        // Adds Trem Fantasma (id 13) to the itinerary Realm with a long fast-pass text, so that
        // several screens have a label long enough to wrap.
        Realm.getInstance(BCApplication.getScriptRealmConfig()).executeTransaction(r -> {
            AtracaoRoteiro a = new AtracaoRoteiro();
            a.setId(13);
            a.setNome("Trem Fantasma");
            a.setFila("15 MINUTOS");
            a.setFilaFast("MANUTENÇÃO PREVENTIVA ANUAL");
            r.copyToRealm(a);
        });
        Hospedeiro.localizacao(LAT, LNG);
        abre();
        menu("Tempo de fila");
        ViewGroup lista = tela.findViewById(R.id.list_acheatracao);
        // Checks each row that is on screen in the queue list.
        for (int i = 0; i < lista.getChildCount(); i++)
            assertLegiveis(lista.getChildAt(i), R.id.item_name, R.id.item_detail, R.id.fast_pass, R.id.fast_pass_value);
        menu("Meu roteiro");
        assertLegiveis(tela.findViewById(R.id.list_atracoes), R.id.item_name, R.id.txt_fila, R.id.txt_fp, R.id.txt_fastpass);
        // Places the pin on the Realm row with id "13", the seeded Trem Fantasma, then waits for
        // the pin view to appear.
        tela.posicionaPinAtracao(Realm.getInstance(BCApplication.getRealmConfig()).where(Atracao.class).equalTo("id", "13").findFirst());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Opens that attraction's detail popup, whose fast-pass label holds the long text.
        tela.findViewById(R.id.map).findViewById(R.id.textView_saibaMais).performClick();
        assertLegiveis(tela.espacoParaPopups, R.id.item_name, R.id.fila_sobreatracao, R.id.textView_fila_fast, R.id.textView_fila_fast_value);
    }

    // Each label and value shown has some width and breaks lines only between words.
    static void assertLegiveis(View linha, int... ids) {
        // Lets pending layout run before widths and line breaks are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int id : ids) {
            TextView texto = linha.findViewById(id);
            // Hidden or empty labels are skipped, since they have nothing to break.
            if (!texto.isShown() || texto.length() == 0) continue;
            assertTrue(texto.getText() + ": 0 px", texto.getWidth() > 0);
            // getLineEnd(i) - 1 is the last character kept on line i, which must be a space; the
            // last line is excluded because it ends the text.
            for (int i = 0; i < texto.getLineCount() - 1; i++)
                assertEquals(texto.getText() + ": line " + i, ' ', texto.getText().charAt(texto.getLayout().getLineEnd(i) - 1));
        }
    }

    @Test
    public void servicosForaDoParquePorNomeEFiltrados() {
        // Outside the park, yet the Serviços list still opens.
        Hospedeiro.localizacao(-26.90, -48.70);
        abre();
        Hospedeiro.comTexto(tela.getWindow().getDecorView(), "Serviços").performClick();
        idle();
        // The three tipo "2" rows plus Entrada do Parque, ordered without regard to case, so
        // "caixa eletrônico" falls between Banheiros and Enfermaria.
        List<String> todos = Arrays.asList("Banheiros", "caixa eletrônico", "Enfermaria", "Entrada do Parque", "Lanchonete");
        assertEquals(todos, nomes(R.id.lista, R.id.item_value));
        // Outside the park each detail is empty.
        assertEquals(Arrays.asList("", "", "", "", ""), nomes(R.id.lista, R.id.item_detail));
        EditText busca = tela.findViewById(R.id.busca_servicos);
        // Upper-case "EN" still finds both names, so the service filter ignores case too.
        busca.setText("EN");
        assertEquals(Arrays.asList("Enfermaria", "Entrada do Parque"), nomes(R.id.lista, R.id.item_value));
        busca.setText("enf");
        assertEquals(Arrays.asList("Enfermaria"), nomes(R.id.lista, R.id.item_value));
        busca.setText("");
        assertEquals(todos, nomes(R.id.lista, R.id.item_value));
    }

    @Test
    public void meuRoteiroGuardaOJaFui() {
        // Itinerary Realm, read back after each tap to see what was stored.
        Realm roteiro = Realm.getInstance(BCApplication.getScriptRealmConfig());
        roteiro.executeTransaction(r -> {
            AtracaoRoteiro a = new AtracaoRoteiro();
            // Same id as Roda-Gigante in the attractions Realm.
            a.setId(2);
            a.setNome("Roda-Gigante");
            r.copyToRealm(a);
        });
        abre();
        menu("Meu roteiro");
        // Tapping the unchecked mark stores jaFui as true in the itinerary Realm.
        tela.findViewById(R.id.imageView_nao_checado).performClick();
        assertTrue(roteiro.where(AtracaoRoteiro.class).equalTo("id", 2).findFirst().getJaFui());

        // Closing and reopening the popup shows that the checked state is read back from storage.
        tela.findViewById(R.id.but_sair).performClick();
        menu("Meu roteiro");
        assertEquals(View.VISIBLE, tela.findViewById(R.id.imageView_checado).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.imageView_nao_checado).getVisibility());
        // Tapping the checked mark stores false again.
        tela.findViewById(R.id.imageView_checado).performClick();
        assertFalse(roteiro.where(AtracaoRoteiro.class).equalTo("id", 2).findFirst().getJaFui());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textosJustificadosEBotaoFechar() {
        abre();
        // Each pair is a submenu button and the string its popup must show.
        int[][] casos = {{R.id.but_sobre_o_parque, R.string.sobre_o_parque},
                {R.id.but_dicas_importantes, R.string.dicas_importantes},
                {R.id.but_sobre_o_aplicativo, R.string.sobre_o_aplicativo}};
        for (int[] caso : casos) {
            submenu(caso[0]);
            JustifiedSmallTextView texto = textoJustificado();
            // On a phone the exact class must be JustifiedSmallTextView. On the tablet the same
            // cast yields JustifiedTextView, which is therefore a subclass of it.
            assertEquals(JustifiedSmallTextView.class, texto.getClass());
            assertEquals(tela.getString(caso[1]), texto.getText());
            assertLinhasJustificadas(texto);
            // The close button must remove the popup before the next button is tried.
            tela.findViewById(R.id.but_sair).performClick();
            assertEquals(0, tela.espacoParaPopups.getChildCount());
        }
    }

    @Test
    @Config(qualifiers = "sw600dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sobreOParqueNoTablet() {
        abre();
        submenu(R.id.but_sobre_o_parque);
        assertEquals(JustifiedTextView.class, textoJustificado().getClass());
        assertEquals(tela.getString(R.string.sobre_o_parque), textoJustificado().getText());
        assertLinhasJustificadas(textoJustificado());
    }

    // A closed line holds only the words that fit, so its gaps are never narrower than the default.
    static void assertLinhasJustificadas(JustifiedSmallTextView texto) {
        // The text must wrap into at least two lines, or the spacing check would prove nothing.
        assertTrue(texto.linesCollection.size() > 1);
        // Lines with a single word have no gap to measure and are skipped.
        for (JustifiedSmallTextView.Line linha : texto.linesCollection)
            if (linha.getWords().size() > 1) assertTrue(linha.getWords() + ": " + linha.getSpacing(), linha.getSpacing() >= texto.getWordSpacing());
    }

    @Test
    public void comoChegarPeloGoogleMapsEPassaporteNoNavegador() {
        abre();
        submenu(R.id.but_como_chegar);
        // The route button opens a chooser dialog; the loop taps the item whose label matches.
        tela.findViewById(R.id.tracar_rota).performClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Adapter opcoes = menu.getListView().getAdapter();
        for (int i = 0; i < opcoes.getCount(); i++)
            if (opcoes.getItem(i).toString().equals("Usar Google Maps")) shadowOf(menu).clickOnItem(i);
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the start of the maps address is fixed; the destination that follows is not
        // checked.
        assertTrue(intent.getDataString(), intent.getDataString().startsWith("http://maps.google.com/maps?daddr="));

        // The passport button starts a browser intent directly, with no chooser.
        submenu(R.id.but_compre_seu_passaporte);
        intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.themepark.example/loja/?area=passaporte", intent.getDataString());
    }

    void abre() {
        // setup() takes the activity through create, start and resume, and idle() then runs the
        // work those steps posted.
        tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Opens the attractions menu when it is hidden, then taps one of its buttons.
    void menu(String item) {
        View menu = tela.findViewById(R.id.menu_atracoes);
        // The menu is opened only when hidden, because tapping its toggle while it is shown could
        // close it.
        if (menu.getVisibility() != View.VISIBLE) Hospedeiro.comTexto(tela.getWindow().getDecorView(), "Atrações").performClick();
        // Searching inside the menu alone keeps the same text elsewhere on screen from being
        // tapped.
        Hospedeiro.comTexto(menu, item).performClick();
        idle();
    }

    void submenu(int botao) {
        // Opens the "+" submenu before its button is tapped.
        tela.findViewById(R.id.windowtitle_button2).performClick();
        tela.findViewById(botao).performClick();
        idle();
    }

    JustifiedSmallTextView textoJustificado() {
        ViewGroup conteudo = tela.espacoParaPopups.findViewById(R.id.linearLayout_content);
        // The justified text is the last child of the popup's content layout.
        return (JustifiedSmallTextView) conteudo.getChildAt(conteudo.getChildCount() - 1);
    }

    void rede(boolean conectada) {
        ConnectivityManager cm = (ConnectivityManager) tela.getSystemService(Context.CONNECTIVITY_SERVICE);
        // DISCONNECTED reports not connected and CONNECTED reports connected, both as Wi-Fi, so
        // the app sees one consistent network state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(conectada ? DetailedState.CONNECTED
                : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, conectada));
    }

    // The message of the alert on screen, which is then closed.
    static String alerta() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog is showing, which makes the caller's assertEquals fail. A
        // dialog dismissed by an earlier call is no longer showing, so it is not reported twice.
        if (dialogo == null || !dialogo.isShowing()) return null;
        dialogo.dismiss();
        return String.valueOf(shadowOf(dialogo).getMessage());
    }

    // The text under the given id in each row of a list (through the adapter for a ListView).
    List<String> nomes(int listaId, int id) {
        ViewGroup lista = tela.findViewById(listaId);
        // A ListView only creates views for visible rows, so its rows are read through its
        // adapter; other layouts are read through their children.
        Adapter adapter = lista instanceof AdapterView ? ((AdapterView<?>) lista).getAdapter() : null;
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < (adapter != null ? adapter.getCount() : lista.getChildCount()); i++) {
            // Each adapter row is inflated fresh (null convertView), so no row is left holding
            // another row's text.
            View item = adapter != null ? adapter.getView(i, null, lista) : lista.getChildAt(i);
            textos.add(((TextView) item.findViewById(id)).getText().toString());
        }
        return textos;
    }

}
