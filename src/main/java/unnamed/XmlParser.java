/*
 * Pull-style XML parser interface: callers step through events with nextToken and read the current
 * event's type, name, text, attributes and namespaces. TOKEN_NAMES lists names by event-type
 * number, so the 0 and 1 that DocumentParser checks are START_DOCUMENT and END_DOCUMENT.
 */
package unnamed;

import java.io.IOException;

public interface XmlParser {

	public static final String[] TOKEN_NAMES = { "START_DOCUMENT",
			"END_DOCUMENT", "START_TAG", "END_TAG", "TEXT", "CDSECT",
			"ENTITY_REF", "IGNORABLE_WHITESPACE", "PROCESSING_INSTRUCTION",
			"COMMENT", "DOCDECL" };

	public Object getProperty( String property );

	public int getNamespaceCount( int pos );

	public String getNamespacePrefix( int pos );

	public String getNamespaceUri( int pos );

	public int getDepth();

	public String getPositionDescription();

	public String getText();

	public String getNamespace();

	public String getName();

	public boolean isEmptyElementTag() throws ParseException;

	public int getAttributeCount();

	public String getAttributeNamespace( int index );

	public String getAttributeName( int index );

	public String getAttributeValue( int index );

	public int getEventType();

	public int nextToken() throws IOException, ParseException;

	/**
	 * DocumentParser calls this before the first nextToken().
	 */
	public void require( int type, String namespace, String name ) throws ParseException;
}
