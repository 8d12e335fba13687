package testsupport;

import android.Manifest;
import android.preference.PreferenceManager;

import com.obdetor.filesecure.model.api.response.LoginResponse;
import com.obdetor.filesecure.model.api.response.WebConnectApiResponse;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import app.viewer.LicenseServer;
import i1.LoginTask;
import licenseserver.LicenseServerStandIn;
import model.ServerSession;
import xml.XmlAliasRegistry;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: the refusing stand-in with the setting at it, the storage permission, background tasks
 * held until run; the logged-in sessions forgotten after. Also protected files and granting answers.
 */
public class LicenseTestSupport extends ExternalResource {
    public LicenseServerStandIn server;
    private PausedExecutorService background;

    @Override
    protected void before() throws IOException {
        server = new LicenseServerStandIn();
        server.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("license_server_url", server.getUrl()).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @Override
    protected void after() {
        for (String key : new ArrayList<String>(LicenseServer.getInstance().getActiveKeys())) {
            LicenseServer.getInstance().removeActive(key);
        }
        server.stop();
    }

    /** Runs the held background tasks and what they post to the main thread, until none is left. */
    public void run() {
        do {
            background.runAll();
            ShadowLooper.idleMainLooper();
        } while (background.hasQueuedTasks());
    }

    /** A protected file in the app's files, its header naming the storage id and the name. */
    public static File protectedFile(String name, String storageId) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        String header = "sec_fs_header\nsec_storage_id=" + storageId + "\nsec_fs_file_org_name=" + name + "\nsec_fs_header\n";
        Files.write(file.toPath(), (header + "body\n").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A granting answer (status 0) with the given elements, read through the aliases. */
    public static <T extends WebConnectApiResponse> T answer(Class<T> type, String elements) {
        T answer = ReflectionHelpers.callConstructor(type);
        new XmlAliasRegistry().read("<fs-android-response><status><code>0</code></status>" + elements
                + "</fs-android-response>", answer);
        return answer;
    }

    /** Logs the storage id's session in, as a granting server's login answer would. */
    public static ServerSession logIn(String storageId, String sessionId, boolean rar) {
        ServerSession session = LicenseServer.getInstance().getByStorageId(storageId);
        session.onTaskCompleted(new LoginTask(), answer(LoginResponse.class,
                "<session-id>" + sessionId + "</session-id><rar-supported>" + rar + "</rar-supported>"));
        return session;
    }
}
