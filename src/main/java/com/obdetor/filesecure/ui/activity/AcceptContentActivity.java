/*
 * Receives content that another app shares or opens with this app, works out its MIME type, and
 * forwards it to MainActivity when the cache directory knows an extension for that type; otherwise
 * it shows a toast and closes. Nothing happens on resume until the app initializer reports
 * authorization. The handled flag is cleared on create and on each new intent, so one resume
 * forwards the content and the next resume finishes this activity.
 */
package com.obdetor.filesecure.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.microsoft.intune.mam.client.content.MAMContentResolverManagement;
import com.obdetor.filesecure.android.lite.intune.R;
import com.obdetor.filesecure.application.FileSecureApplication;

import core.AppInitializer;

import util.CacheDirectory;

/**
 *The entry point of the application when content is sent to it or opened
 *with it from outside of the application. Supported content is forwarded
 *to the main activity; otherwise an error message is shown.
 */
public class AcceptContentActivity extends AppCompatActivity {
    /**
     * True after a resume forwarded the content. The following resume clears it and finishes
     * instead of forwarding again.
     */
    private boolean handled = false;


    @Override
    public void finish() {
        super.finish();
        // finishAffinity also finishes the activities below this one in the task that share its
        // affinity, not just this one.
        finishAffinity();
    }

    @Override
    public void onMAMCreate(Bundle savedInstanceState) {
        super.onMAMCreate(savedInstanceState);
        AppInitializer.getInstance().initialize(this);
        handled = false;
    }

    @Override 
    public void onMAMNewIntent(Intent intent) {
        super.onMAMNewIntent(intent);
        handled = false;
        // Replacing the stored intent makes the next onMAMResume read this intent rather than the
        // one the activity was created with.
        setIntent(intent);
    }

    @Override
    public void onMAMResume() {
        super.onMAMResume();
        // While unauthorized, the activity returns without finishing and stays open.
        if (!AppInitializer.getInstance().isAuthorized())
            return;
        if (handled) {
            handled = false;
        } else {
            handled = true;
            Intent intent = new Intent(this, MainActivity.class);
            String type = getIntent().getType();
            String action = getIntent().getAction();
            Uri uri;
            // A SEND intent carries its content in EXTRA_STREAM. Other actions, such as VIEW,
            // carry it as the intent data.
            if (action.equalsIgnoreCase("android.intent.action.SEND")) {
                uri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            } else {
                uri = getIntent().getData();
            }
            if (type == null) {
                // When the sender gave no type, it is looked up from the URI through the MAM
                // content resolver.
                type = MAMContentResolverManagement.getType(getContentResolver(),
                       uri);
            }

            if ((CacheDirectory.getExtension(type) != null)) {
                intent.setDataAndType(uri, type);
                startActivity(intent);
                // Returning here skips finish(), so this activity stays in the task until the next
                // resume, when handled is true, finishes it.
                return;
            } else {

                Toast.makeText(FileSecureApplication.getAppContext(),
                        R.string.unsupported_file_format, Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }
}
