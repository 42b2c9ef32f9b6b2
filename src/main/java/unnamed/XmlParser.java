package unnamed;

import java.io.IOException;

/**
 * TOKEN_NAMES is ordered so an event code indexes its name; DocumentParser treats code 1 as
 * END_DOCUMENT.
 */
public interface XmlParser {

	public static final String[] TOKEN_NAMES = { "START_DOCUMENT",
			"END_DOCUMENT", "START_TAG", "END_TAG", "TEXT", "CDSECT",
			"ENTITY_REF", "IGNORABLE_WHITESPACE", "PROCESSING_INSTRUCTION",
			"COMMENT", "DOCDECL" };

	public Object getProperty( String property );

	public int getNamespaceCount( int pos );

	public String getNamespacePrefix( int pos );

	public String getNamespaceUri( int pos );

	public int getAttributeCount();

	public String getInputEncoding();

	public String getText();

	public String getName();

	public String getPrefix();

	public boolean isEmptyElementTag() throws ParseException;

	public int getColumnNumber();

	public String getAttributeName( int index );

	public String getAttributeType( int index );

	public String getAttributeNamespace( int index );

	public int getEventType();

	public int next() throws IOException, ParseException;

	/**
	 * DocumentParser calls this before the first next().
	 */
	public void reset( int line, String uri, String name ) throws ParseException;
}
