/* Stand-in for Intune's MAMContentResolverManagement: hands on to the ContentResolver; this machine has no Intune SDK. */
package com.microsoft.intune.mam.client.content;

import android.content.ContentResolver;
import android.net.Uri;

public final class MAMContentResolverManagement {
    public static String getType(ContentResolver resolver, Uri uri) {
        return resolver.getType(uri);
    }
}
