/*
 * Shows a file's details in a dialog fragment. onCreateView inflates the layout, fills it from the
 * argument bundle in populateFileInfo and wraps it in a white ScrollView. Each policy server URL
 * becomes its own linked text row, and this fragment is the touch listener for each row, so
 * onTouch opens that row's URL in another app. onResume sets the action bar title and up button
 * and turns on the options menu, which onPrepareOptionsMenu then empties.
 */
package com.obdetor.filesecure.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.microsoft.intune.mam.client.widget.MAMTextView;
import com.obdetor.filesecure.android.lite.intune.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class FileInfoFragment extends DialogFragment implements View.OnTouchListener {

    /**
     * Populates the file info in the info screen
     *
     * @param infoFileView view object of the fragment
     */
    private void populateFileInfo(View infoFileView) {
        // The arguments must be set and hold the keys read below. A missing bundle or URL list
        // stops with a NullPointerException, while an empty list just adds no rows.
        Bundle bundle2 = getArguments();
        TextView fName = (TextView) infoFileView.findViewById(R.id.fname_infodlg);
        fName.setText(bundle2.getString("filename"));
        // The same variable is reused for each fixed field, since each view is only needed long
        // enough to set its text.
        fName = (TextView) infoFileView.findViewById(R.id.fId_infodlg);
        fName.setText(bundle2.getString("fileid"));
        fName = (TextView) infoFileView.findViewById(R.id.fServerName_infodlg);
        fName.setText(bundle2.getString("filepolicyservername"));
        LinearLayout fServerContent = (LinearLayout) infoFileView.findViewById(R.id.fServerUrlContent_infodlg);
        // Stored as a serialized ArrayList of strings, one row per entry in list order.
        ArrayList<String> fPolicyServerUrls = (ArrayList<String>) bundle2.getSerializable("filepolicyserverurls");
        for (int i = 0; i < fPolicyServerUrls.size(); i++) {
            MAMTextView fServerUrl = new MAMTextView(getActivity());
            fServerUrl.setPadding(0, 0, 0, 5);
            fServerUrl.setMovementMethod(LinkMovementMethod.getInstance());
            fServerUrl.setHighlightColor(Color.TRANSPARENT);
            fServerUrl.setText(fPolicyServerUrls.get(i));
            Linkify.addLinks(fServerUrl, Pattern.compile("https.*"), null);
            // Touches on the row go to onTouch below.
            fServerUrl.setOnTouchListener(this);
            fServerContent.addView(fServerUrl);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Empties the menu each time it is prepared, so no action bar items show while this
        // fragment is up.
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires the host to be an AppCompatActivity with a support action bar set.
        androidx.appcompat.app.ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setTitle(getActivity().getResources().getString(R.string.file_info_title));
        // A transparent color resource as the up indicator keeps the up button enabled but shows
        // no visible arrow.
        supportActionBar.setHomeAsUpIndicator(android.R.color.transparent);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // Without this call the fragment takes no part in the options menu, and
        // onPrepareOptionsMenu above is not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.file_info_fragment, null);
        populateFileInfo(v);

        // Wrap the info view in a scroll view
        ScrollView scroll = new ScrollView(this.getActivity());
        ViewGroup.LayoutParams scroll_param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        scroll.setLayoutParams(scroll_param);
        scroll.setBackgroundColor(Color.WHITE);
        // The ScrollView, not the inflated layout, is returned as the fragment's root, so a long
        // URL list can scroll.
        scroll.addView(v);
        return scroll;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView link = null;
        if (v instanceof TextView) {
            link = (TextView) v;
        }

        try {
            // Acts only on touch down; later events of the same gesture skip straight to the
            // return below.
            if (link != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                link.setLinkTextColor(this.getResources().getColor(R.color.LinkSelectionColor));
                String url = link.getText().toString();
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The row's full text is parsed as the URI, not only the linked span.
                i.setData(Uri.parse(url));
                this.startActivity(i);
            }
        } catch (ActivityNotFoundException e) {
            // If no app can view the URI, the error is only logged and the touch is still
            // consumed.
            e.printStackTrace();
        }
        // Returning true consumes every touch, so the row's own handling and LinkMovementMethod
        // never see it and links open only through this method.
        return true;
    }
}
