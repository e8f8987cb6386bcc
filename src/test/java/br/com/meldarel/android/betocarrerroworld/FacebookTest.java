/*
 * Robolectric tests that press the check-in and share buttons and check that the next activity
 * started for a result is the Facebook SDK's FacebookActivity. The helper facebookIniciado first
 * runs the main looper so that work posted by a click has run, then returns the login intent. The
 * signed-in share test writes a tiny PNG, passes its path to the sharing screen and reads the
 * content URI from the dialog's extras back through the resolver. The cancel test feeds a
 * cancelled result back and captures System.out to find the callback's "onCancel".
 */
package br.com.meldarel.android.betocarrerroworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;
import br.com.meldarel.android.betocarrerroworld.ui.SharingActivity;

import com.facebook.AccessToken;
import com.facebook.internal.Validate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Check-in and photo sharing start the Facebook SDK's login when nobody is signed in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private static Intent facebookIniciado(Activity tela) {
        // Clicks may only post the start, so the queue is drained first; otherwise no started
        // intent would be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric removes this entry from the shadow's list, so each call consumes one
        // started-for-result intent.
        ShadowActivity.IntentForResult login = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        return login.intent;
    }

    @Test
    public void checkInSemTokenAbreOLoginDoFacebook() throws Exception {
        // The system creates the manifest's providers at start (one initialises the SDK); Robolectric does not.
        Hospedeiro.criaProvedores();
        PrincipalActivity tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // windowtitle_button2 is clicked before but_checkin; in MapaPrincipalTest the same click
        // fills the submenu space.
        tela.findViewById(R.id.windowtitle_button2).performClick();
        tela.findViewById(R.id.but_checkin).performClick();
        facebookIniciado(tela);
    }

    @Test
    public void compartilharComTokenChegaAoDialogoDoFacebookComAFotoServida() throws Exception {
        Hospedeiro.criaProvedores();
        // The grant goes through the shadow application, so it holds for this test's process
        // before the share click.
        shadowOf((Application) Hospedeiro.app()).grantPermissions(Manifest.permission.INTERNET);
        File foto = new File(Hospedeiro.app().getCacheDir(), "foto.png");
        try (OutputStream saida = new FileOutputStream(foto)) {
            // An 8 by 8 ARGB bitmap gives a small valid file; PNG is lossless, so the quality of
            // 100 has no effect.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        SharingActivity tela = Robolectric.buildActivity(SharingActivity.class,
                new Intent(Hospedeiro.app(), SharingActivity.class).putExtra("FILE_PATH_FOTO", foto.getPath())).setup().get();
        // The token uses the app id from resources, so it belongs to the app the SDK is set up
        // for; the trailing arguments are left null.
        AccessToken.setCurrentAccessToken(new AccessToken("token", tela.getString(R.string.facebook_app_id), "usuario",
                null, null, null, null, null, null, null));
        try {
            tela.findViewById(R.id.botao_compartilhar).performClick();
        } finally {
            // Cleared in finally so that even if the click throws, later tests start with no
            // current token.
            AccessToken.setCurrentAccessToken(null);
        }

        // The SDK's check before its native dialog: the provider for the app id is declared.
        Validate.hasContentProvider(tela);
        // The web dialog gets the photo as a content URI that the app serves.
        Matcher uri = Pattern.compile("content://[^\\],\\s]+").matcher(facebookIniciado(tela).getExtras().toString());
        assertTrue(uri.find());
        try (InputStream entrada = tela.getContentResolver().openInputStream(Uri.parse(uri.group()))) {
            // A first byte that is not -1 shows the provider served a non-empty file.
            assertTrue(entrada.read() >= 0);
        }
    }

    @Test
    public void compartilharSemTokenAbreOLoginECancelarChegaAoCallback() {
        SharingActivity tela = Robolectric.buildActivity(SharingActivity.class).setup().get();
        tela.findViewById(R.id.botao_compartilhar).performClick();
        Intent login = facebookIniciado(tela);

        PrintStream saida = System.out;
        ByteArrayOutputStream impresso = new ByteArrayOutputStream();
        // Autoflush is on, so whatever the callback prints is in the buffer before the assertion
        // reads it.
        System.setOut(new PrintStream(impresso, true));
        try {
            // A cancelled result with null data is delivered to the screen, as the SDK's activity
            // would return it.
            shadowOf(tela).receiveResult(login, Activity.RESULT_CANCELED, null);
        } finally {
            System.setOut(saida);
        }
        assertTrue(impresso.toString().contains("onCancel"));
    }
}
