/*
 * Hosts the home-screen fragments and hands items to OpenItemActivity. On create it registers with
 * the DataManager singleton, and on a first start it starts the manager and, if the launch intent
 * has no data, asks it for a link, which comes back through onLinkReceived. Each authorized resume
 * shows any error named in the intent extras, runs an update check, and then opens the intent's
 * data, shows the recently viewed list, or finishes because the last resume already opened an
 * item. Logout runs through a confirmation dialog, a progress dialog and the LicenseServer session
 * callbacks.
 */
package com.obdetor.filesecure.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.viewer.LicenseServer;

import com.microsoft.intune.mam.client.app.MAMAlertDialogBuilder;
import com.obdetor.filesecure.android.lite.intune.R;
import com.obdetor.filesecure.ui.fragment.RecentlyViewedFragment;
import com.obdetor.filesecure.ui.fragment.SettingsFragment;
import com.obdetor.filesecure.ui.fragment.WebViewFragment;

import core.AppInitializer;

import model.FragmentEvent;
import model.IntentItem;

import task.UpdateChecker;

import data.DataManager;

import util.ActivityUtils;
import util.LinkUtils;
import util.StringResources;

/**
 * Main home screen of the application. Other fragments are inserted into it.
 * The main screen contains the option menu for settings, logout, help and
 * privacy policy, and opens received items in the open item activity.
 */
public class MainActivity extends AppCompatActivity implements  LicenseServer.SessionListener,
    DataManager.DataListener {
    /**
     * Exists only while a logout is in progress. Created in the logout confirmation and closed by
     * the session callbacks or on destroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Set when a resume opened the intent's item, so the resume on returning from that item
     * finishes this activity instead of opening it again. Cleared by each new intent.
     */
    private boolean intentHandled   = false;
    /**
     * Once any menu item is chosen, resumes without intent data stop putting the recently viewed
     * list over the fragment the user picked. It is reset only in onMAMCreate.
     */
    private boolean optionsMenuUsed = false;
    /**
     * Held from create until openItem or onMAMDestroy releases it, and null after that.
     */
    private DataManager         dataManager;


    /**
     * Nulling the field makes a second call do nothing.
     */
    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Nulling the field after release means openItem and onMAMDestroy together release the manager
     * only once.
     */
    private void releaseDataManager() {
        if (dataManager != null) {
            dataManager.release();
            dataManager = null;
        }
    }

    @Override
    public void onLinkReceived(Uri dataUri) {
        if (LinkUtils.isValidLink(dataUri)) {
            openItem(dataUri, "obdetor/link");
        } else {
            // An invalid link is only logged; nothing is opened.
            Log.w("m-MainActivity", "Invalid data received!");
        }
    }

    @Override
    public void onSessionError(FragmentEvent event) {
        if (progressDialog != null)
            progressDialog.dismiss();
        showMessage(StringResources.getString(R.string.error),
                    event.getMessage());
    }

    @Override
    public void onSessionClosed() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return true;
    }


    @Override
    public void onMAMActivityResult(int requestCode, int resultCode, Intent data){
        super.onMAMActivityResult(requestCode, resultCode, data);
        // Only this exact request and result pair opens an item, using the returned intent's data
        // and type. All other results are ignored.
        if (requestCode == 1001 && resultCode == 101001) {
            IntentItem item = new IntentItem(data.getData(), data.getType());
            openItem(item.getUri(), item.getMimeType());
        }
    }


    @Override
    public void onMAMCreate(Bundle savedInstanceState) {
        super.onMAMCreate(savedInstanceState);
        Log.d("m-MainActivity", "onCreate()");
        AppInitializer.getInstance().initialize(this);
        setContentView(R.layout.main_activity);
        ActivityUtils.configure(this);
        optionsMenuUsed = false;
        dataManager = DataManager.getInstance();
        dataManager.setListener(this);
        boolean fNewStart = dataManager.isFirstStart(getApplicationContext());
        if (fNewStart) {
            dataManager.start(getApplicationContext());
            // A link is requested only when the launch intent carries no data, so an item passed
            // in at launch is not competing with a requested link.
            if(getIntent() == null || getIntent().getData() == null){

                dataManager.requestLink(getApplicationContext());
            }
        }
    }

    @Override
    public void onMAMDestroy(){
        Log.d("m-MainActivity", "onDestroy()");
        dismissProgress();
        releaseDataManager();
        super.onMAMDestroy();
    }

    @Override
    public void onMAMNewIntent(Intent intent) {
        super.onMAMNewIntent(intent);
        Log.d("m-MainActivity", "onNewIntent() called ");
        intentHandled = false;
        // An intent with neither data nor extras keeps the old intent, but intentHandled is
        // already cleared. The next resume therefore shows the home list instead of finishing.
        if(intent == null || (intent.getData() == null && (intent.getExtras() == null || intent.getExtras().isEmpty()))) {
            return;
        } else {
            setIntent(intent);
        }
    }

    @Override
    public void onMAMPause() {
        Log.d("m-MainActivity", "onPause() ");
        super.onMAMPause();
    }

    @Override
    public void onMAMResume() {
        super.onMAMResume();
        Log.d("m-MainActivity", "onResume()");
        if (!AppInitializer.getInstance().isAuthorized()) {
            Log.d("m-MainActivity", "return lAppInitializer.isAuthorized()==false");
            return;
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            String errorKindName = getIntent().getExtras().getString("ErrorOccured");
            if (errorKindName != null) {
                // Clearing the intent stops the error from showing again on the next resume. It
                // also means this resume falls into the no-data branch, so any data in the same
                // intent is not opened.
                setIntent(null);
                FragmentEvent event = new FragmentEvent(FragmentEvent.Kind.valueOf(errorKindName));
                showMessage(StringResources.getString(R.string.error),
                        event.getMessage());
            }
        }

        // The update check runs on every authorized resume, not only the first.
        new UpdateChecker().check();

        if (!intentHandled) {
            Intent intent = getIntent();
            if (intent == null || intent.getData() == null) {
                Log.d("m-MainActivity", "intent.getData() == null");
                if (!optionsMenuUsed) {
                    showFragment(new RecentlyViewedFragment(), false);
                }
            } else {
                Log.d("m-MainActivity", "intent.getData() != null");
                // The recent list goes in first, so it is there when the user comes back. The
                // intent is cleared and flagged before openItem, so the returning resume finishes
                // instead of reopening the item.
                showFragment(new RecentlyViewedFragment(), false);
                setIntent(null);
                intentHandled = true;
                openItem(intent.getData(), intent.getType());
            }
        } else {
            Log.d("m-MainActivity", "finish() called ");
            intentHandled = false;
            setIntent(null);
            // This is the second resume after an item was opened, so the activity closes rather
            // than showing its home screen.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Set before the switch, so even an unrecognized item counts as use of the menu.
        optionsMenuUsed = true;
        Fragment fragment;
        switch(item.getItemId()) {
        case R.id.help:
            fragment = new WebViewFragment(getString(R.string.help_url));
            break;

        case R.id.privacy_policy:
                fragment = new WebViewFragment("https://license.vendor.example/licensing/privacy.html");
                break;

        case R.id.settings:
            fragment = new SettingsFragment();
            break;

        case android.R.id.home:
            onBackPressed();
            return true;

        case R.id.logout:
            onLogoutRequested();
            return true;

        default:
            return false; //pass a signal up to the chain of command
        }
        // Fragments chosen from the menu go on the back stack, so back returns to the previous
        // one. The recent list is added without being stacked.
        showFragment(fragment, true);
        return true;
    }

    private void onLogoutRequested() {
        boolean isSignedIn = LicenseServer.getInstance().isSignedIn();
        boolean authorized = LicenseServer.getInstance().hasActiveSession();
        // Logout is offered when either a sign-in or an active session exists. Otherwise only an
        // information message is shown.
        if (isSignedIn || authorized) {
            confirmLogout();
        } else {
            showMessage(StringResources.getString(R.string.information_title),
                    StringResources.getString(R.string.login_err_message));
        }
    }

    private void showFragment(Fragment fragment, boolean pushToStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Each fragment is tagged with its class name. Showing a class that is already present
        // removes the old instance instead of adding a second copy.
        Fragment prevFragment = fragmentManager.findFragmentByTag(fragment.getClass().getName());
        if (prevFragment != null) {
            fragmentTransaction.remove(prevFragment);
        }
        if (pushToStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.add(R.id.main_activity_container, fragment, fragment.getClass().getName());
        if (!isFinishing()) {
            // While finishing, the transaction is never committed and is dropped.
            fragmentTransaction.commit();
        }
    }

    private void confirmLogout() {
        AlertDialog.Builder builder = new MAMAlertDialogBuilder(this);
        builder.setTitle(StringResources.getString(R.string.confirmation_title));
        builder.setMessage(StringResources.getString(R.string.log_out_message));

        builder.setPositiveButton(StringResources.getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stored in the field so onSessionClosed, onSessionError and dismissProgress can
                // close it later.
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setMessage(StringResources.getString(R.string.logging_out_message));
                progressDialog.setCancelable(false);
                if (!isFinishing()) {
                    progressDialog.show();
                }
                LicenseServer lserver = LicenseServer.getInstance();
                // Registering first ensures the closed or error callbacks that logout raises reach
                // this activity.
                lserver.setSessionListener(MainActivity.this);
                lserver.logout();
            }
        });
        // A null listener means No only closes the dialog.
        builder.setNegativeButton(StringResources.getString(R.string.no_button), null);
        if (!isFinishing()) {
            builder.show();
        }
    }


    private void showMessage(String title, String msg) {
        AlertDialog.Builder builder = new MAMAlertDialogBuilder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(StringResources.getString(R.string.ok_button), null);

        if (!isFinishing()) {
            builder.show();
        }
    }


    /**
     * The data manager is released before the item activity starts. A later call to releaseDataManager does
     * nothing.
     */
    public void openItem(Uri uri, String mimeType) {

        releaseDataManager();

        // For links, the type passed here is "obdetor/link"; for other items it is the MIME type
        // from the incoming intent.
        Intent intent = new Intent(this, OpenItemActivity.class);
        intent.setDataAndType(uri, mimeType);
        startActivity(intent);
    }

}
