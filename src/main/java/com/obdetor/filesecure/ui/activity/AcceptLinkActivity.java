/*
 * Receives links opened from outside the app. Once authorized, each resume checks the intent data
 * with LinkUtils. A valid link is forwarded to MainActivity, typed as a link, and this activity
 * finishes. An invalid one gets an error dialog that cannot be cancelled by touching outside it,
 * and its OK button or the back key finishes the activity. No handled flag is kept, so every
 * authorized resume checks the current intent again.
 */
package com.obdetor.filesecure.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.microsoft.intune.mam.client.app.MAMAlertDialogBuilder;
import com.obdetor.filesecure.android.lite.intune.R;

import core.AppInitializer;

import util.ActivityUtils;
import util.LinkUtils;
import util.StringResources;

/**
 * The entry point of the application when a link is opened from outside
 * of the application. Valid links are forwarded to the main activity.
 */
public class AcceptLinkActivity extends AppCompatActivity {

    @Override
    public void finish() {
        // Finishing here closes only this activity; other activities in the task are left in
        // place.
        super.finish();
    }


    @Override
    public void onMAMCreate(Bundle savedInstanceState) {
        super.onMAMCreate(savedInstanceState);
        AppInitializer.getInstance().initialize(this);
        ActivityUtils.configure(this);
    }

    @Override
    public void onMAMNewIntent(Intent intent) {
        super.onMAMNewIntent(intent);
        // Storing the new intent makes the following onMAMResume check this link instead of the
        // earlier one.
        setIntent(intent);
    }

    @Override
    public void onMAMResume() {
        super.onMAMResume();
        // While unauthorized, the activity returns without finishing and stays open.
        if (!AppInitializer.getInstance().isAuthorized())
            return;
        Uri data = getIntent().getData();
        if (LinkUtils.isValidLink(data)) {
            Intent intent = new Intent(this, MainActivity.class);
            // The fixed type "obdetor/link" is how MainActivity and later activities recognize the
            // data as a link rather than a file.
            intent.setDataAndType(data, "obdetor/link");
            startActivity(intent);
            // Finishing right after the start keeps this activity out of the back stack behind
            // MainActivity.
            finish();
        } else {
            // The activity stays open behind the dialog. Only the dialog's OK button or the back
            // key finishes it.
            showErrorDialog(StringResources.getString(R.string.something_went_wrong_title),
                    StringResources.getString(R.string.inavlid_smail_link_message));
        }
    }

    private void showErrorDialog(String title, String msg) {
        AlertDialog.Builder builder = new MAMAlertDialogBuilder(this);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton(StringResources.getString(R.string.ok_button),
                (dialog,which)  ->   onDialogOk(dialog, which));
        builder.setOnKeyListener((dialog,which,event)   ->  onDialogBackKey(dialog, which, event));
        Dialog dialog = builder.create();
        // A touch outside would dismiss the dialog and leave an empty activity that nothing
        // finishes, so that dismissal is turned off.
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is skipped while the activity is already finishing, because its window would
        // outlive the activity.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The parameter named which holds the key code. Only the back key's ACTION_DOWN is consumed
     * and finishes the activity. Returning false leaves every other key event to the dialog's
     * default handling.
     */
    private boolean onDialogBackKey(DialogInterface dialog, int which, KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && which == KeyEvent.KEYCODE_BACK) {
            finish();
            handled = true;
        }
        return handled;
    }

    private void onDialogOk(DialogInterface dialog, int which) {
        finish();
    }
}
