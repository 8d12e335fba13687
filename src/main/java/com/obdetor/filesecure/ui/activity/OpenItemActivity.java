package com.obdetor.filesecure.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.viewer.BasePresenter;
import app.viewer.SecureFile;

import com.microsoft.intune.mam.client.app.MAMAlertDialogBuilder;
import com.obdetor.filesecure.android.lite.intune.R;
import com.obdetor.filesecure.ui.fragment.BaseObdetorFragment;
import com.obdetor.filesecure.ui.fragment.FragmentCallback;
import com.obdetor.filesecure.ui.fragment.FragmentType;

import core.AppInitializer;
import core.ItemParser;
import core.LoaderFactory;

import model.AttachmentItem;
import model.FragmentEvent;
import model.IntentItem;
import model.ItemSource;
import model.OpenItem;

import reader.ReaderListener;

import util.CacheDirectory;
import util.ContentType;
import util.StringResources;
import util.ActivityUtils;

import permission.PermissionUtils;

/**
 * This class is used to display the items which are opened by external
 * application, such as secured files or attachments, inside a reader
 * fragment.
 */
public class OpenItemActivity extends AppCompatActivity implements  BasePresenter.ViewListener,
                                                                    FragmentCallback, ReaderListener {
    /**
     * openedItem is set before loading begins so the presenter can read it through getOpenedItem.
     */
    private OpenItem        openedItem;
    private BasePresenter   contentLoader;
    private BaseObdetorFragment readerFragment;
    private Dialog errorDialog;

    /**
     * To finish the activity with no
     * transition animation
     * */
    @Override
    public void finish() {
        super.finish();
        Log.d("OpenItemAct", "onFinish()");
        overridePendingTransition(0, 0);
    }

    /**
     * Shows an error dialog for the
     * given event
     * */
    @Override
    public void showError(FragmentEvent event) {
        if (event != null) {
            showErrorDialog(StringResources.getString(R.string.error),
                            formatErrorMessage(event));
        }
    }

    /**
     * It provides the {@link #openedItem}
     * value
     * */
    @Override
    public OpenItem getOpenedItem() {
        return openedItem;
    }

    /**
     * Method used to invoke and handle the back press event of
     * a phone. Passes the back press to the {@link #readerFragment}
     * if there is one, else closes the reader.
     */
    @Override
    public void onBackPressed() {
        // With a reader present, the back press goes to the fragment and the activity does not
        // finish here. The callbacks are cleared afterwards, so later events from that fragment no
        // longer reach this activity.
        if (readerFragment != null) {
            readerFragment.handleBackPressed();
            readerFragment.setFragmentCallback(null);
            readerFragment.setReaderListener(null);
        } else {
            closeReader();
        }
    }

    /**
     * Method used to close the {@link #contentLoader}
     * and further it will handle the finish() activity.
     */
    private void closeReader() {
        // The loader is closed before finishing. It is null if no item was ever loaded.
        if (contentLoader != null) {
            contentLoader.release();
        }
        finish();
    }

    /**
     * Dismisses the error dialog if it is shown.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * To check whether the file format of the item
     * is supported or not.
     */
    private boolean shouldOpenReader(OpenItem item) {
        // Rules: an AttachmentItem is always supported. An IntentItem from a file path uses the
        // file's content type, falling back to its MIME type when that type is UNKNOWN. An
        // IntentItem without a path is checked by MIME type only for CONTENT sources. Null and any
        // other item type give false.
        boolean support = false;

        if (item instanceof IntentItem) {
            IntentItem intentItem = (IntentItem) item;
            String filepath = intentItem.getFilePath();

            if (filepath != null) {
                SecureFile file = AppInitializer.getSecureFile(filepath);
                if (file != null && file.exists()) {
                    ContentType contentType = CacheDirectory.getContentType(file);
                    if (contentType == ContentType.UNKNOWN) {
                        support = isKnownContentType(intentItem);
                    } else {
                        support = true;
                    }
                }
            } else if (intentItem.getItemSource() == ItemSource.CONTENT) {
                support = isKnownContentType(intentItem);
            }
        } else if (item instanceof AttachmentItem) {
            support = true;
        }

        return support;
    }

    /**
     * Show proper error dialog based on the item type
     */
    private void showOpenError(OpenItem item) {
        if (item instanceof IntentItem) {
            FragmentEvent event = new FragmentEvent(FragmentEvent.Kind.ERROR);
            showErrorDialog(StringResources.getString(R.string.sorry_title),
                event.getMessage());
        } else if (item instanceof AttachmentItem) {
            showErrorDialog(StringResources.getString(R.string.sorry_title),
                "TODO show error message for attachments");
        }
    }

    /**
     *  Formats error to display in dialog.
     *  @param event Fragment event representing the error.
     *  @return Formatted message string.
     */
    private String formatErrorMessage(FragmentEvent event) {
        // Example: message "Cannot open", label "Error code" and code 12 give "Cannot open \nError
        // code : (12)".
        return event.getMessage() + " \n" + StringResources.getString(R.string.error_code) + " : (" + event.getCode() + ")";
    }

    /**
     * Handles the intent received from other
     * applications.
     */
    private void handleIntent(Intent intent) {
        // Order matters: the old error dialog goes first, then showLoading drops the current
        // reader, and only then is the new intent parsed.
        dismissErrorDialog();
        showLoading();
        setLoadingMessage(StringResources.getString(R.string.loading_title));
        OpenItem item = ItemParser.parse(intent);
        if (shouldOpenReader(item)) {
            openWithLoader(item);
        } else {
            showOpenError(item);
        }
    }

    /**
     * Shows the item layout and hides the loading layout
     *  */
    private void showItemLayout() {
        findViewById(R.id.layoutLoading).
            setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutOpenItem).
            setVisibility(View.VISIBLE);
    }

    /**
     * Loads the item with a presenter created for it.
     * @param item Opened item related to the activity.
     */
    private void openWithLoader(OpenItem item) {
        openedItem = item;
        if (contentLoader != null) {
            contentLoader.release();
        }
        contentLoader = LoaderFactory.create(item);
        // The view listener is set before attach and load so no callback from loading is missed.
        contentLoader.setListener(this);
        contentLoader.setRequest(this);
        contentLoader.start();
    }

    private void removeReader() {
        if (readerFragment != null) {
            FragmentTransaction fragmentTransaction =  getSupportFragmentManager().beginTransaction();
            if (!isFinishing()) {
                fragmentTransaction.remove(readerFragment);
                fragmentTransaction.commit();
                readerFragment = null;
            }
        }
    }

    /**
     * Adds the reader to the screen.
     * @param fragment Reader fragment.
     */
    private void showReader(BaseObdetorFragment fragment) {
        // Callbacks are set before the transaction so the fragment can report back as soon as it
        // is attached.
        readerFragment = fragment;
        showItemLayout();
        readerFragment.setFragmentCallback(this);
        readerFragment.setReaderListener(this);
        readerFragment.setHasOptionsMenu(true);
        FragmentTransaction fragmentTransaction =  getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.layoutOpenItem, readerFragment);
        if (!isFinishing()) {
            fragmentTransaction.commit();
        }
    }

    /**
     * Show progress view.
     */
    private void showLoading() {
        // Any existing reader is taken off first so the loading layout is not shown beside a stale
        // item.
        removeReader();
        findViewById(R.id.layoutLoading).
            setVisibility(View.VISIBLE);
        findViewById(R.id.layoutOpenItem).
            setVisibility(View.INVISIBLE);
    }

    private void setLoadingMessage(String msg) {
        TextView tv = findViewById(R.id.textViewLoadingMessage);
        tv.setText(msg);
    }

    /**
     * Shows an error dialog which closes the reader when confirmed
     * or when back is pressed.
     * @param title Title of the dialog.
     * @param msg Message to show on dialog.
     */
    private void showErrorDialog(String title, String msg) {
        // Only one error dialog is kept. The previous one is dismissed before the new one is
        // built.
        dismissErrorDialog();
        AlertDialog.Builder builder = new MAMAlertDialogBuilder(this);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton(StringResources.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                closeReader();
            }
        });
        builder.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    closeReader();
                    handled = true;
                }
                return handled;
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is stored only when it was actually shown, so dismissErrorDialog never
        // touches an unshown dialog.
        if (!isFinishing()) {
            dialog.show();
            this.errorDialog = dialog;
        }
    }

    /**
     * Checks whether the associated mime type maps to a known content type
     */
    private boolean isKnownContentType(IntentItem item) {
        boolean managedType = false;
        String mimeType = item.getMimeType();
        if (mimeType != null) {
            // The extension is upper-cased to be looked up by enum constant name. A name that no
            // constant has is an unmanaged type.
            String ext = CacheDirectory.getExtension(mimeType);
            try {
                if (ext != null && ContentType.valueOf(ext.toUpperCase()) != ContentType.UNKNOWN) {
                    managedType = true;
                }
            } catch (IllegalArgumentException e) {
                // No constant has that name: the type stays unmanaged.
            }
        }
        return managedType;
    }

    @Override
    public void onBack(FragmentType type) {
        // Every fragment type closes the reader.
        switch (type) {
            default:
                closeReader();
                break;
        }
    }

    @Override
    public void onError(FragmentType type, FragmentEvent event) {
        showErrorDialog(StringResources.getString(R.string.error_title),
                        formatErrorMessage(event));
    }

    @Override
    public void setTitle(String newTitle) {
        // A null title is shown as an empty title.
        if (newTitle == null)
            newTitle = "";
        ActivityUtils.setTitle(this, newTitle);
    }

    /**
     * Reloads the content after login, or closes the reader
     * when the reader is done.
     */
    @Override
    public void onLoginCompleted(FragmentType fragmentType) {
        switch (fragmentType) {
            case LOGIN_FRAGMENT:
                // Depends on contentLoader having been created by openWithLoader. The reload runs
                // behind the loading layout.
                showLoading();
                contentLoader.start();
                break;

            case READER_FRAGMENT:

                closeReader();
                break;

             default:
                //ignore
                break;
        }
    }

    /**
     * To view the error as title of dialog
     * and message inside dialog
     * */
    @Override
    public void showErrorWithTitle(String title, FragmentEvent event) {
        if (event != null) {
            showErrorDialog(title,
                            formatErrorMessage(event));
        }
    }

    /**
     * To invoke a new fragment on a page
     * */
    @Override
    public void showFragment(BaseObdetorFragment fragment) {
        // A null fragment means the presenter has no reader for the item, which is reported as an
        // unsupported format.
        if (fragment != null) {
            showReader(fragment);
        } else {
            showError(new FragmentEvent(FragmentEvent.Kind.UNSUPPORTED_FILE_FORMAT));
        }
    }


    @Override
    public void onMAMCreate(Bundle savedInstanceState) {
        super.onMAMCreate(savedInstanceState);
        Log.d("OpenItemAct", "onCreate()");
        AppInitializer.getInstance().initialize(this);
        // handleIntent runs last because showLoading and setLoadingMessage look up views in this
        // layout.
        setContentView(R.layout.open_item_activity);
        // The permission request does not wait for an answer; loading starts regardless.
        if (!PermissionUtils.hasPermissions()) {
            PermissionUtils.requestPermissions(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(android.R.color.transparent);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        handleIntent(getIntent());
    }

    @Override
    public void onMAMDestroy() {
        super.onMAMDestroy();
        Log.d("OpenItemAct", "onDestroy()");
        // Callbacks are cleared so the fragment cannot call into the destroyed activity. The open
        // dialog is dismissed so its window is not leaked.
        if (readerFragment != null) {
            readerFragment.setFragmentCallback(null);
            readerFragment.setReaderListener(null);
        }
        dismissErrorDialog();
    }

    @Override
    public void onMAMNewIntent(Intent intent) {
        super.onMAMNewIntent(intent);
        // The same activity instance is reused for a new item. setIntent is not called, so
        // getIntent still returns the original intent.
        AppInitializer.getInstance().initialize(this);
        Log.d("OpenItemAct", "onNewIntent()");
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The home button follows the same rule as onBackPressed, then still passes the event
            // to the superclass.
            case android.R.id.home: {
                    if(readerFragment != null) {
                        readerFragment.handleBackPressed();
                        readerFragment.setFragmentCallback(null);
                        readerFragment.setReaderListener(null);
                    } else {
                        closeReader();
                    }
                }
                break;
            }
        return super.onOptionsItemSelected(item);
    }
}
