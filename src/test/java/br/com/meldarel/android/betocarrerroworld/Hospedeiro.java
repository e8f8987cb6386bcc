package br.com.meldarel.android.betocarrerroworld;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import parqueapi.ServidorParque;

/** Does the host's part for the start and the tests: server, device location, clock, next screens. */
public class Hospedeiro {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The park API replacement on a data folder, on this machine. */
    public static ServidorParque servidor(File dados) throws Exception {
        return ServidorParque.inicia(dados, app().getString(R.string.api_secret), new File("target/park-api.p12"));
    }

    /** Sets the device's location through the platform, with the location permission granted. */
    public static void localizacao(double latitude, double longitude) {
        ShadowApplication shadow = Shadows.shadowOf((android.app.Application) app());
        shadow.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gerente = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(latitude);
        local.setLongitude(longitude);
        local.setTime(System.currentTimeMillis());
        local.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf(gerente).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(gerente).simulateLocation(local);
    }

    /** Creates the content providers the manifest declares, as the system does at the app's start. */
    public static void criaProvedores() throws Exception {
        for (ProviderInfo provedor : app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provedor.name).asSubclass(ContentProvider.class), provedor.authority);
        }
    }

    /** Lets the clock run with real time, so answers from other threads reach the main looper, until the condition holds. */
    public static boolean rodaAte(BooleanSupplier condicao, long milissegundos) {
        ShadowLooper principal = Shadows.shadowOf(Looper.getMainLooper());
        for (long passado = 0; passado < milissegundos; passado += 50) {
            principal.idle();
            if (condicao.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            principal.idleFor(Duration.ofMillis(50));
        }
        return condicao.getAsBoolean();
    }

    public static void roda(long milissegundos) {
        rodaAte(() -> false, milissegundos);
    }

    /** The next activity the app started, created and shown; null when none was started. */
    @SuppressWarnings("unchecked")
    public static Activity proximaTela() throws ClassNotFoundException {
        Intent intent = Shadows.shadowOf((android.app.Application) app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** The first view under v that shows exactly this text, or null. */
    public static View comTexto(View v, String texto) {
        if (v instanceof TextView && texto.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View achado = comTexto(((ViewGroup) v).getChildAt(i), texto);
            if (achado != null) return achado;
        }
        return null;
    }

    /** Clicks the view as a user would and lets the main looper run what the click posted. */
    public static void clica(View v) {
        if (!v.performClick()) throw new AssertionError("not clickable: " + v);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes what the screen shows as a PNG. */
    public static void fotografa(Activity tela, File arquivo) throws IOException {
        View raiz = tela.getWindow().getDecorView();
        Bitmap imagem = Bitmap.createBitmap(Math.max(raiz.getWidth(), 1), Math.max(raiz.getHeight(), 1), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        arquivo.getParentFile().mkdirs();
        try (OutputStream saida = new FileOutputStream(arquivo)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
    }
}
