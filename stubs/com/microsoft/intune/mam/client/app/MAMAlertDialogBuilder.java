/* Stand-in for Intune's MAMAlertDialogBuilder: the platform AlertDialog.Builder; this machine has no Intune SDK. */
package com.microsoft.intune.mam.client.app;

import android.app.AlertDialog;
import android.content.Context;

public class MAMAlertDialogBuilder extends AlertDialog.Builder {
    public MAMAlertDialogBuilder(Context context) {
        super(context);
    }
}
