package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import model.ApiResponse;

import xml.XmlAliasRegistry;

/**
 * Generic API response which contains status. The status tells
 * through isError() whether the response is an error.
 */
public class WebConnectApiResponse extends ApiResponse implements PojoXmlConvertable {

    private Status status;


    /**
     * A Status is created up front so registerAliases can call into it without a null check on a
     * fresh response.
     */
    public WebConnectApiResponse() {
        status = new  Status();
    }

    /**
     * status of response
     * @return status.
     */
    public Status getStatus() {
        return status;
    }

    /**
     * @return true if status is null or its code is negative.
     */
    public boolean isError() {
        // A null status counts as an error. A non-null status is an error only for a negative
        // code; zero is not.
        return status == null||status.getCode() < 0;
    }

    @Override
    public void registerAliases(XmlAliasRegistry xstream) {
        xstream.aliasType(getClass(), "fs-android-response");
        // Requires a non-null status, which setStatus(null) would break.
        status.registerAliases(xstream);
    }

    /**
     * Sets the response status
     * @param status response status
     */
    public void setStatus(Status status) {
        this.status = status;
    }
}
