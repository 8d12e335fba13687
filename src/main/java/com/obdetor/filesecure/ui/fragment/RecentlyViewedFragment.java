/*
 * Shows the recently viewed documents, opens a tapped entry, and lets a long press start a
 * selection mode for deleting entries or showing file info. Taps and long presses go through the
 * adapter's selection state, and the selectionMode flag decides which action-bar menu is inflated,
 * what a tap does and how Back is handled. Deletions run on the shared TaskRunner and finish in
 * the two inner callbacks, which update the adapter and pass the affected files to
 * DocumentListTask. The static sVisible flag is shared by all instances and read through
 * isFragmentVisible. initialize needs the fragment's view, so it must run after onCreateView.
 */
package com.obdetor.filesecure.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.microsoft.intune.mam.client.app.MAMAlertDialogBuilder;
import com.obdetor.filesecure.android.lite.intune.R;
import com.obdetor.filesecure.ui.activity.OpenItemActivity;

import a1.AppInfo;
import app.viewer.LicenseServer;
import app.viewer.SecureFile;
import core.AppInitializer;
import f1.TaskCallback;
import f1.TaskRunner;
import model.AttachedFile;
import model.IntentItem;
import m1.RecentDocumentsAdapter;
import util.ActivityUtils;
import util.CacheDirectory;
import util.ContentType;
import util.HistoryStore;
import util.StringResources;
import z0.DocumentListTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentlyViewedFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnKeyListener, RecentDocumentsAdapter.SelectionListener {
    /**
     * Static, so one value is shared by all instances. initialize sets it to true, and
     * setFragmentVisible lets other code change it.
     */
    private static boolean sVisible;
    /**
     * These Bundle keys are written by onSaveInstanceState and read by restoreState, so both must
     * use the same strings.
     */
    private final String selectionModeKey = "SELECTION_MODE";
    private final String selectedDocumentsKey = "SELECTED_DOCUMENTS";
    private ListView listView;
    private RecentDocumentsAdapter adapter;
    /**
     * Decides the menu, the tap behavior and the Back handling. A long press sets it to true;
     * leaving selection mode or starting a selected delete sets it to false.
     */
    private boolean selectionMode = false;
    /**
     * Holds only the delete-confirmation dialog, so that onResume can dismiss it. The
     * file-not-found dialog is not kept here.
     */
    private Dialog dialog;
    /**
     * Both callbacks are created once per fragment and reused for every delete or clear run on the
     * shared TaskRunner.
     */
    private SelectionDeleteCallback deleteCallback = new SelectionDeleteCallback();
    private ClearHistoryCallback clearCallback = new ClearHistoryCallback();
    private TaskRunner asyncExecutor = TaskRunner.getInstance();

    @Override
    public void onResume() {
        Log.d("RecentlyViewed", "onResume()");
        super.onResume();
        // initialize sets sVisible to true, so the block below runs on every resume. The list is
        // reloaded and any selection is dropped without a second adapter notify.
        initialize();
        if (sVisible) {
            adapter.refresh();
            if (selectionMode)
                exitSelectionMode(false);
        }
        // After the block above, selectionMode is false, so a pending delete confirmation is
        // always closed here. This stops the dialog acting on a selection that no longer exists.
        if (!selectionMode)
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("RecentlyViewed", "onPause()");
    }

    private void clearHistory() {
        asyncExecutor.clearAll(clearCallback);
    }

    private void deleteAllItems() {
        // No selection exists on this path, so confirming the dialog takes the clearHistory branch
        // in showDeleteConfirmation. An empty list only shows a toast.
        if (adapter.hasItems())
            showDeleteConfirmation(StringResources.getString(R.string.delete_all_message));
        else
            Toast.makeText(getActivity().getApplicationContext(), StringResources.getString(R.string.no_history_message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Gathers the files that belong to removed entries and hands them to DocumentListTask to run
     * in the background. A null input is passed on as a null list, and the clear-all path relies
     * on that.
     */
    private void updateDocumentFiles(ArrayList<IntentItem> intentItems) {
        ArrayList<File> filesToDelete = null;
        if (intentItems != null) {
            filesToDelete = new ArrayList<>();
            String filePath;
            for (IntentItem item : intentItems) {
                filePath = item.getFilePath();
                if (filePath != null) {
                    File file = AppInitializer.getSecureFile(filePath).getFile();
                    File cacheFile = AppInitializer.getSecureFile(filePath).getCacheFile();
                    // When the cache file equals the cache directory itself, the document file is
                    // queued instead. Otherwise only its cached copy is queued. Entries with no
                    // file path queue nothing here, but their attached file is still handled
                    // below.
                    if(cacheFile.equals(AppInitializer.getSecureFile(CacheDirectory.getDirectory(getActivity())))){
                        filesToDelete.add(file);
                    } else {
                        filesToDelete.add(cacheFile);
                    }
                }
                AttachedFile attachedFile = item.getAttachedFile();
                if(attachedFile != null) {
                    File DRMFile = AppInitializer.getSecureFile(attachedFile.getPath()).getFile();
                    filesToDelete.add(DRMFile);
                }
            }
        }
        // The list is wrapped in a one-element array because execute takes varargs.
        new DocumentListTask().execute(new List[]{filesToDelete});
    }

    private void deleteDocuments(ArrayList<IntentItem> intentItems) {
        asyncExecutor.deleteItems(deleteCallback, intentItems);
    }

    private void deleteSelectedDocuments() {
        // The flag is reset at once, but the menu refresh waits for SelectionDeleteCallback, which
        // runs after the background delete finishes.
        deleteDocuments(adapter.getSelectedItems());
        selectionMode = false;
        listView.setLongClickable(true);
    }

    public static boolean isFragmentVisible() {
        return sVisible;
    }

    /**
     * Opens the item only when its SecureFile exists. Otherwise the user is offered
     * removal of the entry.
     */
    private void openItem(int position) {
        IntentItem item = adapter.getIntentItem(position);
        String path = item.getPath();
        SecureFile secureFile = AppInitializer.getSecureFile(path);
        if (secureFile.exists()) {
            Intent i = new Intent(getActivity(), OpenItemActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            Uri uri = Uri.parse(item.getUriString());
            ContentType contentType = CacheDirectory.getContentType(secureFile);
            String mimeType;
            // When the secure file's content type is recognized, the MIME type is derived from the
            // path. For UNKNOWN, the MIME type stored with the entry is used instead.
            mimeType = contentType != ContentType.UNKNOWN ? path : item.getMimeType();
            i.setDataAndType(uri, CacheDirectory.getMimeTypeFor(mimeType));
            startActivity(i);
        } else
            showFileNotFoundDialog(item, StringResources.getString(R.string.file_not_found_title), StringResources.getString(R.string.file_not_found_message));
    }

    private void setupListView(View view) {
        // The adapter and list view are built once and kept. Repeated calls from onResume only
        // re-attach the listeners and the adapter.
        if (adapter == null)
            adapter = new RecentDocumentsAdapter(getActivity().getApplicationContext());
        if (listView == null) {
            listView = (ListView) view.findViewById(R.id.recentlyViewedDocumentsListView);
        }
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnKeyListener(this);
    }

    @SuppressLint("NewApi")
    private void refreshOptionsMenu() {
        getActivity().invalidateOptionsMenu();
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Each key is removed after it is read, so the same bundle cannot apply the state a
            // second time.
            if (savedInstanceState.containsKey(selectionModeKey)) {
                selectionMode = savedInstanceState.getBoolean(selectionModeKey);
                savedInstanceState.remove(selectionModeKey);
            }
            if (savedInstanceState.containsKey(selectedDocumentsKey)) {
                adapter.setSelectedPositions(savedInstanceState.getIntegerArrayList(selectedDocumentsKey));
                savedInstanceState.remove(selectedDocumentsKey);
            }
        }
    }

    public static void setFragmentVisible(boolean visible) {
        sVisible = visible;
    }

    private void showDeleteConfirmation(String alertMessage) {
        AlertDialog.Builder dialogBuilder = new MAMAlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(StringResources.getString(R.string.deletion_confirmation_title));
        dialogBuilder.setMessage(alertMessage);
        dialogBuilder.setPositiveButton(StringResources.getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // An empty selection means the dialog came from the delete-all menu item, so the
                // whole history is cleared. Otherwise only the selected entries are deleted.
                ArrayList<IntentItem> selectedRDs = adapter.getSelectedItems();
                if (selectedRDs.size() == 0)
                    clearHistory();
                else
                    deleteSelectedDocuments();
            }
        });
        dialogBuilder.setNegativeButton(StringResources.getString(R.string.no_button), null);
        // Kept in the dialog field so that onResume can dismiss it.
        dialog = dialogBuilder.show();
    }

    private void showFileNotFoundDialog(final IntentItem item, String s, String message) {
        // The title and message come from fixed string resources. Confirming removes this one
        // entry through the same delete path used for a selection.
        AlertDialog.Builder dialogBuilder = new MAMAlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(StringResources.getString(R.string.file_not_found_title));
        dialogBuilder.setMessage(StringResources.getString(R.string.file_not_found_message));
        dialogBuilder.setPositiveButton(StringResources.getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<IntentItem> selectedRD = new ArrayList<IntentItem>();
                selectedRD.add(item);
                deleteDocuments(selectedRD);
            }
        });
        dialogBuilder.setNegativeButton(StringResources.getString(R.string.no_button), null);
        dialogBuilder.show();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        if (selectionMode) {
            // When toggleSelection returns 0, selection mode ends and the adapter is redrawn.
            if (adapter.toggleSelection(view, position) == 0)
                exitSelectionMode(true);
        } else {
            if (adapter.hasItems()) {
                openItem(position);
                // Runs even when openItem finds the file missing and shows the removal dialog
                // instead.
                markAsViewed(position);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
        boolean consumeEvent = false;
        if (adapter.hasItems()) {
            selectionMode = true;
            refreshOptionsMenu();
            adapter.toggleSelection(view, position);
            // Long-click stays off while selecting, so further long presses are not handled here
            // until exitSelectionMode turns it back on. The press is consumed only when the list
            // has entries.
            listView.setLongClickable(false);
            adapter.notifyDataSetChanged();
            consumeEvent = true;
        }
        return consumeEvent;
    }

    private void exitSelectionMode(boolean notifyAdapter) {
        adapter.clearSelection();
        // onResume passes false right after adapter.refresh. Taps and Back pass true so the
        // cleared selection is redrawn.
        if (notifyAdapter)
            adapter.notifyDataSetChanged();
        selectionMode = false;
        refreshOptionsMenu();
        listView.setLongClickable(true);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // Back in selection mode: if a FileInfoFragment tagged "infoFrag" is added, it is
                // removed and the key is not consumed. Otherwise selection mode ends and Back is
                // consumed.
                case KeyEvent.KEYCODE_BACK:
                    if (selectionMode) {
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        Fragment prev = fm.findFragmentByTag("infoFrag");
                        if (prev != null && prev instanceof FileInfoFragment && prev.isAdded()) {
                            ft.remove(prev);
                            ft.commitAllowingStateLoss();
                        } else {
                            exitSelectionMode(true);
                            return true;
                        }
                    }
                    break;
            }
        }
        return false;
    }

    private void markAsViewed(int position) {
        IntentItem item = adapter.getIntentItem(position);
        item.setViewedDate(new Date());
        // The new viewed date is written back through the adapter, so the entry's record changes
        // and not only the local object.
        adapter.updateItem(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved outside selection mode, so restoreState finds no keys and the defaults
        // remain.
        if (selectionMode) {
            outState.putBoolean(selectionModeKey, selectionMode);
            outState.putIntegerArrayList(selectedDocumentsKey, adapter.getSelectedPositions());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("RecentlyViewed", "onCreateView()");
        // Inflated without attaching to the container. The list view is wired later, when onResume
        // calls initialize.
        View v = inflater.inflate(R.layout.recently_viewed_docs_listview, container, false);
        ActivityUtils.resetTitle(getActivity());
        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared first so that it matches the current mode. The version item gets
        // AppInfo.version appended to its title once per inflation.
        menu.clear();
        if (selectionMode)
            getActivity().getMenuInflater().inflate(R.menu.selection_mode_action_bar_menu, menu);
        else {
            getActivity().getMenuInflater().inflate(R.menu.recently_viewed_action_bar_menu, menu);
            MenuItem item = menu.findItem(R.id.version);
            item.setTitle(item.getTitle() + AppInfo.version);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.recently_viewed_action_bar_menu, menu);
        MenuItem item = menu.findItem(R.id.version);
        item.setTitle(item.getTitle() + AppInfo.version);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_allItems:
                deleteAllItems();
                break;
            case R.id.delete_selectionActionBar:
                // The message is the count followed by the localized text. For example, 3 selected
                // entries give "3 " followed by delete_message.
                showDeleteConfirmation(adapter.getSelectedItems().size() + " " + StringResources.getString(R.string.delete_message));
                break;
            case R.id.file_info:
                // Uses only the first selected entry and expects at least one entry to be
                // selected.
                IntentItem infoItem = adapter.getSelectedItems().get(0);
                String serverUrl = LicenseServer.getInstance().getByStorageId(infoItem.getStorageId()).getServerUrl();
                ArrayList<String> serverUrls = new ArrayList<>();
                serverUrls.add(serverUrl);
                Bundle arguments = new Bundle();
                arguments.putString("filename", infoItem.getName());
                arguments.putString("fileid", infoItem.getFileId());
                // Only the host of the server URL is shown as the server name, while the full URL
                // goes in a one-element list.
                arguments.putString("filepolicyservername", Uri.parse(serverUrl).getHost());
                arguments.putSerializable("filepolicyserverurls", serverUrls);
                FileInfoFragment infoFragment = new FileInfoFragment();
                infoFragment.setArguments(arguments);
                // onKey looks for the tag "infoFrag" to remove this fragment on Back, and
                // addToBackStack lets the back stack pop it as well.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.main_activity_container, infoFragment, "infoFrag").addToBackStack(null).commit();
                break;
        }
        // Returns true for every item id, including ids not handled above.
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("RecentlyViewed", "onDestroy()");
    }

    public void initialize() {
        // requireView throws when no view exists, so this must run after onCreateView. Called with
        // null, restoreState leaves the state unchanged.
        setupListView(requireView());
        setHasOptionsMenu(true);
        restoreState(null);
        adapter.setSelectionListener(this);
        // Marks the fragment visible, which makes the refresh branch in onResume run.
        sVisible = true;
    }


    private class SelectionDeleteCallback implements TaskCallback<ArrayList<IntentItem>> {
        @Override
        public void onPostExecute(ArrayList<IntentItem> result) {
            // The order matters here. updateDocumentFiles reads result before the list is cleared,
            // and the menu is refreshed here because deleteSelectedDocuments left selection mode
            // without refreshing it.
            adapter.removeItems(result);
            updateDocumentFiles(result);
            result.clear();
            refreshOptionsMenu();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPreExecute() {
        }
    }

    /**
     * After a full clear the adapter is emptied and DocumentListTask receives a null list, so it
     * deletes every file in the cache folder. The HistoryStore is cleared last.
     */
    private class ClearHistoryCallback implements TaskCallback<Void> {

        @Override
        public void onPostExecute(Void aVoid) {
            adapter.removeAll();
            adapter.notifyDataSetChanged();
            updateDocumentFiles(null);
            HistoryStore.clear(getActivity());
        }

        @Override
        public void onPreExecute() {
        }
    }
}
