package br.com.meldarel.android.betocarrerroworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;
import br.com.meldarel.android.betocarrerroworld.ui.SharingActivity;

import com.facebook.internal.FacebookInitProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Issue 9: check-in and photo sharing start the Facebook SDK's login when nobody is signed in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private static Intent loginIniciado(Activity tela) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult login = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        return login.intent;
    }

    @Test
    public void checkInSemTokenAbreOLoginDoFacebook() {
        // The system creates the manifest's providers at start (this one initialises the SDK); Robolectric does not.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        PrincipalActivity tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tela.findViewById(R.id.windowtitle_button2).performClick();
        tela.findViewById(R.id.but_checkin).performClick();
        loginIniciado(tela);
    }

    @Test
    public void compartilharSemTokenAbreOLoginECancelarChegaAoCallback() {
        SharingActivity tela = Robolectric.buildActivity(SharingActivity.class).setup().get();
        tela.findViewById(R.id.botao_compartilhar).performClick();
        Intent login = loginIniciado(tela);

        PrintStream saida = System.out;
        ByteArrayOutputStream impresso = new ByteArrayOutputStream();
        System.setOut(new PrintStream(impresso, true));
        try {
            shadowOf(tela).receiveResult(login, Activity.RESULT_CANCELED, null);
        } finally {
            System.setOut(saida);
        }
        assertTrue(impresso.toString().contains("onCancel"));
    }
}
