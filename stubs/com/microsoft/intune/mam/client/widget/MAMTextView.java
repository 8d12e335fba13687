/* Stand-in for Intune's MAMTextView: the platform TextView; this machine has no Intune SDK. */
package com.microsoft.intune.mam.client.widget;

import android.content.Context;
import android.widget.TextView;

public class MAMTextView extends TextView {
    public MAMTextView(Context context) {
        super(context);
    }
}
