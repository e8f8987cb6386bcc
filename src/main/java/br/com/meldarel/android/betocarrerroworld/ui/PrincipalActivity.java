/*
 * Runs the main map screen of a park guide app: a Mapbox map with four picture layers stacked over
 * fixed coordinate rectangles, a bottom menu, an attractions menu and a "+" submenu that open
 * popups in one shared frame, and two pins, one for the user's location and one for a chosen
 * attraction. Popups, submenu and pins share state through public fields and flags, so opening one
 * thing usually clears the others first. Marker additions are delayed to match 2000 ms camera
 * animations, and the closingPins flag lets a close action cancel one pending addition. Itinerary
 * entries are kept in a separate Realm file, attractions and park notices in the main Realm
 * configuration, and the Facebook check-in depends on onActivityResult forwarding results to the
 * shared CallbackManager.
 */
package br.com.meldarel.android.betocarrerroworld.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import br.com.meldarel.android.betocarrerroworld.AnalyticService;
import br.com.meldarel.android.betocarrerroworld.BCApplication;
import br.com.meldarel.android.betocarrerroworld.NotificationListener;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.model.AtracaoRoteiro;
import br.com.meldarel.android.betocarrerroworld.model.Aviso;
import br.com.meldarel.android.betocarrerroworld.ui.popup.Popup;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupAcheSuaAtracao;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupAtracoesProximas;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupAvisosDoParque;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupComoChegar;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupDicasImportantes;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupHorarioAtracoes;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupMeuRoteiro;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupServicosDoParque;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupSobreOAplicativo;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupSobreOParque;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupTempoDeFila;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupTireSuaFoto;
import br.com.meldarel.android.betocarrerroworld.util.DialogHelper;
import br.com.meldarel.android.betocarrerroworld.util.NetworkHelper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.common.eventbus.Subscribe;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.LatLngQuad;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerView;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.sources.ImageSource;
import com.onesignal.OneSignal;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PrincipalActivity extends AppCompatActivity implements PermissionsListener {
    MapView map;
    private CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * True while the submenu view is attached to espacoParaSubmenu; the menu button and
     * onBackPressed read it to decide between opening and closing.
     */
    public boolean submenuAtivado = false;
    TextView notificacoesNaoAbertas;
    ImageView iconeNotificacoesNaoAbertas;
    Style style;
    MarkerView marcadorOndeEstou;
    MarkerView marcadorAtracao;
    MapboxMap mapboxMap;
    MarkerViewManager markerViewManager;
    /**
     * Last known location, refreshed only on demand by recebeLocalizacaoAtualDoUsuario or
     * openNotificationPopup; stays null until location permission is granted and a fix exists, and
     * every "inside the park" check treats null as outside.
     */
    public Location localizacaoAtualDoUsuario;
    final PrincipalActivity instance = this;
    public FrameLayout espacoParaPopups;
    public FrameLayout espacoParaSubmenu;
    LinearLayout menuAtracoes;
    FrameLayout menuButton;
    View submenu;
    PermissionsManager permissionsManager;
    LocationComponent locationComponent;
    public ProgressDialog progress;
    /**
     * Set by escondePins so that a marker addition still waiting on its 2000 ms Handler delay is
     * skipped; that runnable then resets the flag to false. Starting a new pin also resets it, so
     * an earlier close does not cancel the new pin.
     */
    boolean closingPins;
    /**
     * Built in the style callback from the corners of coordenadasLimitesDoMapa; it clamps the
     * camera target and is the test for whether the user is inside the park, so it is null until
     * the map style has loaded.
     */
    public LatLngBounds limitesDoMapa;
    /**
     * Camera targets of the two pins; zoomToMarkers fits both into view when both pins are open.
     */
    LatLng localizacaodoUsuarioAtualCoordenadas, atracaoAtualCoordenadas;
    ImageView fecharOverlay;
    SharedPreferences sharedPref;

    /**
     * Corners in top-left, top-right, bottom-right, bottom-left order, as ImageSource expects;
     * layers 1 and 3 are stretched over this rectangle.
     */
    LatLngQuad coordenadasLimitesDoDesenhoDaVegetacao = new LatLngQuad(
            new LatLng(-26.794107, -48.628306), //topleft
            new LatLng(-26.794107, -48.606229), //topright
            new LatLng(-26.813129, -48.606229), //bottomright
            new LatLng(-26.813129, -48.628306)  //bottomleft
    );

    /**
     * Rectangle for layer 2, the park image read from assets.
     */
    LatLngQuad coordenadasLimitesDoDesenhoDoParque = new LatLngQuad(
            new LatLng(-26.79796, -48.6241), //topleft
            new LatLng(-26.79796, -48.60872), //topright
            new LatLng(-26.81074, -48.60872), //bottomright
            new LatLng(-26.81074, -48.6241)  //bottomleft
    );

    /**
     * Only the top-left and bottom-right corners are used, to build limitesDoMapa.
     */
    LatLngQuad coordenadasLimitesDoMapa = new LatLngQuad(
            new LatLng(-26.798984, -48.623216), //topleft
            new LatLng(-26.798984, -48.609533), //topright
            new LatLng(-26.809654, -48.609533), //bottomright
            new LatLng(-26.809654, -48.623216)  //bottomleft
    );

    /**
     * Smaller rectangle for layer 4, which is shown and hidden together with layer 3.
     */
    LatLngQuad coordenadasLimitesDosTrajetos = new LatLngQuad (

            new LatLng(-26.799886, -48.619876), //topleft
            new LatLng(-26.799886, -48.612254), //topright
            new LatLng(-26.802886, -48.612254), //bottomright
            new LatLng(-26.802886, -48.619876)  //bottomleft
    );

    /**
     * Record which markers the fling listener removed, so the camera-idle listener puts back
     * exactly those and no others.
     */
    boolean removeuMarcadorOndeEstou, removeuMarcadorAtracao;
    /**
     * Realm opened with the itinerary configuration; every AtracaoRoteiro query and write in this
     * class goes through it.
     */
    Realm arquivoRoteiro;

    /**
     * atracoes holds the active attractions loaded in loadData; atracoesOrdenadas starts empty
     * here.
     */
    public ArrayList<Atracao> atracoes, atracoesOrdenadas, atracoesOrdenadasEFiltradas;
    /**
     * Set to null by limpaEspacoParaPopup, so at most one popup is held at a time.
     */
    Popup popupAtual;
    /**
     * The notices-bus subscriber of this screen, unregistered in onDestroy.
     */
    Object assinanteDeAvisos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any Facebook login or share, because onActivityResult forwards every
        // result to it.
        callbackManager = CallbackManager.Factory.create();
        // Opened before the layout so the itinerary methods can be used as soon as any popup calls
        // them.
        arquivoRoteiro = Realm.getInstance(BCApplication.getScriptRealmConfig());
        sharedPref = this.getSharedPreferences("BCW", MODE_PRIVATE);

        setContentView(R.layout.activity_principal);
        // Runs before any popup can be created, so the attraction list is already filled when a
        // popup opens.
        loadData();
        this.espacoParaPopups = findViewById(R.id.espaco_para_popups);
        this.espacoParaSubmenu = findViewById(R.id.espaco_para_submenu);
        this.menuAtracoes = findViewById(R.id.menu_atracoes);
        notificacoesNaoAbertas = findViewById(R.id.textView_notifications_not_opened);

        // Count of notices not yet viewed, used for the badge; an empty result leaves the badge in
        // its layout state.
        Realm realm = Realm.getInstance(BCApplication.getRealmConfig());
        final RealmResults<Aviso> listaNotificacoesNaoAbertas = realm.where(Aviso.class).equalTo("visualizado", false).findAll();

        // The overlays have to be set up before the map, because the pin methods called from map
        // callbacks use fecharOverlay.
        inicializaOverlays();
        inicializaSubMenu();
        // Map setup is asynchronous; style, mapboxMap and limitesDoMapa stay null until its
        // callback runs.
        inicializaMapa(savedInstanceState);

        if (!listaNotificacoesNaoAbertas.isEmpty()) {
            notificacoesNaoAbertas.setVisibility(View.VISIBLE);
            notificacoesNaoAbertas.setText(String.valueOf(listaNotificacoesNaoAbertas.size()));
        }

        // Each NotificationListener event posted on the application bus runs the unread query
        // again and shows the count when there are any; it never hides the badge, which is hidden
        // only when the notices popup opens.
        BCApplication.getEventbus().register(assinanteDeAvisos = new Object(){
            @Subscribe
            public void receivedCustomEvent(NotificationListener notid) {
                RealmResults<Aviso> listaNotificacoesNaoAbertas = realm.where(Aviso.class).equalTo("visualizado", false).findAll();
                if (!listaNotificacoesNaoAbertas.isEmpty()) {
                    notificacoesNaoAbertas.setVisibility(View.VISIBLE);
                    notificacoesNaoAbertas.setText(String.valueOf(listaNotificacoesNaoAbertas.size()));
                }
            }
        });
    }

    // The MapView gets every lifecycle call of this screen, as the map SDK requires.
    @Override
    protected void onStart() {
        super.onStart();
        map.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        map.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        map.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BCApplication.getEventbus().unregister(assinanteDeAvisos);
        if (markerViewManager != null)
            markerViewManager.onDestroy();
        map.onDestroy();
    }

    /**
     * The MapView gets onCreate with the saved state, then loads the light style; everything that
     * needs the map or style runs inside the style callback, in this order: location component,
     * four image layers, trail layers hidden, camera bounds, marker manager, gesture listeners.
     */
    public void inicializaMapa(Bundle savedInstanceState) {
        map = findViewById(R.id.map);
        map.onCreate(savedInstanceState);
        map.getMapAsync(mapboxMap -> mapboxMap.setStyle("mapbox://styles/mapbox/light-v10", style -> {
            PrincipalActivity.this.style = style;
            PrincipalActivity.this.mapboxMap = mapboxMap;
            mapboxMap.getUiSettings().setCompassEnabled(false);
            mapboxMap.getUiSettings().setTiltGesturesEnabled(false);

            // Called after the style loads because location activation needs the loaded Style.
            enableLocationComponent(style);

            // Layers are drawn in the order they are added, so vegetation is at the bottom, the
            // park image above it, then the two trail layers that are toggled.
            style.addSource(new ImageSource("IMAGE_SOURCE", coordenadasLimitesDoDesenhoDaVegetacao, R.drawable.bg));
            style.addLayer(new RasterLayer("IMAGE_LAYER", "IMAGE_SOURCE"));

                style.addSource(new ImageSource("IMAGE_SOURCE_2", coordenadasLimitesDoDesenhoDoParque, getAssetImage("mapa.jpg")));
                style.addLayer(new RasterLayer("IMAGE_LAYER_2", "IMAGE_SOURCE_2"));

            style.addSource(new ImageSource("IMAGE_SOURCE_3", coordenadasLimitesDoDesenhoDaVegetacao, R.drawable.bg_caminhos));
            style.addLayer(new RasterLayer("IMAGE_LAYER_3", "IMAGE_SOURCE_3"));


            style.addSource(new ImageSource("IMAGE_SOURCE_4", coordenadasLimitesDosTrajetos, R.drawable.mapaoverlaypeq));
            style.addLayer(new RasterLayer("IMAGE_LAYER_4", "IMAGE_SOURCE_4"));

            // Trail layers start transparent; they become visible only while an attraction pin is
            // shown (mostraMapaComTrajetos).
            escondeMapaComTrajetos();

            limitesDoMapa = new LatLngBounds.Builder()
                    .include(coordenadasLimitesDoMapa.getTopLeft())
                    .include(coordenadasLimitesDoMapa.getBottomRight())
                    .build();
            // Restricts where the camera centre can go, not how far the user can zoom out.
            mapboxMap.setLatLngBoundsForCameraTarget(limitesDoMapa);
            markerViewManager = new MarkerViewManager(map, mapboxMap);

            // Marker views are removed during a fling and restored by the camera-idle listener
            // below, so the pair of listeners works as one toggle driven by the two removeu flags.
            mapboxMap.addOnFlingListener(() -> {
                if (marcadorOndeEstou != null) {
                    markerViewManager.removeMarker(marcadorOndeEstou);
                    removeuMarcadorOndeEstou = true;
                }
                if (marcadorAtracao != null) {
                    markerViewManager.removeMarker(marcadorAtracao);
                    removeuMarcadorAtracao = true;
                }
            });

            // Runs whenever the camera stops, after gestures and after animations; it only adds
            // back markers that the fling listener removed.
            mapboxMap.addOnCameraIdleListener(() -> {
                if (removeuMarcadorOndeEstou) {
                    markerViewManager.addMarker(marcadorOndeEstou);
                    removeuMarcadorOndeEstou = false;
                }
                if (removeuMarcadorAtracao) {
                    markerViewManager.addMarker(marcadorAtracao);
                    removeuMarcadorAtracao = false;
                }
            });
        }));

    }

    /**
     * Opens an asset under the drawable folder of the APK and decodes it into a Bitmap for the
     * park image layer. If opening fails the user sees an alert, imageStream stays null and the
     * decode result is passed on as is.
     */
    public Bitmap getAssetImage(String filename) {
        AssetManager assetManager = getResources().getAssets();
        BufferedInputStream imageStream = null;
        try {
            imageStream = new BufferedInputStream(assetManager.open("drawable/" + "mapa_menor.jpg"));
        } catch (IOException e) {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.alert(this, "Oooooops","Não foi possível carregar o mapa devido a um problema de falta de memória. " +
                    "Feche alguns aplicativos e tente novamente");

            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        Bitmap imagem = BitmapFactory.decodeStream(imageStream, null, options);
        try {
            if (imageStream != null)
                imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagem;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Common reset before showing any popup: drops the current popup, clears the popup frame and
     * also closes the attractions menu.
     */
    public void limpaEspacoParaPopup() {
        popupAtual = null;
        espacoParaPopups.removeAllViews();
        escondeBotoesMenuAtracoes();
    }

    public void inicializaSubMenu() {
        menuButton = findViewById(R.id.windowtitle_button2);
        // Toggle: the first tap attaches the submenu, the second removes it and clears the flag.
        menuButton.setOnClickListener(view -> {
            if (!submenuAtivado) {
                exibeSubMenu();
            }
            else {
                espacoParaSubmenu.removeAllViews();
                submenuAtivado = false;
            }
        });
    }

    /**
     * Toggle for the user pin: the analytics log is sent only when opening, with the inside-park
     * result as a string.
     */
    public void ondeEstou(View v) {
        if (marcadorOndeEstou == null) {
            AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no menu inferior", "Onde Estou");
            abrirOndeEstou();
        }
        else {
            fecharOndeEstou();
        }
    }

    /**
     * Each analytics call passes the inside-park check as "true" or "false", a category and a
     * label; the check also sends a OneSignal tag whenever the user is inside.
     */
    public void servicosDoParque(View v) {
        AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no menu inferior", "Serviços do Parque");
        exibePopupComMaisFuncionalidades("SERVICOS DO PARQUE");
    }

    public void atracoes(View v) {
        AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "abre_atracoes", "Atrações");
        exibeBotoesAtracoes();
    }

    public void tireSuaFoto(View v) {
        AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "Clicar do menu inferior", "Tire sua Foto");
        // The "primeira_vez" flag in the "primeira_foto" preferences file defaults to true, so
        // until something stores false the photo popup is shown; after that the storage-permission
        // screen opens directly.
        SharedPreferences settings = getSharedPreferences("primeira_foto", MODE_PRIVATE);
        if (settings.getBoolean("primeira_vez", true)){
            exibePopupComMaisFuncionalidades("TIRE SUA FOTO");
        } else {
            Intent intent = new Intent(this, ActivityPermissaoArmazenamento.class);
            // Passes the inside-park result to the next screen under the extra
            // "usuario_dentro_do_parque".
            intent.putExtra("usuario_dentro_do_parque", usuarioEstaDentroDoParque());
            startActivity(intent);
            // Before leaving for the photo screen it clears popups, pins and the submenu so the
            // map comes back clean.
            limpaEspacoParaPopup();
            escondePins();
            espacoParaSubmenu.removeAllViews();
            submenuAtivado = false;
        }
    }

    /**
     * Refreshes the location first; a missing fix and a fix outside limitesDoMapa both lead to the
     * same GPS alert, and only a fix inside the bounds gets a pin.
     */
    public void abrirOndeEstou() {
        limpaEspacoParaPopup();
        recebeLocalizacaoAtualDoUsuario();
        if (localizacaoAtualDoUsuario == null) {
            erroGPS();
            return;
        }
        if (usuarioEstaDentroDoParque()) {
            posicionaPinOndeEstou(localizacaoAtualDoUsuario.getLatitude(), localizacaoAtualDoUsuario.getLongitude());
        } else {
            erroGPS();
        }
    }

    /**
     * The close button stays visible while an attraction pin is still shown; the marker is removed
     * from the manager before the field is cleared, and an addition of it still waiting on its
     * delay is skipped.
     */
    public void fecharOndeEstou() {
        closingPins = true;
        if (marcadorAtracao == null) {
            fecharOverlay.setVisibility(View.GONE);
        }
        markerViewManager.removeMarker(marcadorOndeEstou);
        marcadorOndeEstou = null;
    }

    /**
     * If the attraction pin is open, both pins are framed together by zoomToMarkers, which adds
     * both markers back after its delay; otherwise the camera flies to the user at zoom 17 and the
     * marker is added once the 2000 ms animation ends.
     */
    public void posicionaPinOndeEstou(double latitude, double longitude) {
        // Clears a close request left over from an earlier escondePins so this new pin is not
        // skipped by its delayed addition.
        if (closingPins)
            closingPins = false;
        fecharOverlay.setVisibility(View.VISIBLE);
        localizacaodoUsuarioAtualCoordenadas = new LatLng(latitude, longitude);
        marcadorOndeEstou = new MarkerView(localizacaodoUsuarioAtualCoordenadas, new MarcadorOndeEstouView(this));
        if (marcadorAtracao != null) {
            // Removed now so it is not drawn during the camera move; zoomToMarkers adds it back
            // with the user marker.
            markerViewManager.removeMarker(marcadorAtracao);
            zoomToMarkers(atracaoAtualCoordenadas, localizacaodoUsuarioAtualCoordenadas);
        }
        else {
            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude))
                    .zoom(17.0)
                    .build();
            mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 2000);
            Handler handler = new Handler();
            // The delay matches the animation length; if escondePins ran in the meantime, the flag
            // is consumed and the marker is not added.
            handler.postDelayed(() -> {
                if (closingPins)
                    closingPins = false;
                else
                    markerViewManager.addMarker(marcadorOndeEstou);
            }, 2000);
        }
    }

    /**
     * Toggle: showing the attractions menu first closes the submenu and any popup; if the menu is
     * already visible it is hidden.
     */
    public void exibeBotoesAtracoes() {
        if (menuAtracoes.getVisibility() == View.GONE) {
            espacoParaSubmenu.removeAllViews();
            submenuAtivado = false;
            limpaEspacoParaPopup();
            menuAtracoes.setVisibility(View.VISIBLE);
        }
        else {
            escondeBotoesMenuAtracoes();
        }
    }

    public void acheSuaAtracao(View v) {
        AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no menu das atrações", "Ache sua Atração");
        exibePopupComMaisFuncionalidades("ACHE SUA ATRACAO");
    }

    public void atracoesProximas(View v) {
        AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no menu das atrações", "Atrações Próximas");
        exibePopupComMaisFuncionalidades("ATRACOES PROXIMAS");
    }

    public void horarioAtracoes(View v) {
        AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no menu das atrações", "Horário das Atrações");
        exibePopupComMaisFuncionalidades("HORARIO ATRACOES");
    }

    public void tempoDeFila(View v) {
        AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no menu das atrações", "Tempo de Fila");
        // The queue-time popup opens only when NetworkHelper reports a connection; otherwise the
        // user gets an alert and no popup is created.
        if (NetworkHelper.isConnected(this)) {
            exibePopupComMaisFuncionalidades("TEMPO DE FILA");
        }
        else {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.alert(this, "Oooooops", "Para acessar esta parte do aplicativo, é necessário conexão com a internet");
        }
    }

    public void meuRoteiro(View v) {
        AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no menu das atrações", "Meu Roteiro");
        // Both pins are closed and the close button hidden before the itinerary popup opens over
        // the map, and an addition still waiting on its delay is skipped.
        escondePins();
        exibePopupComMaisFuncionalidades("MEU ROTEIRO");
    }

    /**
     * Same reset as the named popups, then a generic Popup of the given type is created with this
     * activity.
     */
    public void exibePopupBasico(int tipoPopup) {
        limpaEspacoParaPopup();
        espacoParaSubmenu.removeAllViews();
        submenuAtivado = false;
        popupAtual = new Popup(this, tipoPopup, true);
    }

    /**
     * Chooses the popup class by exact name match with contentEquals; a name that matches none
     * leaves popupAtual null after the reset, with nothing shown.
     */
    public void exibePopupComMaisFuncionalidades(String nomePopup) {
        limpaEspacoParaPopup();
        espacoParaSubmenu.removeAllViews();
        submenuAtivado = false;
        if (nomePopup.contentEquals("ACHE SUA ATRACAO")) {
            popupAtual = new PopupAcheSuaAtracao(this);
        }
        else if (nomePopup.contentEquals("ATRACOES PROXIMAS")) {
            popupAtual = new PopupAtracoesProximas(this);
        }
        else if (nomePopup.contentEquals("AVISOS DO PARQUE")) {
            popupAtual = new PopupAvisosDoParque(this);
        }
        else if (nomePopup.contentEquals("HORARIO ATRACOES")) {
            popupAtual = new PopupHorarioAtracoes(this);
        }
        else if (nomePopup.contentEquals("TEMPO DE FILA")) {
            popupAtual = new PopupTempoDeFila(this);
        }
        else if (nomePopup.contentEquals("MEU ROTEIRO")) {
            popupAtual = new PopupMeuRoteiro(this);
        }
        else if (nomePopup.contentEquals("SERVICOS DO PARQUE")) {
            popupAtual = new PopupServicosDoParque(this);
        }
        else if (nomePopup.contentEquals("TIRE SUA FOTO")) {
            popupAtual = new PopupTireSuaFoto(this);
        }
        else if (nomePopup.contentEquals("SOBRE O PARQUE")) {
            popupAtual = new PopupSobreOParque(this);
        }
        else if (nomePopup.contentEquals("DICAS IMPORTANTES")) {
            popupAtual = new PopupDicasImportantes(this);
        }
        else if (nomePopup.contentEquals("COMO CHEGAR")) {
            popupAtual = new PopupComoChegar(this);
        }
        else if (nomePopup.contentEquals("SOBRE O APLICATIVO")) {
            popupAtual = new PopupSobreOAplicativo(this);
        }

    }

    /**
     * The submenu view is inflated once and reused; each call attaches it again and sets all
     * button listeners again, so the listeners always use the current state of this activity.
     */
    public void exibeSubMenu() {
        escondeBotoesMenuAtracoes();
        submenuAtivado = true;
        if (submenu == null) {
            submenu = getLayoutInflater().inflate(R.layout.submenu, null);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        submenu.setLayoutParams(params);
        espacoParaSubmenu.addView(submenu);

        LinearLayout butAvisosDoParque = submenu.findViewById(R.id.but_avisos_do_parque);
        LinearLayout butSobreOParque = submenu.findViewById(R.id.but_sobre_o_parque);
        LinearLayout butDicasImportantes = submenu.findViewById(R.id.but_dicas_importantes);
        LinearLayout butComoChegar = submenu.findViewById(R.id.but_como_chegar);
        LinearLayout butSobreOAplicativo = submenu.findViewById(R.id.but_sobre_o_aplicativo);
        LinearLayout butCheckin = submenu.findViewById(R.id.but_checkin);
        LinearLayout butComprePassaporte = submenu.findViewById(R.id.but_compre_seu_passaporte);

        // Opening the notices hides the unread count on the main screen.
        butAvisosDoParque.setOnClickListener(view -> {
            notificacoesNaoAbertas.setVisibility(View.GONE);
            AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no menu + opção", "Avisos do Parque");
            escondePins();
            exibePopupComMaisFuncionalidades("AVISOS DO PARQUE");
        });

        butSobreOParque.setOnClickListener(view -> {
            AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no menu + opção", "Sobre o Parque");
            escondePins();
            exibePopupComMaisFuncionalidades("SOBRE O PARQUE");
        });

        butDicasImportantes.setOnClickListener(view -> {
            AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no menu + opção", "Dicas Importantes");
            escondePins();
            exibePopupComMaisFuncionalidades("DICAS IMPORTANTES");
        });

        butSobreOAplicativo.setOnClickListener(view -> {
            AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no menu + opção", "Sobre o Aplicativo");
            escondePins();
            exibePopupComMaisFuncionalidades("SOBRE O APLICATIVO");
        });

        butComoChegar.setOnClickListener(view -> {
            AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no menu + opção", "Como Chegar");
            escondePins();
            exibePopupComMaisFuncionalidades("COMO CHEGAR");
        });

        // Check-in needs a Facebook session: with no current token it starts a login with an empty
        // publish-permission list and checks in from the login callback; with a token it checks in
        // at once.
        butCheckin.setOnClickListener(view -> {
            AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no menu + opção", "Fazer CheckIn");
            limpaEspacoParaPopup();
            escondePins();

            List<String> publishPermissions = Arrays.asList(new String[0]);

            if (AccessToken.getCurrentAccessToken() == null) {
                LoginManager.getInstance().logInWithPublishPermissions(this, publishPermissions);

                // This callback is reached through callbackManager, which onActivityResult feeds;
                // cancel only logs, error shows an alert.
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                Log.d("BCW", "Login Facebook: " + loginResult.toString());
                                checkIn();
                            }

                            @Override
                            public void onCancel() {
                                Log.d("BCW", "facebook login canceled");
                            }

                            @Override
                            public void onError(FacebookException e) {
                                Log.d("BCW", "facebook login failed error");
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.alert(PrincipalActivity.this, "Oooooops", "Não foi possível efetuar o login no Facebook");
                            }
                        });
            } else {
                checkIn();
            }
        });

        // Opens the purchase page in whatever app handles ACTION_VIEW for that URL, after clearing
        // popups and pins.
        butComprePassaporte.setOnClickListener(view -> {
            AnalyticService.sendLog(usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no menu + opção", "Compre Seu Passaporte");
            limpaEspacoParaPopup();
            escondePins();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.themepark.example/loja/?area=passaporte"));
            startActivity(intent);
        });

        iconeNotificacoesNaoAbertas = findViewById(R.id.imageView_notifications);

        // Sets the unread-notice icon inside the submenu from the same Realm query used for the
        // main badge: visible with at least one unread notice, gone with none.
        Realm realm = Realm.getInstance(BCApplication.getRealmConfig());
        RealmResults<Aviso> listaNotificacoesNaoAbertas = realm.where(Aviso.class).equalTo("visualizado", false).findAll();

        if (!listaNotificacoesNaoAbertas.isEmpty())
            iconeNotificacoesNaoAbertas.setVisibility(View.VISIBLE);
        else
            iconeNotificacoesNaoAbertas.setVisibility(View.GONE);
    }

    /**
     * A new ShareDialog is created and its callback registered on the shared callbackManager on
     * every call; the dialog is shown only when the SDK reports that link content can be shown,
     * otherwise nothing happens and no callback fires.
     */
    public void checkIn() {
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.alert(PrincipalActivity.this, "Sucesso", "Checkin efetuado no Facebook!");
            }

            @Override
            public void onError(FacebookException e) {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.alert(PrincipalActivity.this, "Oooooops", "Não foi possível fazer o checkin no Facebook!");
            }

            @Override
            public void onCancel() { }
        });
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://www.facebook.com/profile.php?id=000000000000000"))
                    .setPlaceId("000000000000000")
                    .build();
            shareDialog.show(content);
        }
    }

    /**
     * Replaces any current attraction pin, shows the trail layers and picks the marker layout by
     * type: "1" uses the attractions layout, any other value the services layout.
     */
    public void posicionaPinAtracao(Atracao atracao) {
        if (closingPins)
            closingPins = false;
        if (marcadorAtracao != null)
            fecharAtracao();
        mostraMapaComTrajetos();
        fecharOverlay.setVisibility(View.VISIBLE);
        if (atracao.getTipo().equals("1")) {
            marcadorAtracao = new MarkerView(new LatLng(atracao.getLatitude(), atracao.getLongitude()), new MarcadorAtracaoView(this, R.layout.marcador_atracoes, atracao, this));
        }
        else marcadorAtracao = new MarkerView(new LatLng(atracao.getLatitude(), atracao.getLongitude()), new MarcadorAtracaoView(this, R.layout.marcador_servicos, atracao, this));
        // The camera target is 0.0005 degrees of longitude west of the attraction; for longitude
        // -48.6150 the target is -48.6155. The marker itself stays at the exact coordinates.
        atracaoAtualCoordenadas = new LatLng(atracao.getLatitude(), atracao.getLongitude()-0.0005);

        // With the user pin open, both are framed together using the stored user location; that
        // marker is removed here and zoomToMarkers adds both back after its delay.
        if (marcadorOndeEstou != null) {
            markerViewManager.removeMarker(marcadorOndeEstou);
            zoomToMarkers(atracaoAtualCoordenadas, new LatLng(localizacaoAtualDoUsuario.getLatitude(), localizacaoAtualDoUsuario.getLongitude()));
        }
        else {
            CameraPosition position = new CameraPosition.Builder()
                    .target(atracaoAtualCoordenadas)
                    .zoom(17.0)
                    .build();
            mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 2000);
            Handler handler = new Handler();
            // Same delayed addition as for the user pin: skipped once if escondePins ran during
            // the 2000 ms.
            handler.postDelayed(() -> {
                if (closingPins)
                    closingPins = false;
                else
                    markerViewManager.addMarker(marcadorAtracao);
            }, 2000);
        }
    }

    /**
     * Builds the smallest bounds that hold both points and eases the camera to fit them with 200
     * pixels of padding over 2000 ms; after that delay both markers are added unless a close
     * request is waiting.
     */
    public void zoomToMarkers(LatLng a, LatLng b) {
        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                .include(a)
                .include(b)
                .build();
        mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 200), 2000);
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (closingPins)
                closingPins = false;
            else {
                markerViewManager.addMarker(marcadorOndeEstou);
                markerViewManager.addMarker(marcadorAtracao);
            }
        }, 2000);
    }

    /**
     * Attraction ids are strings and are parsed as int to match the AtracaoRoteiro id, so a
     * non-numeric id throws NumberFormatException here and in the two methods below.
     */
    public boolean jaTemNoRoteiro(Atracao atracao) {
        AtracaoRoteiro atracaoRoteiro = arquivoRoteiro.where(AtracaoRoteiro.class).equalTo("id", Integer.parseInt(atracao.getId())).findFirst();
        return atracaoRoteiro != null;
    }

    /**
     * Copies id, name and both queue values into a new itinerary record marked not yet visited,
     * then writes it in a Realm transaction.
     */
    public void adicionaARoteiro(Atracao atracao) {
        AtracaoRoteiro registroAtracaoRoteiro = new AtracaoRoteiro();
        registroAtracaoRoteiro.setId(Integer.parseInt(atracao.getId()));
        registroAtracaoRoteiro.setNome(atracao.getNome());
        registroAtracaoRoteiro.setFila(atracao.getFila());
        registroAtracaoRoteiro.setFilaFast(atracao.getFilaFast());
        registroAtracaoRoteiro.setJaFui(false);
        arquivoRoteiro.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(registroAtracaoRoteiro));
    }

    /**
     * Looks up the record by parsed id and deletes it inside a write transaction, since Realm
     * deletions need one.
     */
    public void removeDeRoteiro(Atracao atracao) {
        final AtracaoRoteiro atracaoRoteiro = arquivoRoteiro.where(AtracaoRoteiro.class).equalTo("id", Integer.parseInt(atracao.getId())).findFirst();
        arquivoRoteiro.executeTransaction(transactionRealm -> atracaoRoteiro.deleteFromRealm());
    }

    public void inicializaOverlays() {
        fecharOverlay = findViewById(R.id.fechar_overlay);
        // The close button hides every pin at once.
        fecharOverlay.setOnClickListener(view -> escondePins());
    }

    public void fecharAtracao() {
        // Hiding the trails comes with closing the attraction pin, because the trails are shown
        // only while that pin is open.
        escondeMapaComTrajetos();
        markerViewManager.removeMarker(marcadorAtracao);
        marcadorAtracao = null;
    }

    /**
     * Setting closingPins first makes a marker addition still waiting on its delay skip itself, so
     * a pin closed during its camera animation does not reappear.
     */
    public void escondePins() {
        closingPins = true;
        if (marcadorOndeEstou != null)
            fecharOndeEstou();
        if (marcadorAtracao != null)
            fecharAtracao();
        fecharOverlay.setVisibility(View.GONE);
    }

    public void erroGPS() {
        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.alert(PrincipalActivity.this,"Oooooops","Parece que você não está dentro do parque ou o seu GPS não está habilitado");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        try {
            getPackageManager().getApplicationInfo("com.waze", 0);
            menu.add(0, v.getId(), 0, "Usar Waze");
        } catch (Exception e) {}

        menu.add(0, v.getId(), 0, "Usar Google Maps");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = null;
        if (item.getTitle() == "Usar Waze")
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://waze.to/?ll=-26.7989897,-48.6130252&navigate=yes"));
        else if (item.getTitle() == "Usar Google Maps")
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=Theme+Park+Example&directionsmode=driving"));
        else return false;
        startActivity(intent);
        return true;
    }

    /**
     * Reads only attractions with ativo true from the main Realm and copies them, by name, into a
     * plain ArrayList; atracoesOrdenadas starts as a new empty list.
     */
    public void loadData() {
        Realm realm = Realm.getInstance(BCApplication.getRealmConfig());
        RealmResults<Atracao> realmObjects = realm.where(Atracao.class).equalTo("ativo", true).findAll();
        realmObjects = realmObjects.sort("nome", Sort.ASCENDING);
        atracoes = new ArrayList(realmObjects.subList(0, realmObjects.size()));
        atracoesOrdenadas = new ArrayList<>();
    }

    @Override
    public void onBackPressed() {
        boolean saiDaActivity = false;
        if (marcadorOndeEstou != null || marcadorAtracao != null) {
            saiDaActivity = true;
            escondePins();
        }

        if (submenuAtivado) {
            limpaEspacoParaPopup();
            espacoParaSubmenu.removeAllViews();
            submenuAtivado = false;
            saiDaActivity = true;
        }

        if (!saiDaActivity)
            super.onBackPressed();
    }

    @SuppressWarnings({"MissingPermission"})
    private void enableLocationComponent(@NonNull Style loadedMapStyle) {
        // Check if permissions are enabled and if not request
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            LocationComponentOptions locationComponentOptions = LocationComponentOptions.builder(this)
                    .foregroundDrawable(R.drawable.transparencia)
                    .accuracyAlpha(0.0f)
                    .backgroundDrawable(R.drawable.transparencia)
                    .build();

            // Create and customize the LocationComponent's options
            LocationComponentActivationOptions locationComponentActivationOptions =
                    LocationComponentActivationOptions.builder( this, loadedMapStyle)
                            .locationComponentOptions(locationComponentOptions)
                            .build();

            locationComponent = mapboxMap.getLocationComponent();
            locationComponent.activateLocationComponent(locationComponentActivationOptions);
            locationComponent.setLocationComponentEnabled(true);
            // Opening the notices popup is tied to the location component being active because
            // openNotificationPopup reads the last known location from it.
            boolean openNotification = this.getIntent().getBooleanExtra("abre_aviso", false);
            if(openNotification){
                openNotificationPopup();
            }
        } else {

            permissionsManager = new PermissionsManager(this);
            permissionsManager.requestLocationPermissions(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            mapboxMap.getStyle(this::enableLocationComponent);
        } else {
            localizacaoAtualDoUsuario = null;
        }
    }


    /**
     * After 500 ms it reads the last known location, hides the unread badge and opens the notices
     * popup.
     */
    void openNotificationPopup(){
        Handler handler = new Handler();
        handler.postDelayed(() -> {

            localizacaoAtualDoUsuario = locationComponent.getLastKnownLocation();
           notificacoesNaoAbertas.setVisibility(View.GONE);
            exibePopupComMaisFuncionalidades("AVISOS DO PARQUE");
        }, 500);
    }

    /**
     * Leaves the previous value in place when the location component was never activated, for
     * example before permission is granted.
     */
    public void recebeLocalizacaoAtualDoUsuario(){
        if (locationComponent != null)
            localizacaoAtualDoUsuario = locationComponent.getLastKnownLocation();
        if (!filasColetadas) {
            filasColetadas = true;
        }
    }

    boolean filasColetadas = false;

    /**
     * Only a location inside limitesDoMapa counts; each true result also sends a OneSignal tag
     * "data" with today's date in dd-MM-yyyy form, and any error from that is printed without
     * changing the result.
     */
    public boolean usuarioEstaDentroDoParque() {
        if (localizacaoAtualDoUsuario == null) return false;
        if (limitesDoMapa.contains(new LatLng(localizacaoAtualDoUsuario.getLatitude(), localizacaoAtualDoUsuario.getLongitude()))) {
            try {
                OneSignal.sendTag("data", new SimpleDateFormat("dd-MM-yyyy") .format(new Date()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        else return false;
    }

    /**
     * Needs the loaded style; layers 3 and 4 are switched between fully opaque and fully
     * transparent rather than removed, so their sources stay loaded.
     */
    public void mostraMapaComTrajetos() {
        style.getLayer("IMAGE_LAYER_3").setProperties(PropertyFactory.rasterOpacity(1.0f));
        style.getLayer("IMAGE_LAYER_4").setProperties(PropertyFactory.rasterOpacity(1.0f));
    }

    public void escondeMapaComTrajetos() {
        style.getLayer("IMAGE_LAYER_3").setProperties(PropertyFactory.rasterOpacity(0.0f));
        style.getLayer("IMAGE_LAYER_4").setProperties(PropertyFactory.rasterOpacity(0.0f));
    }

    /**
     * Only hides the attractions menu; exibeBotoesAtracoes shows it again.
     */
    public void escondeBotoesMenuAtracoes() {
        menuAtracoes.setVisibility(View.GONE);
    }

}
