/*
 * Robolectric tests, with native graphics, that follow the photo flow: the first tap on "Tire sua
 * foto" in PrincipalActivity, the storage permission screen, the phone and tablet camera screens,
 * and SharingActivity. Each screen hands over to the next by starting an activity, which the
 * shared ShadowApplication records; the tests clear that queue before an action and read it after.
 * Camera screens are driven by stepping frames with avancaAte rather than idling the looper. For
 * one test the CameraComFoto shadow replaces the camera and delivers a delayed JPEG.
 */
package br.com.meldarel.android.betocarrerroworld.ui;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowChoreographer;

import br.com.meldarel.android.betocarrerroworld.Hospedeiro;
import br.com.meldarel.android.betocarrerroworld.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TireSuaFotoTest {

    /**
     * Its queue of started activities is shared by every screen in a test, so a stale entry would
     * be read as the result of the next action.
     */
    private ShadowApplication app;

    @Before
    public void prepara() {
        app = shadowOf((Application) Hospedeiro.app());
    }

    @Test
    public void primeiraFotoMostraOPopupEDepoisVaiDiretoParaAPermissao() {
        PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ArrayList<View> achados = new ArrayList<>();
        // Finds the entry by its text, because the test has no id for it.
        principal.getWindow().getDecorView().findViewsWithText(achados, "Tire sua foto", View.FIND_VIEWS_WITH_TEXT);
        View tireSuaFoto = achados.get(0);
        // Drops whatever the main screen started while opening, so only what the tap starts is
        // checked.
        app.clearNextStartedActivities();

        // The first tap shows the popup with the "entendi" button and starts nothing.
        tireSuaFoto.performClick();
        View entendi = principal.espacoParaPopups.findViewById(R.id.botao_entendi);
        assertNotNull(entendi);
        assertNull(app.peekNextStartedActivity());
        // A touch only starts the tap; lifting the finger completes it, and it opens one screen.
        entendi.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(app.peekNextStartedActivity());
        // Lifting the finger 50 ms later completes the tap.
        entendi.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
        assertEquals(ActivityPermissaoArmazenamento.class.getName(), proxima());
        // After the permission screen, nothing else must have been started.
        assertNull(app.peekNextStartedActivity());

        app.clearNextStartedActivities();
        // From the second tap on, the popup is skipped and the permission screen opens at once.
        tireSuaFoto.performClick();
        assertEquals(0, principal.espacoParaPopups.getChildCount());
        assertEquals(ActivityPermissaoArmazenamento.class.getName(), proxima());
    }

    @Test
    public void permissaoConcedidaEToqueLongoSalvamAFotoEmolduradaEAbremOCompartilhamento() {
        ActivityPermissaoArmazenamento permissao = respondePermissao(PackageManager.PERMISSION_GRANTED);
        assertTrue(permissao.isFinishing());

        // Opens the camera with the very intent the permission screen started.
        TireSuaFotoActivity camera = abreCamera(app.getNextStartedActivity());
        // A long click on the shutter button takes the photo.
        camera.findViewById(R.id.botao_tirar_foto).performLongClick();
        // Saving runs off the main thread, so frames are stepped until the sharing screen has been
        // started.
        assertTrue(avancaAte(() -> app.peekNextStartedActivity() != null));

        Intent compartilhar = app.getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), compartilhar.getComponent().getClassName());
        // The sharing screen receives the saved file's path in the FILE_PATH_FOTO extra.
        File arquivo = new File(compartilhar.getStringExtra("FILE_PATH_FOTO"));
        assertTrue(arquivo.isFile());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BETO CARRERO WORLD"),
                arquivo.getParentFile());
        Bitmap foto = BitmapFactory.decodeFile(arquivo.getPath());
        // Pixel (2, 2) of the first frame image gives the frame's colour near its edge.
        int corDaMoldura = BitmapFactory.decodeResource(camera.getResources(), R.drawable.rsz_moldura1).getPixel(2, 2);
        // The saved photo's left edge at mid-height has that colour, so the frame is drawn into
        // the file.
        assertEquals(corDaMoldura, foto.getPixel(2, foto.getHeight() / 2));
        // The centre must be plain gray rather than the frame colour.
        assertEquals(Color.GRAY, foto.getPixel(foto.getWidth() / 2, foto.getHeight() / 2));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void fotoQueNaoSalvaAvisaENaoAbreOCompartilhamento() throws Exception {
        // The photos folder can't be made: a file stands where it goes.
        File pasta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BETO CARRERO WORLD");
        // Creates the pictures folder itself, so that the next line can put a plain file at the
        // photos folder's path.
        pasta.getParentFile().mkdirs();
        pasta.createNewFile();
        TireSuaFotoActivity camera = abreCamera(new Intent(Hospedeiro.app(), TireSuaFotoActivity.class));
        camera.findViewById(R.id.botao_tirar_foto).performLongClick();
        // Saving fails, so the camera finishes on its own; the test waits for that instead of a
        // started activity.
        assertTrue(avancaAte(camera::isFinishing));
        assertEquals("Não foi possível salvar a foto", ShadowToast.getTextOfLatestToast());
        // After a failed save, no sharing screen is started.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void permissaoNegadaFechaATela() {
        // A denied storage request finishes the screen and starts nothing.
        ActivityPermissaoArmazenamento permissao = respondePermissao(PackageManager.PERMISSION_DENIED);
        assertTrue(permissao.isFinishing());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void escolherAMoldura3MostraSoATerceira() {
        TireSuaFotoActivity camera = abreCamera(new Intent(Hospedeiro.app(), TireSuaFotoActivity.class));
        ((PagerContainer) camera.findViewById(R.id.pager_container)).getViewPager().setCurrentItem(2);
        // Frame views in pager order. Choosing page 2 must leave only the third visible and the
        // rest INVISIBLE, not GONE.
        int[] ids = {R.id.foto, R.id.foto2, R.id.foto3, R.id.foto4, R.id.foto5};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("moldura " + (i + 1), i == 2 ? View.VISIBLE : View.INVISIBLE, camera.findViewById(ids[i]).getVisibility());
        }
    }

    @Test
    public void voltarDoCompartilhamentoReabreACamera() {
        SharingActivity compartilhar = Robolectric.buildActivity(SharingActivity.class).setup().get();
        compartilhar.findViewById(R.id.botao_voltar).performClick();
        // Back on the phone reopens the phone camera, and the sharing screen finishes.
        assertEquals(TireSuaFotoActivity.class.getName(), proxima());
        assertTrue(compartilhar.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void noTabletAPermissaoAbreACameraDoTabletEVoltarVaiParaAPermissao() {
        respondePermissao(PackageManager.PERMISSION_GRANTED);
        // On an sw600dp screen, a granted permission opens the tablet camera.
        assertEquals(TireSuaFotoActivityTablet.class.getName(), proxima());

        SharingActivity compartilhar = Robolectric.buildActivity(SharingActivity.class).setup().get();
        compartilhar.findViewById(R.id.botao_voltar).performClick();
        // On the tablet, back from sharing goes to the permission screen instead of the camera.
        assertEquals(ActivityPermissaoArmazenamento.class.getName(), proxima());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void noTabletAFotoSalvaEQuadrada() throws Exception {
        // Granting in the application makes permission checks pass; the result is then delivered
        // directly, as if the user had answered.
        app.grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        TireSuaFotoActivityTablet camera = Robolectric.buildActivity(TireSuaFotoActivityTablet.class).setup().get();
        camera.onRequestPermissionsResult(0, new String[]{CAMERA, WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ImageView moldura = camera.findViewById(R.id.foto);
        // Waits until the frame image is loaded and laid out, so that the save uses real sizes.
        assertTrue(avancaAte(() -> moldura.getDrawable() != null && moldura.getWidth() > 0 && !moldura.isLayoutRequested()));

        // What the camera hands over, saved behind the chosen frame.
        File captura = new File(camera.getCacheDir(), "captura.jpg");
        try (OutputStream saida = new FileOutputStream(captura)) {
            // A blank 480x640 JPEG stands in for the capture handed to savePreview.
            Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        // Writes the framed photo and sets filePathFoto to the saved file.
        camera.savePreview(captura);
        Bitmap foto = BitmapFactory.decodeFile(camera.filePathFoto);
        assertEquals(camera.findViewById(R.id.camera_preview).getWidth(), foto.getWidth());
        // The saved photo is as wide as the preview and square, although the input was 480x640.
        assertEquals(foto.getWidth(), foto.getHeight());
    }

    /**
     * The tablet's camera hands over a JPEG a moment later, as a device does (Robolectric's hands over no bytes
     * at once): red on the left, blue on the right, with the EXIF orientation that turns it 270 degrees.
     */
    @Implements(Camera.class)
    public static class CameraComFoto extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback obturador, Camera.PictureCallback cru, Camera.PictureCallback jpeg) {
            try {
                byte[] foto = foto();
                // Delivers the bytes on the main looper after 500 ms of clock, so the tests must
                // advance time to receive them.
                new Handler(getMainLooper()).postDelayed(() -> jpeg.onPictureTaken(foto, null), 500);
            } catch (IOException e) {
                // takePicture cannot throw a checked exception, so the IOException is wrapped.
                throw new UncheckedIOException(e);
            }
        }

        private static byte[] foto() throws IOException {
            Bitmap imagem = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            imagem.eraseColor(Color.BLUE);
            Canvas lado = new Canvas(imagem);
            // The image starts all blue; clipping to x 0 to 240 paints only the left half red.
            lado.clipRect(0, 0, 240, 640);
            lado.drawColor(Color.RED);
            File arquivo = File.createTempFile("camera", ".jpg");
            try (OutputStream saida = new FileOutputStream(arquivo)) {
                imagem.compress(Bitmap.CompressFormat.JPEG, 90, saida);
            }
            ExifInterface exif = new ExifInterface(arquivo.getPath());
            // Written into the file, since only a saved JPEG carries EXIF tags.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
            exif.saveAttributes();
            // The bytes are read back with the tag included, and the temporary file is then
            // removed.
            byte[] foto = Files.readAllBytes(arquivo.toPath());
            arquivo.delete();
            return foto;
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp", shadows = CameraComFoto.class)
    public void noTabletAFotoSaiDepoisDeVoltarATelaEDeTrocarSemCameraFrontal() {
        app.grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        // The controller is kept so that the screen can be paused and resumed.
        ActivityController<TireSuaFotoActivityTablet> tela = Robolectric.buildActivity(TireSuaFotoActivityTablet.class).setup();
        TireSuaFotoActivityTablet camera = tela.get();
        camera.onRequestPermissionsResult(0, new String[]{CAMERA, WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The photo must still be taken after the screen has left and come back.
        tela.pause().resume();
        // This device has no front camera: the back one stays.
        camera.findViewById(R.id.botao_trocar_camera).performClick();
        ImageView moldura = camera.findViewById(R.id.foto);
        assertTrue(avancaAte(() -> moldura.getDrawable() != null && moldura.getWidth() > 0 && !moldura.isLayoutRequested()));
        // Clears the queue so that only the sharing screen started by the shutter is read.
        app.clearNextStartedActivities();
        camera.findViewById(R.id.botao_tirar_foto).performLongClick();
        // Uses a 10000 limit instead of avancaAte, because the capture arrives 500 ms after the
        // shutter and saving follows.
        assertTrue(Hospedeiro.rodaAte(() -> app.peekNextStartedActivity() != null, 10000));
        Intent compartilhar = app.getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), compartilhar.getComponent().getClassName());
        // Turned as its EXIF says: the right side, blue, on top.
        Bitmap foto = BitmapFactory.decodeFile(compartilhar.getStringExtra("FILE_PATH_FOTO"));
        // Sampled at mid-width, a sixth of the way down, inside the top half that must come from
        // the blue side.
        int topo = foto.getPixel(foto.getWidth() / 2, foto.getHeight() / 6);
        // Loose thresholds allow for JPEG colour error, as long as the pixel is clearly blue and
        // not red.
        assertTrue(Integer.toHexString(topo), Color.blue(topo) > 200 && Color.red(topo) < 50);
    }

    /** Opens the permission screen and answers its storage request as the user would. */
    private ActivityPermissaoArmazenamento respondePermissao(int resultado) {
        ActivityPermissaoArmazenamento permissao = Robolectric.buildActivity(ActivityPermissaoArmazenamento.class).setup().get();
        ShadowActivity.PermissionsRequest pedido = shadowOf(permissao).getLastRequestedPermission();
        // The screen must ask for external storage first.
        assertEquals(WRITE_EXTERNAL_STORAGE, pedido.requestedPermissions[0]);
        app.clearNextStartedActivities();
        // Grants only on a positive answer, so that later permission checks agree with the answer
        // delivered.
        if (resultado == PackageManager.PERMISSION_GRANTED) app.grantPermissions(WRITE_EXTERNAL_STORAGE);
        permissao.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{resultado});
        return permissao;
    }

    private String proxima() {
        // Pops the next started activity, so each call consumes one; it throws when nothing was
        // started.
        return app.getNextStartedActivity().getComponent().getClassName();
    }

    /** The camera screen re-lays itself out on every pass, so frames are run one by one instead of idle(). */
    private static TireSuaFotoActivity abreCamera(Intent intent) {
        // With the Choreographer paused, frames run only when the looper clock is advanced, 16 ms
        // per frame.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        TireSuaFotoActivity camera = Robolectric.buildActivity(TireSuaFotoActivity.class, intent).setup().get();
        View vista = camera.findViewById(R.id.camera);
        // The camera view must be laid out as a square before the test goes on.
        assertTrue(avancaAte(() -> vista.getWidth() > 0 && vista.getHeight() == vista.getWidth()));
        return camera;
    }

    /** Runs frames (and gives Picasso's thread real time) until the condition holds, for at most 3 s of clock. */
    private static boolean avancaAte(BooleanSupplier condicao) {
        // At most 200 steps of 16 ms, about 3.2 s of looper clock, stopping as soon as the
        // condition holds.
        for (int i = 0; i < 200 && !condicao.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                // A short real sleep lets background threads progress, since the looper's clock
                // does not move them.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
        // Checks once more after the last step, so a condition met on the final frame still
        // counts.
        return condicao.getAsBoolean();
    }
}
