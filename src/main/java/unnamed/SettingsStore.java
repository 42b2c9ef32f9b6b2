package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class SettingsStore extends NodeBuilder
{
	protected String title;
	protected String subtitle;
	private Vector entries;

	NodeBuilder delegate;
	private Vector pairs;

	/**
	 * When delegate is set, element creation goes to it instead of the default.
	 */
	public final SettingsStore createElement(String namespace, String name) {
		if(delegate == null) {
			return super.createElement(namespace, name);
		}else {
			return delegate.createElement(namespace, name);
		}
	}

	public final void parse(XmlParser parser) throws IOException, ParseException
	{
		for(int i = parser.getNamespaceCount(parser.getAttributeCount()-1); i<parser.getNamespaceCount(parser.getAttributeCount()); i++)
		{
			String prefix = parser.getNamespacePrefix(i);
			String namespace = parser.getNamespaceUri(i);
			if(pairs == null) {
				pairs = new Vector();
			}
			pairs.addElement(new String[]{prefix, namespace});
		}

		for(int i=0; i<parser.getColumnNumber(); i++)
		{
			String attr = parser.getAttributeName(i);
			String type = parser.getAttributeType(i);
			String uri = parser.getAttributeNamespace(i);
			putEntry(attr, type, uri);
		}
		if(parser.isEmptyElementTag())
		{
			parser.next();
		}else
		{
			parser.next();
			super.parse(parser);
			// A non-empty tag that produced no children gets a placeholder node, so size is never
			// 0 afterwards.
			if(size()==0)
			{
				add(7, "");
			}
		}
		parser.reset(3, title, subtitle);
		parser.next();
	}

	/**
	 * Entries match on name and type, and the newest is searched first. A null uri removes the
	 * match, otherwise it replaces the stored uri. A null name is stored as an empty string.
	 */
	private void putEntry(String name, String type, String uri) {
		if(entries == null) {
			entries = new Vector();
		}
		if(name == null) {
			name = "";
		}
		for(int i=entries.size()-1; i>=0; i--) {
			String[] entry = (String[])entries.elementAt(i);
			if(entry[0].equals(name) && entry[1].equals(type)) {
				if(uri == null) {
					entries.removeElementAt(i);
					return;
				}else
				{
					entry[2]=uri;
					return;
				}
			}
		}
		entries.addElement(new String[]{name, type, uri});
	}
}
