package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * holds child nodes together with their kinds and builds them from a parser
 */
public class NodeBuilder {
    Vector children;
    private StringBuffer kinds;

    public void insertAt(int index, int kind, Object obj) {
        if (obj == null) throw new NullPointerException();
        // Both holders are created together on the first insert, so kinds always holds one char
        // per child at the same index.
        if (children == null) {
            children = new Vector();
            kinds = new StringBuffer();
        }
        // kind 2 is an element child, every other kind holds a string
        if (kind == 2) {
            // An element child gets this node as its parent before it is stored; any other kind
            // must carry a String.
            if (!(obj instanceof SettingsStore))
                throw new RuntimeException("Element obj expected)");
            ((SettingsStore)obj).parent = this;
        } else if (!(obj instanceof String))
            throw new RuntimeException("String expected");

        children.insertElementAt(obj, index);
        kinds.insert(index, (char)kind);
    }

    public final void add(int kind, Object obj) {
        insertAt(size(), kind, obj);
    }

    /**
     * creates a new element with the given name and namespace
     */
    public SettingsStore createElement(String namespace, String name) {
        SettingsStore el = new SettingsStore();
        el.namespace = (namespace == null) ? "" : namespace;
        el.name = name;
        return el;
    }

    public final int size() {
        return children == null ? 0 : children.size();
    }

    /** reads events from the parser into this node until event 1 or 3 ends it */
    public void parse(XmlParser parser) throws IOException, ParseException {
        int type;
        // Events 1 and 3 end the loop without calling nextToken(), so the ending event stays
        // current for the caller.
        for (boolean done = false; !done;)
            switch (type = parser.getEventType()) {
                case 1:
                case 3:
                    done = true;
                    continue;
                case 2:
                    SettingsStore newElement = createElement(parser.getNamespace(), parser.getName());
                    add(2, newElement);
                    // The child reads its own events from the parser, so this branch does not
                    // advance the parser itself.
                    newElement.parse(parser);
                    break;
                default:
                    // Kind 6 text is stored as kind 4; kind 6 with no text stores the name
                    // instead; other events without text or name are skipped.
                    if (parser.getText() != null)
                        add(type == 6 ? 4 : type, parser.getText());
                    else if (type == 6 && parser.getName() != null)
                        add(6, parser.getName());
                    parser.nextToken();
                    break;
        }
    }
}
