// Stand-in for the OneSignal push SDK's notification payload: just the sender's additional data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
