/*
 * Opens the photo screen once storage write access is settled. It reads the
 * "usuario_dentro_do_parque" flag from the launching intent and hands it on unchanged. Below API
 * 23 it forwards at once, since permissions are granted at install. From API 23 up it asks for
 * WRITE_EXTERNAL_STORAGE and forwards only when onRequestPermissionsResult reports a grant. In the
 * cases shown it finishes itself after deciding, whether it forwards or not.
 */
package br.com.meldarel.android.betocarrerroworld.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import br.com.meldarel.android.betocarrerroworld.R;

public class ActivityPermissaoArmazenamento extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Set in onCreate from the intent extra, false when the extra is absent, and copied into
     * whichever photo activity is started.
     */
    boolean usuarioEstaDentroDoParque;
    /**
     * Tags the request in pedePermissaoCamera so the callback can recognise its answer; results
     * with any other code fall through the switch and leave this activity open.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        usuarioEstaDentroDoParque = getIntent().getBooleanExtra("usuario_dentro_do_parque", false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent cameraIntent = null;

            // The eh_tablet boolean resource picks the tablet or phone photo activity, so the
            // choice follows the resource qualifiers of the device.
            if (getResources().getBoolean(R.bool.eh_tablet)) {
                cameraIntent = new Intent(ActivityPermissaoArmazenamento.this, TireSuaFotoActivityTablet.class);
            } else {
                cameraIntent = new Intent(ActivityPermissaoArmazenamento.this, TireSuaFotoActivity.class);
            }

            cameraIntent.putExtra("usuario_dentro_do_parque", usuarioEstaDentroDoParque);
            startActivity(cameraIntent);
            // Finishing here keeps this screen, which has no layout of its own, out of the back
            // stack.
            finish();
        } else {
            pedePermissaoCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent cameraIntent = null;

                    // Permission granted: open the photo screen.
                    if (getResources().getBoolean(R.bool.eh_tablet)) {
                        cameraIntent = new Intent(ActivityPermissaoArmazenamento.this, TireSuaFotoActivityTablet.class);
                    } else {
                        cameraIntent = new Intent(ActivityPermissaoArmazenamento.this, TireSuaFotoActivity.class);
                    }

                    cameraIntent.putExtra("usuario_dentro_do_parque", usuarioEstaDentroDoParque);
                    startActivity(cameraIntent);
                    finish();
                    return;
                } else {
                    // Denial or cancellation closes the activity without opening the photo screen.
                    finish();
                }
            }
        }
    }

    /**
     * The request is asynchronous, and the answer arrives in onRequestPermissionsResult with code
     * 1; both branches send the same request.
     */
    private void pedePermissaoCamera() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(ActivityPermissaoArmazenamento.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            ActivityCompat.requestPermissions(ActivityPermissaoArmazenamento.this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_CODE);

        } else {
            // request the permission.
            ActivityCompat.requestPermissions(ActivityPermissaoArmazenamento.this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_CODE);
        }

    }

}
