/*
 * Parses a whole document into nodes through NodeBuilder while keeping rootIndex on the inserted
 * type-2 node; parse requires START_DOCUMENT first and END_DOCUMENT last.
 */
package unnamed;

import java.io.IOException;

public final class DocumentParser extends NodeBuilder {

    int rootIndex = -1;

    @Override
	public final void insertAt(int index, int type, Object data) {
	if (type == 2) {
	    rootIndex = index;
	} else if (rootIndex >= index) {
	    ++rootIndex;
	}
	super.insertAt(index, type, data);
    }

    public final void parse(XmlParser parser) throws IOException, ParseException {
	parser.require(0, null, null);
	parser.nextToken();

	parser.getProperty("http://xmlpull.org/v1/doc/properties.html#xmldecl-standalone");
	super.parse(parser);
	if (parser.getEventType() != 1) {
	    throw new RuntimeException("Document end expected!");
	}
    }

}
