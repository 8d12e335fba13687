/*
 * Follows content URIs and links that other apps send, through AcceptContentActivity or
 * AcceptLinkActivity, then MainActivity, then OpenItemActivity, and checks what reaches the viewer
 * and which errors stop the chain. Each test gets its own LicenseServerStandIn, whose URL is
 * stored as the license server preference before any activity starts; read storage permission is
 * granted unless a test denies it. content() serves text through the shadow content resolver.
 * throughMain() hands each started intent to the next activity, because Robolectric records
 * started intents instead of launching them.
 */
package com.obdetor.filesecure.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import licenseserver.LicenseServerStandIn;
import model.AttachmentItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Files and links that other apps send, from the entry activities to OpenItemActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveItemTest {
    /**
     * The Word MIME type that the entry activities accept and that TypeProvider returns for every
     * URI.
     */
    static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    /**
     * A complete header with storage id S-1 and an original name, followed by body text; the
     * original name becomes the activity title.
     */
    static final String PROTECTED = "sec_fs_header\nsec_storage_id=S-1\nsec_fs_file_org_name=report.docx\nsec_fs_header\nbody\n";
    /**
     * Started in setUp and stopped in tearDown, so no server state carries over between tests.
     */
    private LicenseServerStandIn server;

    /** A test's stand-in for the sending app's provider: it only names the MIME type. */
    public static class TypeProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Naming one type for every URI is all the resolver lookup needs; the other methods do
         * nothing.
         */
        public String getType(Uri uri) { return DOCX; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        server = new LicenseServerStandIn();
        server.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("license_server_url", server.getUrl()).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Uri content(String name, String text) {
        Uri uri = Uri.parse("content://sender.files/" + name);
        // The supplier gives a new stream for each open, so every reader sees the text from its
        // start.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return uri;
    }

    /** Runs the entry activity, MainActivity and OpenItemActivity as the app starts them. */
    static OpenItemActivity throughMain(Class<? extends android.app.Activity> entry, Intent intent) {
        android.app.Activity first = Robolectric.buildActivity(entry, intent).setup().get();
        // Each step checks the target class before building it, so a broken chain fails at the
        // activity that stopped it rather than at a null later on.
        Intent toMain = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Intent toOpen = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenItemActivity.class.getName(), toOpen.getComponent().getClassName());
        OpenItemActivity open = Robolectric.buildActivity(OpenItemActivity.class, toOpen).setup().get();
        // Lets posted main-thread work finish before the test inspects the opened item.
        ShadowLooper.idleMainLooper();
        return open;
    }

    @Test
    public void viewedFileReachesOpenItemWithItsHeaderAndTitle() {
        Uri uri = content("report.docx", PROTECTED);
        // The header's storage id reaches the opened item, and its original name becomes the
        // title.
        OpenItemActivity open = throughMain(AcceptContentActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(uri, DOCX));
        assertEquals(uri, open.getOpenedItem().getUri());
        assertEquals("S-1", open.getOpenedItem().getStorageId());
        assertEquals("report.docx", open.getTitle().toString());

        Uri mail = content("note.smail", PROTECTED);
        // For the smail type, the title is a fixed text rather than the file's original name.
        open = throughMain(AcceptContentActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(mail, "application/smail"));
        assertEquals("Secure Email", open.getTitle().toString());
    }

    @Test
    public void sentFileWithoutTypeTakesTheResolversType() {
        // Registers TypeProvider under the authority that content() uses, so the resolver can name
        // the type that the SEND intent leaves out.
        Robolectric.buildContentProvider(TypeProvider.class).create("sender.files");
        Uri uri = content("report.docx", PROTECTED);
        OpenItemActivity open = throughMain(AcceptContentActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri));
        assertEquals(DOCX, open.getOpenedItem().getMimeType());
        assertEquals("report.docx", open.getTitle().toString());
    }

    @Test
    public void unsupportedTypeShowsToastAndFinishes() {
        // Rejected already in the entry activity: a toast, finishing, and no hand-off to
        // MainActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(content("a.zip", "zip"), "application/zip");
        AcceptContentActivity accept = Robolectric.buildActivity(AcceptContentActivity.class, intent).setup().get();
        assertEquals("This file format is not supported.", ShadowToast.getTextOfLatestToast());
        assertTrue(accept.isFinishing());
        assertNull(shadowOf(accept).getNextStartedActivity());
    }

    @Test
    public void validLinkOpensALinkItem() {
        // A link with https, a host and a storage id becomes an AttachmentItem, and its title
        // comes from the original-name query parameter.
        Uri link = Uri.parse("https://files.example/view?sec_storage_id=S-2&sec_fs_file_org_name=plan.pdf");
        OpenItemActivity open = throughMain(AcceptLinkActivity.class, new Intent(Intent.ACTION_VIEW, link));
        assertTrue(open.getOpenedItem() instanceof AttachmentItem);
        assertEquals("S-2", open.getOpenedItem().getStorageId());
        assertEquals("plan.pdf", open.getTitle().toString());
    }

    @Test
    public void invalidLinkShowsErrorThatOkAndBackFinish() {
        // No storage id in the query, so the link is invalid and the entry activity shows an error
        // dialog instead of starting MainActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example/view"));
        AcceptLinkActivity accept = Robolectric.buildActivity(AcceptLinkActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Something went wrong", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(accept.isFinishing());

        // A second run checks that Back on the dialog finishes the activity just as OK does.
        accept = Robolectric.buildActivity(AcceptLinkActivity.class, intent).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(accept.isFinishing());
    }

    @Test
    public void corruptOrUnreadableFilesShowTheirErrors() {
        // No header at all: the dialog reports corruption with code 1003, and no copy of the file
        // is left in the cache folder.
        Uri uri = content("plain.docx", "no header here\n");
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, DOCX);
        OpenItemActivity open = Robolectric.buildActivity(OpenItemActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("The file is corrupt") && message.endsWith("Error code : (1003)"));
        assertFalse(new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain.docx").exists());

        // A directory under the file's name cannot be read as a file, which gives the read error
        // with code 1008.
        File unreadable = new File(RuntimeEnvironment.getApplication().getFilesDir(), "folder.docx");
        unreadable.mkdirs();
        Robolectric.buildActivity(OpenItemActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(unreadable), DOCX)).setup();
        ShadowLooper.idleMainLooper();
        message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("The file could not be read.") && message.endsWith("(1008)"));
    }

    @Test
    public void unsupportedItemShowsSorryThatOkCloses() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.zip");
        // The content has a valid header, so the Sorry dialog is caused only by the zip type.
        Files.write(zip.toPath(), PROTECTED.getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(zip), "application/zip");
        OpenItemActivity open = Robolectric.buildActivity(OpenItemActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(open.isFinishing());
        // A MIME type without a slash names no content type either.
        Robolectric.buildActivity(OpenItemActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(zip), "zip")).setup();
        assertEquals("Sorry", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void existingSupportedFileOpensAndMissingPermissionIsAskedFor() throws Exception {
        // With read permission denied, opening an existing file must request it, while the title
        // and storage id still come from the header.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.docx");
        Files.write(file.toPath(), PROTECTED.getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), DOCX);
        OpenItemActivity open = Robolectric.buildActivity(OpenItemActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(open).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("report.docx", open.getTitle().toString());
        assertEquals("S-1", open.getOpenedItem().getStorageId());
    }
}
