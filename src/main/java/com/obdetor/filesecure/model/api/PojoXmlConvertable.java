/*
 * Implemented by response classes so they can register their XML element names before
 * XmlAliasRegistry reads into them.
 */
package com.obdetor.filesecure.model.api;

import xml.XmlAliasRegistry;

/**
 * A class read from the server's XML: it names the XML aliases of its type and fields.
 */
public interface PojoXmlConvertable {
    void registerAliases(XmlAliasRegistry xstream);
}
