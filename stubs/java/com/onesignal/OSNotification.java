// Stand-in for the OneSignal push SDK's received notification: just its payload.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
