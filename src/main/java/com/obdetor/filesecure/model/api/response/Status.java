/*
 * Carries a code and a message. It has no setters, so its fields are written by reading XML, where
 * it is found under the element name "status".
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import xml.XmlAliasRegistry;

/**
 * The status of an answer: a negative code is an error, told by the server's message.
 */
public class Status implements PojoXmlConvertable {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void registerAliases(XmlAliasRegistry xstream) {
        xstream.aliasType(getClass(), "status");
    }
}
