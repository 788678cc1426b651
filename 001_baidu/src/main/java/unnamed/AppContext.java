package unnamed;

import android.app.Application;
import android.content.Context;

/**
 * The application base of the vslib code: one instance per process, set when the application is
 * created, handed out to code that has no context of its own.
 */
public class AppContext extends Application {
    /**
     * Null until the application's onCreate has run.
     */
    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, once per process, since Android creates one Application per
        // process.
        instance = this;
    }

    /** The id this app reports itself by; empty means its package name. */
    public String getAppId() {
        return "";
    }
}
