/*
 * Holds a login answer, mapping the "session-id" and "rar-supported" elements onto fields after
 * the parent's aliases are registered.
 */
package com.obdetor.filesecure.model.api.response;

import xml.XmlAliasRegistry;

/**
 * The answer to a login: the session id and whether the server takes requests for access rights.
 */
public class LoginResponse extends WebConnectApiResponse {
    private String sessionId;
    private boolean rarSupported;

    /**
     * Null until an answer has been read into this object.
     */
    public String getSessionId() {
        return sessionId;
    }

    public boolean isRarSupported() {
        return rarSupported;
    }

    @Override
    public void registerAliases(XmlAliasRegistry xstream) {
        super.registerAliases(xstream);
        xstream.aliasField(getClass(), "sessionId", "session-id");
        xstream.aliasField(getClass(), "rarSupported", "rar-supported");
    }
}
