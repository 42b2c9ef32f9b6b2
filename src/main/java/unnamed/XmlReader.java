/*
 * Adapts the kXML pull parser to the XmlParser interface: every method hands its call to one
 * KXmlParser and returns its answer. load passes the stream to that parser, so the reading calls
 * come after it. The parser's checked XmlPullParserException, and in require also IOException, is
 * wrapped in a ParseException that carries the message, this reader and the cause.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XmlParser over the kXML pull parser.
 */
public final class XmlReader implements XmlParser {
    /**
     * Each reader owns one parser holding the read position, so the getters describe the current
     * event and change after every nextToken.
     */
    private final KXmlParser parser = new KXmlParser();

    public void load(InputStream in, String encoding) throws ParseException {
        try {
            parser.setInput(in, encoding);
        } catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage(), this, e);
        }
    }

    public Object getProperty(String property) {
        return parser.getProperty(property);
    }

    public int getNamespaceCount(int depth) {
        return parser.getNamespaceCount(depth);
    }

    public String getNamespacePrefix(int pos) {
        return parser.getNamespacePrefix(pos);
    }

    public String getNamespaceUri(int pos) {
        return parser.getNamespaceUri(pos);
    }

    public int getDepth() {
        return parser.getDepth();
    }

    public String getPositionDescription() {
        return parser.getPositionDescription();
    }

    public String getText() {
        return parser.getText();
    }

    public String getNamespace() {
        return parser.getNamespace();
    }

    public String getName() {
        return parser.getName();
    }

    /**
     * By the pull parser contract this throws unless the current event is a start tag.
     */
    public boolean isEmptyElementTag() throws ParseException {
        try {
            return parser.isEmptyElementTag();
        } catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage(), this, e);
        }
    }

    public int getAttributeCount() {
        return parser.getAttributeCount();
    }

    public String getAttributeNamespace(int index) {
        return parser.getAttributeNamespace(index);
    }

    public String getAttributeName(int index) {
        return parser.getAttributeName(index);
    }

    public String getAttributeValue(int index) {
        return parser.getAttributeValue(index);
    }

    /**
     * Unlike the other methods, a failure here becomes an unchecked RuntimeException that keeps
     * only the message, not the cause.
     */
    public int getEventType() {
        try {
            return parser.getEventType();
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * An IOException from the stream passes through unchanged; only parser errors are wrapped.
     */
    public int nextToken() throws IOException, ParseException {
        try {
            return parser.nextToken();
        } catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage(), this, e);
        }
    }

    /**
     * Per the pull parser contract, a null namespace or name matches any value, and a mismatch
     * raises the wrapped exception.
     */
    public void require(int type, String namespace, String name) throws ParseException {
        try {
            parser.require(type, namespace, name);
        } catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage(), this, e);
        } catch (IOException e) {
            throw new ParseException(e.getMessage(), this, e);
        }
    }
}
