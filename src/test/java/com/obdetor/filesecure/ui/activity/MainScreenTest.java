/*
 * Drives MainActivity through Robolectric as a user would, checking what it shows, starts and
 * stores, and then checks the history and cleanup rules beneath it. Every AsyncTask is routed into
 * a PausedExecutorService, so background work runs only when settle() drains it together with the
 * main looper. start(), confirm() and the list helpers all go through that loop.
 * InstallReferrerStandIn and AppStoreStandIn hold static values: a test sets them before start(),
 * and tearDown() resets them. History written through FileRepository or RecentFiles is what
 * MainActivity loads when it starts, so a test records entries first and builds the activity
 * afterwards.
 */
package com.obdetor.filesecure.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetor.filesecure.android.lite.intune.R;
import com.obdetor.filesecure.ui.fragment.SettingsFragment;
import com.obdetor.filesecure.ui.fragment.WebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import appstore.AppStoreStandIn;
import f1.FileRepository;
import f1.RecentFiles;
import model.IntentItem;
import model.RequestInfo;
import util.DefaultAppSettings;
import referrer.InstallReferrerStandIn;
import util.HistoryStore;
import z0.DocumentListTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as a user drives it (the recently viewed list, its menus, file info, settings,
 * help, the first start's deferred link, the update check, the intents MainActivity gets), then
 * the history rules under it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Holds every AsyncTask submission until runAll() is called, so assertions never race
     * background work; all helpers in one test share it, and tearDown() shuts it down.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        // Must run before any activity is built; otherwise tasks would go to the default executor,
        // and settle() could neither drain them nor wait for them.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void tearDown() {
        // These static values outlive a test, so they are cleared here; otherwise a later test's
        // first start() would see a leftover link or version.
        InstallReferrerStandIn.setLink(null);
        AppStoreStandIn.setLatestVersion(null);
        background.shutdown();
    }

    @Test
    public void startsOnTheRecentListNewestFirstWithItsMenu() throws IOException {
        // An empty history gives an empty list, and this first start() also runs the start-up work
        // once before any file is recorded.
        assertEquals(0, list(start()).getCount());
        // Recorded in this order, so new.txt is the later entry and must be row 0.
        record(write(files(), "old.txt", null));
        record(write(files(), "new.txt", null));
        MainActivity activity = start();
        assertEquals(2, list(activity).getCount());
        assertRow(activity, 0, "new.txt");
        assertRow(activity, 1, "old.txt");
        // The menu outside selection mode; its last title shows the installed version, 1.0, which
        // the update check compares against.
        assertEquals("[Help, Privacy policy, Settings, Logout, Delete all, Version 1.0]", titles(menu(activity)));
    }

    @Test
    public void tapOpensTheItemAndAGoneFileCanBeRemoved() throws IOException {
        File file = write(files(), "doc.pdf", null);
        // The entry is stored with the generic type, yet the opened intent must carry
        // application/pdf, which is derived from the .pdf name.
        IntentItem item = new IntentItem(Uri.fromFile(file), "application/octet-stream");
        // A viewed date of zero lets the last assertion prove that the tap rewrote the date in the
        // stored history.
        item.setViewedDate(new Date(0));
        RecentFiles.getInstance().save(null, item);
        MainActivity activity = start();
        tap(activity, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(item.getUri() + " application/pdf", opened.getData() + " " + opened.getType());
        assertTrue(HistoryStore.load(activity).get(0).getViewedDate().getTime() > 0);

        // Once the file is gone, the same tap shows a File not found dialog instead of opening it,
        // and confirming the dialog drops the entry from both the stored history and the list.
        file.delete();
        tap(activity, 0);
        assertEquals("File not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        confirm();
        assertTrue(HistoryStore.load(activity).isEmpty() && list(activity).getCount() == 0);
    }

    @Test
    public void selectionModeTogglesDeletesAndEnds() throws IOException {
        // Started by a touch, as on a device: a view has focus only if the platform gives it one.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // All three files live in the app's cache folder, so deleting their entries also deletes
        // the files, as onlyFilesInTheAppsCacheFolderGoWithTheirItems requires.
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File kept = write(cache, "c.txt", null);
        record(kept);
        File a = record(write(cache, "a.txt", null));
        // b.txt is reachable only through the cache path of an item received as a content URI, so
        // deleting that entry must remove the file by that path; being newest, the entry is row 0,
        // a.txt is row 1 and c.txt is row 2.
        File b = write(cache, "b.txt", null);
        IntentItem received = new IntentItem(Uri.parse("content://mail/b.txt"), "text/plain");
        received.setCachePath(b.getPath());
        FileRepository.getInstance().markOpened(null, received);
        MainActivity activity = start();
        // A long press starts selection mode with row 0 selected and swaps in the two-item
        // selection menu.
        longPress(activity, 0);
        assertEquals("[Delete, Info]", titles(menu(activity)));
        // In selection mode, taps toggle rows instead of opening them: row 1 on, row 0 off, row 1
        // off; once nothing is selected the mode ends and the normal menu returns.
        tap(activity, 1);
        tap(activity, 0);
        tap(activity, 1);
        assertEquals("[Help, Privacy policy, Settings, Logout, Delete all, Version 1.0]", titles(menu(activity)));

        longPress(activity, 0);
        tap(activity, 1);
        // With two rows selected, a full Back press ends selection mode instead of finishing the
        // activity, and the six-item menu is back.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(6, menu(activity).size());

        longPress(activity, 0);
        tap(activity, 1);
        // Rows 0 and 1 (b.txt and a.txt) are deleted after confirmation, and the dialog counts
        // them; c.txt and its row survive.
        shadowOf(activity).clickMenuItem(R.id.delete_selectionActionBar);
        assertEquals("2 item(s) will be deleted. Continue?", confirm());
        assertEquals(1, list(activity).getCount());
        assertTrue(!a.exists() && !b.exists() && kept.exists());
        shadowOf(activity).clickMenuItem(R.id.delete_allItems);
        assertEquals("All items will be deleted. Continue?", confirm());
        assertTrue(list(activity).getCount() == 0 && !kept.exists());
        // With the history already empty, Delete all shows a toast instead of a confirmation
        // dialog.
        shadowOf(activity).clickMenuItem(R.id.delete_allItems);
        assertEquals("There is no history to delete.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileInfoShowsTheSelectedItemAndBackRemovesIt() throws IOException {
        // The stored license server URL is what the info fragment shows: its host as the server
        // name and the whole URL as the first child of the URL list.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("license_server_url", "https://policy.example.test/licensing").commit();
        // The storage id in the header makes this a protected file, so the info fragment can show
        // its id.
        record(write(files(), "secret.pdf", "info-test-id"));
        MainActivity activity = start();
        longPress(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.file_info);
        View info = activity.getSupportFragmentManager().findFragmentByTag("infoFrag").getView();
        assertEquals("secret.pdf", text(info, R.id.fname_infodlg));
        assertEquals("info-test-id", text(info, R.id.fId_infodlg));
        assertEquals("policy.example.test", text(info, R.id.fServerName_infodlg));
        LinearLayout urls = info.findViewById(R.id.fServerUrlContent_infodlg);
        assertEquals("https://policy.example.test/licensing", ((TextView) urls.getChildAt(0)).getText().toString());
        // Back pops the info fragment, leaving no fragment under the infoFrag tag.
        activity.onBackPressed();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("infoFrag"));
    }

    @Test
    public void settingsCoverTheListAndClearThisAppsPreferredActivities() throws IOException {
        record(write(files(), "under.txt", null));
        MainActivity activity = start();
        // A preferred activity for this app's own component, so the settings button starts enabled
        // and clearing has something to remove.
        activity.getPackageManager().addPreferredActivity(new IntentFilter(Intent.ACTION_VIEW),
                IntentFilter.MATCH_CATEGORY_EMPTY, null, new ComponentName(activity, AcceptContentActivity.class));
        // Settings open over the list; idling commits the fragment transaction before the touch
        // below.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        ShadowLooper.idleMainLooper();
        View row = ((ListView) activity.findViewById(R.id.recentlyViewedDocumentsListView)).getChildAt(0);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // A real touch at the right edge and vertical middle of row 0, dispatched through the
        // decor view, so it goes to whatever view lies on top at that point; with settings
        // covering the list, no activity may start.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + row.getWidth() - 1, at[1] + row.getHeight() / 2f, 0));
        }
        // Advancing the main looper by one second lets a pending click or long-press timeout fire
        // before the check that nothing started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Button button = activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName()).getView().findViewById(R.id.buttonClearDefaults);
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals("Default settings cleared.", ShadowToast.getTextOfLatestToast());
        // After clearing, the button disables itself, and DefaultAppSettings no longer finds a
        // default for this app.
        assertFalse(button.isEnabled() || DefaultAppSettings.isDefaultSet(activity));
    }

    @Test
    public void helpAndPrivacyPolicyOpenInWebViewAndBackReturns() {
        MainActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.help));
        // Help loads the URL from the string resources into the WebViewFragment, which is found by
        // its class-name tag.
        assertEquals(activity.getString(R.string.help_url), loadedUrl(activity));
        activity.onBackPressed();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.privacy_policy));
        assertEquals("https://license.vendor.example/licensing/privacy.html", loadedUrl(activity));
        activity.onBackPressed();
        // Each Back press removed its page, leaving only the one fragment that was present before
        // the menu items were chosen.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // Recreated as the platform does it: the no-argument constructor, then the saved arguments.
        WebViewFragment recreated = new WebViewFragment();
        // The arguments come from the URL constructor, so this proves the URL travels in the
        // arguments and not only in a field that recreation would lose.
        recreated.setArguments(new WebViewFragment("https://help.example/").getArguments());
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_activity_container, recreated, WebViewFragment.class.getName()).commit();
        assertEquals("https://help.example/", loadedUrl(activity));
    }

    @Test
    public void aFirstStartOpensAValidDeferredLinkOnly() {
        // The link has https, a host and a storage id, so the first start opens it with the link
        // MIME type.
        InstallReferrerStandIn.setLink("https://license.vendor.example/open?sec_storage_id=S-1");
        MainActivity activity = start();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://license.vendor.example/open?sec_storage_id=S-1"), opened.getData());
        assertEquals("obdetor/link", opened.getType());
        // A second start does not open the link again; the first start is remembered in the
        // default shared preferences, which is why clearing them below makes the next start a
        // first one.
        assertNull(shadowOf(start()).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        // Plain http fails the link rules, so even a first start opens nothing.
        InstallReferrerStandIn.setLink("http://license.vendor.example/open");
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void theUpdateCheckSpeaksOnlyOfANewerVersion() {
        // No toast appears when no latest version is set, when it equals the installed 1.0, or
        // when it is lower (0.9.9); only 1.0.1 produces one.
        start();
        AppStoreStandIn.setLatestVersion("1.0");
        start();
        AppStoreStandIn.setLatestVersion("0.9.9");
        start();
        assertEquals(0, ShadowToast.shownToastCount());
        AppStoreStandIn.setLatestVersion("1.0.1");
        start();
        assertEquals("Version 1.0.1 is available in the store.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void intentsShowTheErrorOnceOpenResultsAndFinishAfterAnOpenedItem() {
        // The ErrorOccured extra makes MainActivity map the code to its message and show it in a
        // dialog during setup.
        Intent error = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ErrorOccured", "CORRUPT_FILE_ERROR");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, error).setup();
        assertEquals("The file is corrupt or is not a protected file.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Pausing and resuming does not show the dialog again, so the error is shown once per
        // intent.
        controller.pause().resume();
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

        Uri uri = Uri.parse("content://docs/report.pdf");
        // A result with this request and result code carries an item to open, and MainActivity
        // starts it with the same data.
        shadowOf(controller.get()).callOnActivityResult(1001, 101001, new Intent().setDataAndType(uri, "application/pdf"));
        assertEquals(uri, shadowOf(controller.get()).getNextStartedActivity().getData());

        // Started directly with a document, MainActivity opens it but stays alive until it returns
        // to the front, and only then finishes.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().setDataAndType(uri, "application/pdf")).setup();
        assertEquals(uri, shadowOf(controller.get()).getNextStartedActivity().getData());
        assertFalse(controller.get().isFinishing());
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }

    // The rules that the jobs rest on.

    @Test
    public void theHistoryKeepsEachItemOnceNewestFirstWithAllThatTheViewerNeeds() {
        IntentItem item = new IntentItem(Uri.parse("content://docs/a"), "application/pdf");
        item.setName("A.pdf");
        item.setCachePath("/cache/A.pdf");
        item.setMetadata(Collections.singletonMap("html_viewer_enabled", "true"));
        item.setRequestInfo(new RequestInfo());
        item.getRequestInfo().setModifiedDate("2024-05-01");
        item.getRequestInfo().setFilePath("/cache/A.out");
        // The first item is opened twice with b in between, so the history must move it back to
        // the front rather than keep two entries: two items, with a first.
        FileRepository.getInstance().markOpened(null, item);
        FileRepository.getInstance().markOpened(null, new IntentItem(Uri.parse("content://docs/b"), "text/plain"));
        FileRepository.getInstance().markOpened(null, item);

        Context context = RuntimeEnvironment.getApplication();
        List<IntentItem> items = HistoryStore.load(context);
        // Lookup goes by URI alone: a probe with a null type still finds the stored entry with
        // every field the viewer needs, and an unknown URI gives null.
        IntentItem s = HistoryStore.find(context, new IntentItem(Uri.parse("content://docs/a"), null));
        assertEquals(2 + item.getUriString(), items.size() + items.get(0).getUriString());
        assertEquals(Arrays.asList("application/pdf", "A.pdf", item.getViewedDate(), "/cache/A.pdf",
                        item.getMetadata(), "2024-05-01", "/cache/A.out"),
                Arrays.asList(s.getMimeType(), s.getName(), s.getViewedDate(), s.getCachePath(),
                        s.getMetadata(), s.getRequestInfo().getModifiedDate(), s.getRequestInfo().getFilePath()));
        assertNull(HistoryStore.find(context, new IntentItem(Uri.parse("content://docs/c"), null)));
    }

    @Test
    public void onlyFilesInTheAppsCacheFolderGoWithTheirItems() throws IOException {
        File stored = write(RuntimeEnvironment.getApplication().getCacheDir(), "stored.pdf", null);
        File users = write(files(), "users.pdf", null);
        // The task deletes only listed files inside the app's cache folder; the user's file in the
        // files folder is left alone.
        new DocumentListTask().execute(new List[]{Arrays.asList(stored, users, files())});
        settle();
        assertTrue(!stored.exists() && users.exists());
    }

    /**
     * Builds a fresh MainActivity and moves it through create, start and resume, then settles so
     * any start-up background work has finished before the test looks at it.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the background work and what it hands to the main thread, until none is left. */
    private void settle() {
        // Loops because a result posted to the main looper may queue more background work; it
        // stops only after a pass in which runAll() found nothing to run.
        do {
            ShadowLooper.idleMainLooper();
        } while (background.runAll() > 0);
    }

    /** Says Yes to the latest dialog and lets the work settle; gives back the dialog's message. */
    private String confirm() {
        // Taken before the click, so the returned message belongs to this dialog even if the
        // follow-up work shows another.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return shadowOf(dialog).getMessage().toString();
    }

    private static File files() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    /** A file in the folder; with a storage id, a protected one. */
    private static File write(File folder, String name, String storageId) throws IOException {
        File file = new File(folder, name);
        try (FileWriter writer = new FileWriter(file)) {
            if (storageId != null) {
                // The header is a block opened and closed by a sec_fs_header line with a storage
                // id inside; ItemRulesTest shows what makes it readable.
                writer.write("sec_fs_header\nsec_storage_id=" + storageId + "\nsec_fs_header\n");
            }
            writer.write("content");
        }
        return file;
    }

    private static File record(File file) {
        // Records the file as viewed, with a generic type, through the same repository the app
        // uses; each later call puts its entry above the earlier ones.
        FileRepository.getInstance().markOpened(null, new IntentItem(Uri.fromFile(file), "application/octet-stream"));
        return file;
    }

    private static ListView list(MainActivity activity) {
        ListView list = activity.findViewById(R.id.recentlyViewedDocumentsListView);
        // A ListView creates row views only during layout, so without this fixed 480 by 800
        // measure and layout, getChildAt would have no rows to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void tap(MainActivity activity, int position) {
        ListView list = list(activity);
        // Goes to the list's item-click listener with the row view, its position and an id equal
        // to the position.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void longPress(MainActivity activity, int position) {
        // A long click on the row view itself, which is how selection mode starts.
        list(activity).getChildAt(position).performLongClick();
    }

    private static void assertRow(MainActivity activity, int position, String name) {
        View row = list(activity).getChildAt(position);
        // The expected date text is formatted from the stored entry at the same position, with a
        // medium date and a short time, so the rows and the history must share one order.
        Date viewed = HistoryStore.load(activity).get(position).getViewedDate();
        assertEquals(name, text(row, R.id.documentName));
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(viewed),
                text(row, R.id.documentViewedDate));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The options menu as the action bar builds it. */
    private static Menu menu(MainActivity activity) {
        // Create and then prepare, in the order the platform calls them; a fresh RoboMenu each
        // time means no items from another mode remain.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static String titles(Menu menu) {
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle());
        }
        return titles.toString();
    }

    private static String loadedUrl(MainActivity activity) {
        View page = activity.getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getName()).getView();
        // The shadow WebView records the last URL passed to it, which is how the page's address is
        // read back.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
