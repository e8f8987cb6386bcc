/*
 * Sets up process-wide services once at start-up and exposes them through static accessors.
 * onCreate stores the instance and context, reads ANDROID_ID, builds three Realm configurations
 * (the default file plus schedules.realm and script.realm), starts Mapbox and registers the
 * OneSignal open and receive handlers. The Volley queue and image loader are created lazily on
 * first use. The static EventBus carries notification events to subscribers. The static fields
 * stay null until onCreate has run.
 */
package br.com.meldarel.android.betocarrerroworld;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import androidx.multidex.MultiDex;

import br.com.meldarel.android.betocarrerroworld.util.BitmapLruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.common.eventbus.EventBus;
import com.mapbox.mapboxsdk.Mapbox;
import com.onesignal.OneSignal;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BCApplication extends Application {

    public static final String TAG = BCApplication.class.getSimpleName();
    /**
     * Taken from Settings.Secure.ANDROID_ID in onCreate and sent as device_id with each analytics
     * event.
     */
    public static String deviceID;
    /**
     * A single bus for the whole process; NotificationReceivedHandler posts to it after it stores
     * a notice.
     */
    static EventBus eventbus = new EventBus();

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private static BCApplication mInstance;
    private static RealmConfiguration realmConfig;
    private static RealmConfiguration schedulesRealmConfig;
    private static RealmConfiguration scriptRealmConfig;

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        context = getApplicationContext();

        deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Inicializando o Realm Database - banco de dados local
        Realm.init(this);
        // With deleteRealmIfMigrationNeeded, a schema change that has no migration deletes this
        // file's local data when it is opened. All three configs use schemaVersion 4, and each
        // manages its own file.
        realmConfig = new RealmConfiguration.Builder()
                .schemaVersion(4)
                .deleteRealmIfMigrationNeeded()
                .build();

        schedulesRealmConfig = new RealmConfiguration.Builder()
                .name("schedules.realm")
                .schemaVersion(4)
                .deleteRealmIfMigrationNeeded()
                .build();
        
        scriptRealmConfig = new RealmConfiguration.Builder()
                .name("script.realm")
                .schemaVersion(4)
                .deleteRealmIfMigrationNeeded()
                .build();

        // Realm.getDefaultInstance() opens only this unnamed file; schedules and script data must
        // be opened with the configs from their getters.
        Realm.setDefaultConfiguration(realmConfig);

        // Inicializando a biblioteca Mapbox
        Mapbox.getInstance(getApplicationContext(), getString(R.string.mapbox_access_token));

        // Habilitando os avisos
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).setNotificationOpenedHandler(new NotificationOpenedHandler()).setNotificationReceivedHandler(new NotificationReceivedHandler()).unsubscribeWhenNotificationsAreDisabled(true).init();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, which runs before onCreate, so classes in
        // secondary dex files can be loaded by the setup code.
        MultiDex.install(this);
    }

    /**
     * Returns null if called before onCreate sets mInstance.
     */
    public static synchronized BCApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Uses the HurlStack network layer and a disk cache of 5*1024*1024 = 5,242,880 bytes
            // (5 MB).
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(), 5*1024*1024);
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        // A 20000 ms timeout with 0 retries means each request gets one attempt of up to 20 s. The
        // TAG lets cancelPendingRequests(TAG) drop all of these requests.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Does nothing when no queue exists yet, so cancelling never creates a queue.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Uses the same shared queue and keeps decoded bitmaps in memory through
            // BitmapLruCache.
            mImageLoader = new ImageLoader(BCApplication.getInstance().getRequestQueue(), new BitmapLruCache());
        }
        return mImageLoader;
    }

    public static RealmConfiguration getRealmConfig(){
        return realmConfig;
    }

    public static RealmConfiguration getSchedulesRealmConfig(){
        return schedulesRealmConfig;
    }

    public static RealmConfiguration getScriptRealmConfig(){
        return scriptRealmConfig;
    }

    public static String getCurrentTimestamp() {
        // Uses the device's default time zone and a 24-hour clock. A new formatter is built on
        // each call, so callers share no formatter state.
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return date.format(new Date());
    }

    public static EventBus getEventbus() {
        return eventbus;
    }
}
