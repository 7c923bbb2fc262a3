package lorrivex.garsaro;

import android.app.Application;

import lorrivex.garsaro.Values.AppVariables;

/**
 * Opens the database and the app-wide variables before any screen, service or widget runs.
 */
public class ApplicationSchedule extends Application {
    public static DataBase dataBase;
    /**
     * Push token, or the ANDROID_ID fallback; sent to the server as userId.
     */
    public static String firebaseToken;

    @Override
    public void onCreate() {
        super.onCreate();
        dataBase = new DataBase(this);
        AppVariables.initInstance(getApplicationContext());
    }
}
