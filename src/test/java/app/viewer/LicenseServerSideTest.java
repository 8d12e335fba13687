/*
 * Drives the activities under Robolectric and checks what the user sees after each server step:
 * the refusal dialog, the viewer chosen after each API presenter, the login and RAR pages, the
 * HTML viewer and logout. The test server refuses every request, so later steps are reached by
 * calling onTaskCompleted and onTaskFailed directly with answers built from XML fragments by
 * answer(). Inner state is read through ReflectionHelpers by field name (contentLoader,
 * currentViewer, progressDialog, pageCount), so renaming those fields breaks these tests. After
 * each answer the main looper is idled so that posted work runs before the assertions.
 */
package app.viewer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.obdetor.filesecure.android.lite.intune.R;
import com.obdetor.filesecure.model.api.response.*;
import com.obdetor.filesecure.ui.activity.MainActivity;
import com.obdetor.filesecure.ui.activity.OpenItemActivity;
import com.obdetor.filesecure.ui.fragment.BaseObdetorFragment;
import com.obdetor.filesecure.ui.fragment.LoginFragment;
import com.obdetor.filesecure.ui.fragment.RARFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import i1.*;
import licenseserver.LicenseServerStandIn;
import model.FragmentEvent;
import model.IntentItem;
import model.ServerSession;
import testsupport.LicenseTestSupport;
import util.HistoryStore;
import util.UrlResolver;
import xml.XmlAliasRegistry;

import static app.viewer.ViewerType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LicenseTestSupport.answer;
import static testsupport.LicenseTestSupport.logIn;
import static testsupport.LicenseTestSupport.protectedFile;

/**
 * The jobs of the licence server's side, driven from the activities, then the rules they rest on.
 * The stand-in refuses; what lies behind its check is reached by handing the presenters and
 * sessions a granting server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseServerSideTest {
    /**
     * The MIME types given to the view intent. Together with the file they decide which API
     * presenter the activity starts, as job1 checks row by row.
     */
    static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    static final String PDF = "application/pdf";
    /**
     * Holds the test server, whose request count and URL the tests read. Tests call license.run
     * wherever a request is expected to reach that server, and then check the count.
     */
    @Rule
    public final LicenseTestSupport license = new LicenseTestSupport();

    /** Records what a presenter tells its callback. */
    static class Recorder implements Presenter.Callback {
        /**
         * Each field keeps only the last value passed in, so a test reads what the most recent
         * callback reported.
         */
        BaseObdetorFragment fragment;
        FragmentEvent error;
        Presenter completed;

        public void displayFragment(BaseObdetorFragment fragment) { this.fragment = fragment; }
        public void onError(FragmentEvent error) { this.error = error; }
        public void onComplete(Presenter presenter) { this.completed = presenter; }
    }

    static OpenItemActivity open(Uri data, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(data, type);
        // setup takes the activity through create, start and resume, so the presenter chosen for
        // the intent is already in place when this returns.
        return Robolectric.buildActivity(OpenItemActivity.class, intent).setup().get();
    }

    static OpenItemActivity openFile(String name, String storageId, String type) throws Exception {
        return open(Uri.fromFile(protectedFile(name, storageId)), type);
    }

    static <T> T loader(OpenItemActivity activity) {
        // Generic so that the caller's target type decides the cast; a wrong type fails at the
        // caller's assignment.
        return ReflectionHelpers.getField(activity, "contentLoader");
    }

    static Presenter viewer(OpenItemActivity activity) {
        return ReflectionHelpers.getField(loader(activity), "currentViewer");
    }

    /** A granted ping: with a logged-in session the API presenter completes. */
    static void grantPing(OpenItemActivity activity) {
        // Hands the current presenter a new PingTask with an error-free answer, as though the
        // server had granted the ping, then lets the posted work run.
        viewer(activity).onTaskCompleted(new PingTask(), ok());
        ShadowLooper.idleMainLooper();
    }

    static void completed(FileViewPresenter loader, ViewerType type) {
        // Reports a new presenter of the given type as finished to the loader, which then picks
        // the next viewer. job3a uses this to see which viewer follows each type.
        loader.onComplete(PresenterFactory.create(type));
        ShadowLooper.idleMainLooper();
    }

    static WebConnectApiResponse ok() {
        // An answer with an empty body; its isError is false, as answersAreReadThroughTheAliases
        // checks.
        return answer(WebConnectApiResponse.class, "");
    }

    static String dialogMessage() {
        // Reads the most recently shown alert, so each assertion must come after the dialog it
        // expects.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String loadedUrl(OpenItemActivity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void job1ProtectedFilesAreRefusedByTheServerAndOkCloses() throws Exception {
        // Each row holds the file name, the MIME type and the expected presenter type. The J1-
        // prefix gives each file its own storage id.
        String[][] files = {{"a.docx", DOCX, "WEBCONNECT_API"}, {"b.pdf", PDF, "OBDETOR_API"}, {"c.smail", "application/smail", "SMAIL_API"}};
        for (String[] file : files) {
            // Counted per row, so each file has to add exactly one request.
            int before = license.server.getRequestCount();
            OpenItemActivity activity = openFile(file[0], "J1-" + file[0], file[1]);
            assertEquals(ViewerType.valueOf(file[2]), viewer(activity).getType());
            license.run();
            assertEquals(before + 1, license.server.getRequestCount());
            // The expected text joins the server's message, a line break and the code in
            // parentheses.
            assertEquals(LicenseServerStandIn.REFUSED_MESSAGE + " \nError code : (" + LicenseServerStandIn.REFUSED_CODE + ")",
                    dialogMessage());
            // Pressing the positive button on the refusal finishes the activity.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void job2LinkItemIsRefusedByTheServer() {
        // The link MIME type selects the link presenter without any file on disk. It too makes
        // exactly one request and gets the refusal.
        OpenItemActivity activity = open(Uri.parse("https://files.example/v?sec_storage_id=J2&sec_fs_file_org_name=p.pdf"), "obdetor/link");
        assertEquals(OBDETOR_LINK_API, viewer(activity).getType());
        license.run();
        assertEquals(1, license.server.getRequestCount());
        assertTrue(dialogMessage().startsWith(LicenseServerStandIn.REFUSED_MESSAGE));
    }

    @Test
    public void job3aTheViewerAfterEachApiPresenter() throws Exception {
        // The third argument decides the locked-file path: false here and in
        // baseViewerPresenterRoutesErrorsByCode gives an error, true in job3c gives the RAR page.
        logIn("J3A", "SID-3A", false);
        OpenItemActivity activity = openFile("d.docx", "J3A", DOCX);
        grantPing(activity);
        assertEquals(VIEWER_WC_API, viewer(activity).getType());
        FileViewPresenter loader = loader(activity);
        // Each round first completes the first API type and then the listed type, and each time
        // the HTML viewer with its web view follows.
        for (ViewerType api : new ViewerType[] {VIEWER_WC_API, OBDETOR_API, SMAIL_API}) {
            completed(loader, WEBCONNECT_API);
            completed(loader, api);
            assertEquals(HTML_VIEWER, viewer(activity).getType());
            assertNotNull(activity.findViewById(R.id.webViewHTML));
        }
        IntentItem item = (IntentItem) activity.getOpenedItem();
        // Only the metadata changes between these steps. new_so_file alone ends in the dialog with
        // code 1005, while new_so_file together with new_so_enabled gives the HTML viewer.
        item.setMetadata(Map.of("new_so_file", "true"));
        completed(loader, WEBCONNECT_API);
        assertTrue(dialogMessage().endsWith("(1005)"));
        item.setMetadata(Map.of("new_so_file", "true", "new_so_enabled", "true"));
        completed(loader, WEBCONNECT_API);
        assertEquals(HTML_VIEWER, viewer(activity).getType());
        // commit writes synchronously, so the stored viewer setting is in place before the next
        // completion reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("webconnect_viewer_type", "HTML_VIEWER").commit();
        // With that setting and no metadata, the result is the dialog with code 1004. Adding
        // lite_viewer_enabled to the metadata gives the HTML viewer instead.
        item.setMetadata(null);
        completed(loader, WEBCONNECT_API);
        assertTrue(dialogMessage().endsWith("(1004)"));
        item.setMetadata(Map.of("lite_viewer_enabled", "true"));
        completed(loader, WEBCONNECT_API);
        assertEquals(HTML_VIEWER, viewer(activity).getType());
    }

    @Test
    public void job3bExpiredAuthShowsLoginWhoseSuccessReloadsTheItem() throws Exception {
        OpenItemActivity activity = openFile("e.docx", "J3B", DOCX);
        // Kept so the end of the test can show that a successful login starts a new presenter
        // instead of reusing this one.
        Presenter api = viewer(activity);
        grantPing(activity);
        // No logIn was done for J3B. The session found by storage id is told its login failed with
        // code -2200027, which shows the login web view with getLoginUrl's address.
        LicenseServer.getInstance().getByStorageId("J3B").onTaskFailed(new LoginTask(), new FragmentEvent(-2200027, "Expired"));
        ShadowLooper.idleMainLooper();
        String loginUrl = UrlResolver.getLoginUrl(license.server.getUrl(), activity.getOpenedItem());
        assertEquals(loginUrl, loadedUrl(activity, R.id.webViewLogin));
        WebView web = activity.findViewById(R.id.webViewLogin);
        // Blanking the page before choosing refresh shows that refresh loads the login URL again,
        // not merely the current page.
        web.loadUrl("about:blank");
        shadowOf(activity).clickMenuItem(R.id.actionRefresh);
        assertEquals(loginUrl, loadedUrl(activity, R.id.webViewLogin));

        // The handler is built by reflection because SslErrorHandler has no public constructor. An
        // SSL error on the login page ends in the dialog with code 1007.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, ReflectionHelpers.callConstructor(SslErrorHandler.class), null);
        assertTrue(dialogMessage().endsWith("(1007)"));

        // A page finishing on a URL that isLoginSuccessUrl accepts shows the loading layout and
        // starts over with a new presenter of the first API type.
        shadowOf(web).getWebViewClient().onPageFinished(web, license.server.getUrl() + "/PSMobileWebRequestHandler.do?psp_login_status=success");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutLoading).getVisibility());
        assertNotSame(api, viewer(activity));
        assertEquals(WEBCONNECT_API, viewer(activity).getType());
    }

    @Test
    public void job3cLockedFileOnARarSessionShowsTheRarPage() throws Exception {
        logIn("J3C", "SID-3C", true);
        OpenItemActivity activity = openFile("f g.docx", "J3C", DOCX);
        grantPing(activity);
        Presenter upload = viewer(activity);
        // After a granted ping the upload presenter's first task is the open-file request. Its
        // failure with -290012, on a session logged in with the RAR flag, loads the RAR page.
        assertTrue(upload.currentTask instanceof OpenFileRequestTask);
        upload.onTaskFailed(upload.currentTask, new FragmentEvent(-290012, "Locked"));
        ShadowLooper.idleMainLooper();
        Uri rar = Uri.parse(loadedUrl(activity, R.id.webViewRAR));
        assertEquals(Uri.parse(license.server.getUrl()).getAuthority(), rar.getAuthority());
        // The session id travels as a ;jsessionid path parameter. The file id equals the storage
        // id the file was made with, and the name keeps its space after decoding.
        assertTrue(rar.getPath().endsWith("PSMobileWebRequestHandler.do;jsessionid=SID-3C"));
        assertEquals("J3C", rar.getQueryParameter("psp_selected_file_id"));
        assertEquals("f g.docx", rar.getQueryParameter("psp_selected_file_name"));
    }

    @Test
    public void job3dHtmlViewerLoadsTheFileWithTheSessionCookieOrShowsAnError() throws Exception {
        logIn("J3D", "SID-3D", false);
        OpenItemActivity activity = openFile("h.pdf", "J3D", PDF);
        grantPing(activity);
        // The HTML viewer loads exactly the URL that getFileUrl builds, and the session id is set
        // as the JSESSIONID cookie for the server URL.
        assertEquals(UrlResolver.getFileUrl(activity.getOpenedItem()), loadedUrl(activity, R.id.webViewHTML));
        assertTrue(CookieManager.getInstance().getCookie(license.server.getUrl()).contains("JSESSIONID=SID-3D"));

        // A second file whose storage id has no logged-in session: completing its API presenter
        // ends in the dialog with code 1000 instead of a page.
        completed(loader(openFile("i.pdf", "J3D-none", PDF)), OBDETOR_API);
        assertTrue(dialogMessage().endsWith("(1000)"));
    }

    @Test
    public void job3eUploadConversionAndDecryption() throws Exception {
        logIn("J3E", "SID-3E", false);
        OpenItemActivity activity = openFile("j.docx", "J3E", DOCX);
        grantPing(activity);
        DocumentUploadPresenter up = (DocumentUploadPresenter) viewer(activity);
        // The tasks run open-file, verify-hash, upload, status check and decrypt, each started
        // when the previous one completes. A file-found value of 0 leads to the upload.
        up.onTaskCompleted(up.currentTask, answer(OpenFileResponse.class, "<new-so-file>true</new-so-file><new-so-enabled>true</new-so-enabled>"));
        assertTrue(up.currentTask instanceof VerifyHashTask);
        up.onTaskCompleted(up.currentTask, answer(VerifyHashResponse.class, "<file-found>0</file-found>"));
        assertTrue(up.currentTask instanceof UploadTask);
        up.onTaskCompleted(up.currentTask, ok());
        ApiTask check = up.currentTask;
        up.onTaskCompleted(check, answer(CheckStatusResponse.class, "<process-status><code>1</code></process-status>"));
        // A status code of 1 schedules the next check two seconds later: at 1999 ms the same task
        // is still current, and at 2000 ms a new one has started.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertSame(check, up.currentTask);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(up.currentTask instanceof CheckStatusTask && up.currentTask != check);
        // Code 3 ends the polling, and the page count of 7 is passed on to the following task.
        up.onTaskCompleted(up.currentTask, answer(CheckStatusResponse.class,
                "<process-status><code>3</code></process-status><page-count>7</page-count>"));
        assertEquals(7, (int) ReflectionHelpers.getField(up.currentTask, "pageCount"));
        up.onTaskCompleted(up.currentTask, ok());
        assertTrue(up.currentTask instanceof FileDecryptTask);
        up.onTaskCompleted(up.currentTask, ok());
        assertEquals(HTML_VIEWER, viewer(activity).getType());
        // Its open-file answer named it a new-SO file: opened again, the HTML viewer follows the ping.
        activity = openFile("j.docx", "J3E", DOCX);
        grantPing(activity);
        assertEquals(HTML_VIEWER, viewer(activity).getType());

        // A found hash; a failed status check ends the polling.
        activity = openFile("k.docx", "J3E", DOCX);
        grantPing(activity);
        up = (DocumentUploadPresenter) viewer(activity);
        up.onTaskCompleted(up.currentTask, ok());
        // A file-found value of 1 skips the upload and goes straight to the status check.
        up.onTaskCompleted(up.currentTask, answer(VerifyHashResponse.class, "<file-found>1</file-found>"));
        check = up.currentTask;
        assertTrue(check instanceof CheckStatusTask);
        up.onTaskFailed(check, new FragmentEvent(-5, "Conversion failed"));
        assertTrue(dialogMessage().startsWith("Conversion failed"));
        // After a failed check, a late completion with code 1 queues nothing: three seconds later
        // the same task is still current.
        up.onTaskCompleted(check, answer(CheckStatusResponse.class, "<process-status><code>1</code></process-status>"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertSame(check, up.currentTask);

        // Opened again: unchanged, to decryption; changed, its recent entry and stored file go first.
        IntentItem item = (IntentItem) activity.getOpenedItem();
        // A new open-file answer for an unchanged item goes straight to decryption.
        up.onTaskCompleted(new OpenFileRequestTask(), ok());
        assertTrue(up.currentTask instanceof FileDecryptTask);
        File stored = protectedFile("k.stored", "J3E");
        // Pointing the request info at a stored file and setting the modified date to "1" makes
        // the item count as changed. The next open-file answer then removes its history entry,
        // deletes that file and restarts at hash verification.
        item.getRequestInfo().setFilePath(stored.getPath());
        item.getRequestInfo().setModifiedDate("1");
        assertNotNull(HistoryStore.find(activity, item));
        up.onTaskCompleted(new OpenFileRequestTask(), ok());
        assertNull(HistoryStore.find(activity, item));
        assertFalse(stored.exists());
        assertTrue(up.currentTask instanceof VerifyHashTask);
        // Released while a status check is queued: none starts.
        up.onTaskCompleted(up.currentTask, answer(VerifyHashResponse.class, "<file-found>1</file-found>"));
        up.onTaskCompleted(up.currentTask, answer(CheckStatusResponse.class, "<process-status><code>1</code></process-status>"));
        // Releasing while a check is scheduled stops it from starting and leaves no current task.
        up.release();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(up.currentTask);
    }

    @Test
    public void job4LogoutFromTheMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no session signed in, logout shows the login error message. The later count of
        // exactly one request shows this step sent none.
        shadowOf(main).clickMenuItem(R.id.logout);
        assertEquals(main.getString(R.string.login_err_message), dialogMessage());

        logIn("J4", "SID-4", false);
        shadowOf(main).clickMenuItem(R.id.logout);
        assertEquals(main.getString(R.string.log_out_message), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The progress dialog shows while the logout request is pending and hides once run
        // delivers the refusal. The session ends up signed out all the same.
        ProgressDialog progress = ReflectionHelpers.getField(main, "progressDialog");
        assertTrue(progress.isShowing());
        license.run();
        assertEquals(1, license.server.getRequestCount());
        assertFalse(progress.isShowing());
        assertEquals(main.getString(R.string.event_logout_error), dialogMessage());
        assertFalse(LicenseServer.getInstance().isSignedIn());
    }

    @Test
    public void baseViewerPresenterRoutesErrorsByCode() throws Exception {
        logIn("R1", "SID-R1", true);
        IntentItem item = new IntentItem(Uri.fromFile(protectedFile("r.docx", "R1")), DOCX);
        Recorder recorder = new Recorder();
        BaseViewerPresenter presenter = new DocumentUploadPresenter();
        presenter.setCallback(recorder);
        // The request supplies the item that the presenter works on.
        presenter.setRequest(() -> item);
        // Routing by code: -2200022 restarts with a ping, and -2200027 shows the login fragment.
        // -290012 on an open-file request shows the RAR fragment when the session has the RAR
        // flag, and any other code reaches onError.
        presenter.onAuthenticationFailed(new FragmentEvent(-2200022, "No session"));
        assertTrue(presenter.currentTask instanceof PingTask);
        presenter.onAuthenticationFailed(new FragmentEvent(-2200027, "Expired"));
        assertTrue(recorder.fragment instanceof LoginFragment);
        presenter.onTaskFailed(new OpenFileRequestTask(), new FragmentEvent(-290012, "Locked"));
        assertTrue(recorder.fragment instanceof RARFragment);
        assertNull(recorder.error);
        presenter.onAuthenticationFailed(new FragmentEvent(-7, "Other"));
        assertEquals(-7, recorder.error.getCode());

        // The session is replaced by one logged in without the RAR flag, so the same lock code now
        // reaches onError.
        LicenseServer.getInstance().removeActive("R1");
        logIn("R1", "SID-R1", false);
        presenter.onTaskFailed(new OpenFileRequestTask(), new FragmentEvent(-290012, "Locked"));
        assertEquals(-290012, recorder.error.getCode());
    }

    @Test
    public void answersAreReadThroughTheAliases() {
        WebConnectApiResponse refused = new WebConnectApiResponse();
        // The unknown element is skipped without failing, and a status code of -12 makes isError
        // true.
        new XmlAliasRegistry().read("<fs-android-response><status><code>-12</code><message>No</message></status>"
                + "<unknown>x</unknown></fs-android-response>", refused);
        assertTrue(refused.isError());
        assertEquals("No", refused.getStatus().getMessage());
        assertFalse(ok().isError());

        WatermarkConfig config = new WatermarkConfig();
        XmlAliasRegistry registry = new XmlAliasRegistry();
        // Only the root element's alias is added here. read first calls the answer's own
        // registerAliases, which is where the hyphenated field names get their mapping.
        registry.aliasType(WatermarkConfig.class, "watermark");
        registry.read("<watermark><color>red</color><font-bold>true</font-bold>"
                + "<font-italic>true</font-italic><opacity>0.5</opacity><line-spacing>2</line-spacing>"
                + "<lines><line>a</line></lines></watermark>", config);
        assertEquals("red", config.getColor());
        assertTrue(config.isBold() && config.isItalic());
        assertEquals(0.5f, config.getOpacity(), 0f);
        assertEquals(Integer.valueOf(2), config.getLineSpacing());
    }

    @Test
    public void logoutPresenterLogsOutOneSessionARound() {
        ServerSession first = logIn("R3-a", "A", false);
        ServerSession second = logIn("R3-b", "B", false);
        Recorder recorder = new Recorder();
        LogoutPresenter presenter = new LogoutPresenter();
        presenter.setCallback(recorder);
        // start marks one of the two sessions logged out at once. The first answer moves on to the
        // other session, and only the answer after that reports completion.
        presenter.start();
        assertTrue(first.isLoggedIn() != second.isLoggedIn());
        presenter.onTaskCompleted(presenter.currentTask, ok());
        assertFalse(first.isLoggedIn() || second.isLoggedIn());
        assertNull(recorder.completed);
        presenter.onTaskCompleted(presenter.currentTask, ok());
        assertSame(presenter, recorder.completed);

        // A refused round still goes on to the next session; the run ends in the logout error.
        logIn("R3-c", "C", false);
        logIn("R3-d", "D", false);
        presenter = new LogoutPresenter();
        presenter.setCallback(recorder);
        presenter.start();
        // A refused round reports no error yet. The run still goes on to the next session, and the
        // error is reported at the end as LOGOUT_ERROR.
        presenter.onTaskFailed(presenter.currentTask, new FragmentEvent(-1, "Refused"));
        assertNull(recorder.error);
        presenter.onTaskCompleted(presenter.currentTask, ok());
        assertEquals(FragmentEvent.Kind.LOGOUT_ERROR, recorder.error.getKind());
        assertFalse(LicenseServer.getInstance().isSignedIn());
    }
}
