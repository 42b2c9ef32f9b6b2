package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class SettingsStore extends NodeBuilder
{
	protected String namespace;
	protected String name;
	private Vector attributes;

	NodeBuilder parent;
	private Vector prefixes;

	/**
	 * When parent is set, element creation goes to it instead of the default.
	 */
	public final SettingsStore createElement(String namespace, String name) {
		if(parent == null) {
			return super.createElement(namespace, name);
		}else {
			return parent.createElement(namespace, name);
		}
	}

	public final void parse(XmlParser parser) throws IOException, ParseException
	{
		for(int i = parser.getNamespaceCount(parser.getDepth()-1); i<parser.getNamespaceCount(parser.getDepth()); i++)
		{
			String prefix = parser.getNamespacePrefix(i);
			String uri = parser.getNamespaceUri(i);
			if(prefixes == null) {
				prefixes = new Vector();
			}
			prefixes.addElement(new String[]{prefix, uri});
		}

		for(int i=0; i<parser.getAttributeCount(); i++)
		{
			setAttribute(parser.getAttributeNamespace(i), parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		if(parser.isEmptyElementTag())
		{
			parser.nextToken();
		}else
		{
			parser.nextToken();
			super.parse(parser);
			// A non-empty tag that produced no children gets a placeholder node, so size is never
			// 0 afterwards.
			if(size()==0)
			{
				add(7, "");
			}
		}
		parser.require(3, namespace, name);
		parser.nextToken();
	}

	/**
	 * Attributes match on namespace and name, and the newest is searched first. A null value
	 * removes the match, otherwise it replaces the stored value. A null namespace is stored as an
	 * empty string.
	 */
	private void setAttribute(String namespace, String name, String value) {
		if(attributes == null) {
			attributes = new Vector();
		}
		if(namespace == null) {
			namespace = "";
		}
		for(int i=attributes.size()-1; i>=0; i--) {
			String[] attribute = (String[])attributes.elementAt(i);
			if(attribute[0].equals(namespace) && attribute[1].equals(name)) {
				if(value == null) {
					attributes.removeElementAt(i);
					return;
				}else
				{
					attribute[2]=value;
					return;
				}
			}
		}
		attributes.addElement(new String[]{namespace, name, value});
	}
}
