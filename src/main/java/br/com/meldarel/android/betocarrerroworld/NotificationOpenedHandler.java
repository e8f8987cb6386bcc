/*
 * A OneSignal callback: when the user taps a notification, it brings up PrincipalActivity with the
 * abre_aviso extra set to true. The activity is started from the application context stored in
 * BCApplication.
 */
package br.com.meldarel.android.betocarrerroworld;

import android.content.Intent;

import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        // colocamos a aplicação em primeiro plano
        startApp();
    }

    void startApp() {
        Intent intent = new Intent(BCApplication.context, PrincipalActivity.class);
        // NEW_TASK is required when starting from an application context. Adding CLEAR_TASK clears
        // any existing task, so PrincipalActivity starts as the only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("abre_aviso", true);
        BCApplication.context.startActivity(intent);
    }
}
