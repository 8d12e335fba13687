package com.obdetor.filesecure.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obdetor.filesecure.android.lite.intune.R;

import util.ActivityUtils;
import util.DefaultAppSettings;

/**
 * Settings screen with a single button that clears the default-app settings held by
 * DefaultAppSettings.
 */
public class SettingsFragment extends Fragment {
    private Button clearDefaultsButton;

    /**
     * Sets up the 'CLEAR DEFAULT' button and its action
     */
    private void setUpClearButton( View view ) {
        // Sets up the Button
        clearDefaultsButton = (Button)view.findViewById(R.id.buttonClearDefaults);

        // Sets the button to do simple functionality
        clearDefaultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear defaults and send toast notification to the user
                DefaultAppSettings.clearDefaults(getActivity());
                Toast.makeText(getActivity(), getResources().getString(R.string.settings_toast_clear_default), Toast.LENGTH_SHORT).show();

                // Now the button goes into the disabled state
                clearDefaultsButton.setBackgroundResource(R.drawable.disabled_button);
                clearDefaultsButton.setTextColor(getResources().getColor(R.color.disabled_button_font_color));
                // The button stays disabled until updateButtonState finds a default set again on a
                // later resume.
                clearDefaultsButton.setEnabled(false);
            }
        });
    }

    /**
     * Updates the button state whenever the fragment resumes
     */
    private void updateButtonState() {
        // This runs on every resume, so the button reflects defaults set while the screen was
        // away.
        if( DefaultAppSettings.isDefaultSet(getActivity()) == true ) {
            // Button will be in enabled state
            clearDefaultsButton.setBackgroundResource(R.drawable.enabled_button);
            clearDefaultsButton.setTextColor(getResources().getColor(R.color.enabled_button_font_color));
            clearDefaultsButton.setEnabled(true);
        } else {
            // Button will be in disabled state
            clearDefaultsButton.setBackgroundResource(R.drawable.disabled_button);
            clearDefaultsButton.setTextColor(getResources().getColor(R.color.disabled_button_font_color));
            clearDefaultsButton.setEnabled(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared before the superclass call, so this screen shows no options items.
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateButtonState();
        String title = getActivity().getResources().getString(R.string.settings_title_text);
        ActivityUtils.setTitle(getActivity(), title);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the fragment view
        View view = inflater.inflate(R.layout.settings_fragment, null);

        // Sets the view up
        setUpClearButton(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActivityUtils.resetTitle(getActivity());
    }
}
