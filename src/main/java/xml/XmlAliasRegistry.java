/*
 * Wraps one XStream instance per registry. The constructor sets the allowed type pattern and the
 * skipping of unknown elements, the alias methods map XML names to classes and fields, and read
 * fills an existing answer object in place. Aliases stay on the instance, so a registry that is
 * reused keeps the earlier ones.
 */
package xml;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;
import com.thoughtworks.xstream.XStream;

/**
 * The XML names of the server's answers, over XStream: an answer names its aliases here and is
 * then read from the XML. Only this app's answer types are let through, and elements that no
 * field takes are skipped.
 */
public class XmlAliasRegistry {
    private final XStream xstream = new XStream();

    public XmlAliasRegistry() {
        xstream.allowTypesByWildcard(new String[] {"com.obdetor.filesecure.model.api.**"});
        xstream.ignoreUnknownElements();
    }

    public void aliasType(Class<?> type, String alias) {
        // XStream takes the alias before the type; these methods put the type first for their
        // callers.
        xstream.alias(alias, type);
    }

    public void aliasField(Class<?> type, String field, String alias) {
        xstream.aliasField(alias, type, field);
    }

    /**
     * Reads the XML into the answer, after the answer has named its aliases.
     */
    public void read(String xml, PojoXmlConvertable answer) {
        answer.registerAliases(this);
        xstream.fromXML(xml, answer);
    }
}
