/*
 * Holds the four viewer flags of an open-file answer and hands them out as strings, keyed for the
 * item's metadata.
 */
package com.obdetor.filesecure.model.api.response;

import java.util.HashMap;
import java.util.Map;

import xml.XmlAliasRegistry;

/**
 * The granting answer to an open-file request: the server's viewer options for this file.
 */
public class OpenFileResponse extends WebConnectApiResponse {
    private boolean newSoFile;
    private boolean newSoEnabled;
    private boolean htmlViewerEnabled;
    private boolean liteViewerEnabled;

    /**
     * The options under the item's metadata keys.
     */
    public Map<String, String> getOptions() {
        // A new map is built on each call, so changing it leaves the response unchanged.
        Map<String, String> options = new HashMap<>();
        // Each flag becomes "true" or "false"; for example, with htmlViewerEnabled set,
        // "html_viewer_enabled" maps to "true".
        options.put("new_so_file", String.valueOf(newSoFile));
        options.put("new_so_enabled", String.valueOf(newSoEnabled));
        options.put("html_viewer_enabled", String.valueOf(htmlViewerEnabled));
        options.put("lite_viewer_enabled", String.valueOf(liteViewerEnabled));
        return options;
    }

    @Override
    public void registerAliases(XmlAliasRegistry xstream) {
        super.registerAliases(xstream);
        // The XML uses hyphens and the metadata keys use underscores, so "new-so-file" and
        // "new_so_file" name the same flag.
        xstream.aliasField(getClass(), "newSoFile", "new-so-file");
        xstream.aliasField(getClass(), "newSoEnabled", "new-so-enabled");
        xstream.aliasField(getClass(), "htmlViewerEnabled", "html-viewer-enabled");
        xstream.aliasField(getClass(), "liteViewerEnabled", "lite-viewer-enabled");
    }
}
