/*
 * Holds a status-check answer. registerAliases maps the hyphenated element names "process-status"
 * and "page-count" onto the camel-case fields.
 */
package com.obdetor.filesecure.model.api.response;

import xml.XmlAliasRegistry;

/**
 * The answer to a status check: the conversion's process status (code 3 when done) and the
 * converted file's page count.
 */
public class CheckStatusResponse extends WebConnectApiResponse {
    private Status processStatus;
    private int pageCount;

    public Status getProcessStatus() {
        return processStatus;
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    public void registerAliases(XmlAliasRegistry xstream) {
        // The parent's aliases are registered first, so the fields this class inherits are read
        // too.
        super.registerAliases(xstream);
        xstream.aliasField(getClass(), "processStatus", "process-status");
        xstream.aliasField(getClass(), "pageCount", "page-count");
    }
}
