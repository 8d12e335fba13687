/*
 * A singleton that initialize sets up with an activity's application. Its static helpers build
 * local secure files and return a shared registrar that answers every listener with an
 * unreadable-file error. They also read, from default shared preferences, which viewer follows
 * each API presenter.
 */
package core;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;

import com.obdetor.filesecure.application.FileSecureApplication;

import app.viewer.LocalSecureFile;
import app.viewer.SecureFile;
import app.viewer.ViewerListenerRegistrar;
import app.viewer.ViewerType;
import model.FragmentEvent;

/**
 * Sets the app up for its activities and hands out its files and viewer settings.
 */
public class AppInitializer {
    /**
     * Made when the class loads, so getInstance never returns null.
     */
    private static final AppInitializer INSTANCE = new AppInitializer();
    /**
     * An unreadable item is reported to the user.
     */
    private static final ViewerListenerRegistrar REGISTRAR =
            listener -> listener.showError(new FragmentEvent(FragmentEvent.Kind.FILE_NOT_READABLE));

    private Application application;

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public void initialize(Activity activity) {
        // Each call replaces the stored application with the given activity's.
        application = activity.getApplication();
    }

    /**
     * True once initialize has set the app up.
     */
    public boolean isAuthorized() {
        return application != null;
    }

    public static SecureFile getSecureFile(String path) {
        // A null path becomes the empty path, which gives a file with no parent.
        return new LocalSecureFile(path != null ? path : "");
    }

    public static ViewerListenerRegistrar getListenerRegistrar() {
        return REGISTRAR;
    }

    /**
     * The viewer after an Obdetor API presenter: setting "obdetor_viewer_type", HTML_VIEWER by
     * default.
     */
    public static ViewerType getObdetorViewerType() {
        return getViewerType("obdetor_viewer_type", ViewerType.HTML_VIEWER);
    }

    /**
     * The viewer after the WebConnect API presenter: setting "webconnect_viewer_type", the
     * upload-and-convert presenter by default.
     */
    public static ViewerType getWebConnectViewerType() {
        return getViewerType("webconnect_viewer_type", ViewerType.VIEWER_WC_API);
    }

    private static ViewerType getViewerType(String key, ViewerType defaultType) {
        String name = PreferenceManager.getDefaultSharedPreferences(FileSecureApplication.getAppContext())
                .getString(key, defaultType.name());
        return ViewerType.valueOf(name);
    }
}
