package br.com.meldarel.android.betocarrerroworld;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowView;

import parqueapi.ServidorParque;

/**
 * The app's start on this machine (not a test; see the README): the park API replacement on its
 * data, then the launcher activity in Robolectric, following each screen it opens and writing a
 * PNG of each under target/telas/. Settings: -Ddados=<data folder>, -Dlocalizacao=<lat>,<lng>.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciaApp {

    @Test
    public void inicia() throws Exception {
        // Frames are drawn as the clock runs, so the splash's banners and progress bar take their time.
        ShadowChoreographer.setPaused(true);
        ShadowView.setUseRealDrawTraversals(true);
        ServidorParque servidor = Hospedeiro.servidor(new File(System.getProperty("dados", "stubs/dados-parque")));
        try {
            String localizacao = System.getProperty("localizacao", "");
            if (!localizacao.isEmpty()) {
                String[] partes = localizacao.split(",");
                Hospedeiro.localizacao(Double.parseDouble(partes[0].trim()), Double.parseDouble(partes[1].trim()));
            }
            Hospedeiro.criaProvedores();
            Intent inicio = Hospedeiro.app().getPackageManager().getLaunchIntentForPackage(Hospedeiro.app().getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(inicio.getComponent().getClassName());
            Activity tela = Robolectric.buildActivity(classe, inicio).setup().get();
            for (int n = 1; tela != null; n++) {
                Hospedeiro.roda(3000);
                Hospedeiro.fotografa(tela, new File("target/telas/" + n + "-" + tela.getClass().getSimpleName() + ".png"));
                System.out.println("Tela " + n + ": " + tela.getClass().getSimpleName());
                Activity atual = tela;
                Activity[] proxima = new Activity[1];
                Hospedeiro.rodaAte(() -> {
                    try {
                        proxima[0] = Hospedeiro.proximaTela();
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    return proxima[0] != null;
                }, 30000);
                tela = proxima[0];
            }
        } finally {
            servidor.para();
        }
    }
}
