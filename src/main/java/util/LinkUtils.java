/*
 * Decides which incoming links count as openable, by scheme, host, URI shape and a required query
 * parameter whose name comes from HeaderField.
 */
package util;

import android.net.Uri;

import app.viewer.HeaderField;

/**
 * Rules on the links that the app opens.
 */
public final class LinkUtils {
    private LinkUtils() {
    }

    /**
     * A link is valid when it is an https URL with a host whose query names a storage id.
     */
    public static boolean isValidLink(Uri link) {
        if (link == null || !"https".equalsIgnoreCase(link.getScheme()) || link.getHost() == null
                || link.getHost().isEmpty() || link.isOpaque()) {
            return false;
        }
        String storageId = link.getQueryParameter(HeaderField.STORAGE_ID.getValue());
        return storageId != null && !storageId.isEmpty();
    }
}
