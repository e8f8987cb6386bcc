/*
 * Shows a photo, read from the file path given in the intent, and lets the user post it to
 * Facebook or leave the screen. onCreate reads the in-park flag and frame choice from the intent,
 * shows a "saved" alert, decodes the photo into the bitmap field, and sets up the Facebook SDK and
 * a CallbackManager. The share button logs an analytics event. With a current access token it
 * shares at once; otherwise it starts a Facebook login, whose result reaches the callback through
 * onActivityResult and shares on success. The on-screen back button and system back each start an
 * activity chosen by the eh_tablet resource, pass the in-park flag along, and finish this screen.
 */
package br.com.meldarel.android.betocarrerroworld.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import br.com.meldarel.android.betocarrerroworld.AnalyticService;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.util.DialogHelper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

public class SharingActivity extends AppCompatActivity {

    /**
     * Read from the "usuario_dentro_do_parque" extra, false when absent, and passed on to
     * analytics and to whichever activity is opened next.
     */
    boolean usuarioEstaDentroDoParque;
    int molduraEscolhida;
    String filepathFoto;
    /**
     * Decoded once in onCreate; this same bitmap is both displayed and shared.
     */
    Bitmap bitmap;
    /**
     * Outer-activity reference for the anonymous listeners, where "this" is the listener itself.
     */
    SharingActivity mInstance = this;

    /**
     * Created in onCreate; onActivityResult feeds it so the login callback registered on it can
     * fire.
     */
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private AlertDialog dialogoFotoSalva;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        usuarioEstaDentroDoParque = getIntent().getBooleanExtra("usuario_dentro_do_parque", false);

        setContentView(R.layout.activity_compartilhar_foto);

        molduraEscolhida = this.getIntent().getIntExtra("moldura", 0);

        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AppTheme);
        // The builder wraps the activity in AppTheme, so the alert takes that style.
        AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
        alert.setTitle("Foto salva no Rolo da Câmera!");
        alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The dialog is shown on every creation of this activity, including recreation after a
        // rotation; onDestroy closes it with its screen.
        dialogoFotoSalva = alert.show();

        //This gets the image from the filepath specified
        filepathFoto = this.getIntent().getStringExtra("FILE_PATH_FOTO");
        // decodeFile returns null when the path is missing or unreadable, and setImageBitmap(null)
        // then leaves the ImageView empty.
        bitmap = BitmapFactory.decodeFile(filepathFoto);

        ImageView ivFoto = findViewById(R.id.foto);
        ivFoto.setImageBitmap(bitmap);


        // The SDK is initialised before any Facebook object in this activity is created.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        LinearLayout botao_compartilhar = findViewById(R.id.botao_compartilhar);
        botao_compartilhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-park flag is sent as the string "true" or "false", not as a boolean.
                AnalyticService.sendLog(usuarioEstaDentroDoParque ? "true" : "false", "Clicar no botão - Compartilhar", "Compartilhar foto (facebook)");

                // An empty list, so the login asks for publish access without naming any
                // permission.
                List<String> permissionNeeds = Arrays.asList();
                loginManager = LoginManager.getInstance();


                // Without a current token the share is deferred until login succeeds; cancel only
                // prints, and an error also shows an alert; neither shares.
                if (AccessToken.getCurrentAccessToken() == null) {
                    // No access token
                    loginManager.logInWithPublishPermissions(mInstance, permissionNeeds);
                    // Registered just after the login call; the result comes back later through
                    // onActivityResult. Each click without a token registers again on the same
                    // shared LoginManager.
                    loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            sharePhotoToFacebook();
                        }

                        @Override
                        public void onCancel() {
                            System.out.println("onCancel");
                        }

                        @Override
                        public void onError(FacebookException e) {
                            System.out.println("onError");
                            new DialogHelper().alert(SharingActivity.this, "Oooooops", "Não foi possível efetuar o login no Facebook");
                        }

                    });
                } else {

                    // Access token available
                    sharePhotoToFacebook();
                }

            }
        });

        LinearLayout botao_voltar = findViewById(R.id.botao_voltar);
        botao_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i;
                // eh_tablet is a resource boolean, so the target follows the device configuration:
                // tablets go to ActivityPermissaoArmazenamento, others to TireSuaFotoActivity.
                if (getResources().getBoolean(R.bool.eh_tablet)) {
                    i = new Intent(SharingActivity.this, ActivityPermissaoArmazenamento.class);
                } else {
                    i = new Intent(SharingActivity.this, TireSuaFotoActivity.class);
                }


                i.putExtra("usuario_dentro_do_parque", usuarioEstaDentroDoParque);
                startActivity(i);
                finish();
            }
        });
    }




    /**
     * Wraps the bitmap from onCreate in a single SharePhoto, tags it with a fixed place id and
     * opens the ShareDialog. In AUTOMATIC mode the SDK picks how the dialog is presented.
     */
    private void sharePhotoToFacebook() {
        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();

        SharePhotoContent photoContent = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .setPlaceId("107716635925902")
                .build();

        ShareDialog shareDialog = new ShareDialog(SharingActivity.this);
        shareDialog.show(photoContent, ShareDialog.Mode.AUTOMATIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding delivers the Facebook login result to the callback registered by the
        // share button; without it onSuccess would never call sharePhotoToFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        dialogoFotoSalva.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent i;
        // Unlike the on-screen back button, here tablets go to TireSuaFotoActivityTablet.
        if (getResources().getBoolean(R.bool.eh_tablet)) {
            i = new Intent(SharingActivity.this, TireSuaFotoActivityTablet.class);
        } else {
            i = new Intent(SharingActivity.this, TireSuaFotoActivity.class);
        }
        i.putExtra("usuario_dentro_do_parque", usuarioEstaDentroDoParque);
        startActivity(i);
        finish();
    }
}
