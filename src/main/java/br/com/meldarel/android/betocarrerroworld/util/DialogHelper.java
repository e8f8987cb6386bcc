/*
 * Shows an alert with a title, a message and an OK button that only closes it.
 */
package br.com.meldarel.android.betocarrerroworld.util;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogHelper {

    public void alert(Activity activity, String titulo, String mensagem) {
        new AlertDialog.Builder(activity)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton("OK", null)
                .show();
    }
}
