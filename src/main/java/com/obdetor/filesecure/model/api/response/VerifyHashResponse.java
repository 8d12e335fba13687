/*
 * Holds a hash-check answer; the "file-found" element is read into a long field after the parent's
 * aliases are registered.
 */
package com.obdetor.filesecure.model.api.response;

import xml.XmlAliasRegistry;

/**
 * The answer to a hash check: file-found is 1 when the server already has the file.
 */
public class VerifyHashResponse extends WebConnectApiResponse {
    private long fileFound;

    public long getFileFound() {
        return fileFound;
    }

    @Override
    public void registerAliases(XmlAliasRegistry xstream) {
        super.registerAliases(xstream);
        xstream.aliasField(getClass(), "fileFound", "file-found");
    }
}
