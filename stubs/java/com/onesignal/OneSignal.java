// Stand-in for the OneSignal push SDK's entry point: init keeps the settings and handlers, sendTag
// keeps the tag, all in memory; nothing goes over the network. A push is delivered by calling the
// registered handlers (the app's own classes), as the SDK would.
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {
    static OSInFocusDisplayOption inFocusDisplaying;
    static NotificationOpenedHandler notificationOpenedHandler;
    static NotificationReceivedHandler notificationReceivedHandler;
    static boolean unsubscribeWhenNotificationsAreDisabled;
    static final Map<String, String> tags = new HashMap<>();

    public enum OSInFocusDisplayOption { Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static class Builder {
        private OSInFocusDisplayOption displayOption;
        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;
        private boolean unsubscribe;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribe = unsubscribe;
            return this;
        }

        public void init() {
            inFocusDisplaying = displayOption;
            notificationOpenedHandler = openedHandler;
            notificationReceivedHandler = receivedHandler;
            unsubscribeWhenNotificationsAreDisabled = unsubscribe;
        }
    }
}
