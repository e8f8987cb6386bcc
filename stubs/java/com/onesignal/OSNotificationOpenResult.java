// Stand-in for the OneSignal push SDK's result of opening a notification: the notification tapped.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
