/*
 * Checks how ItemList screens move focus, scroll, route soft keys, stack popups and retry a
 * failing key handler, and how XML bytes are validated and parsed. Before each test, startMidlet
 * calls Emulator.start. Each test then works through keys and Events and reads the result from
 * MainCanvas's screen stack. Several tests end by going back to a day screen or city 0, so later
 * tests begin from a known screen and setting.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * Focus, scrolling, soft keys and popups of the screens.
 */
public class ItemListTest {

    @Before
    public void startMidlet() throws Exception {
        Emulator.start();
    }

    /**
     * Reads ItemList's firstVisible field by reflection through Emulator.field, so the tests can
     * check scrolling that the list shows no other way.
     */
    private static int firstVisible(ItemList list) throws Exception {
        return Emulator.field(ItemList.class, "firstVisible").getInt(list);
    }

    @Test
    public void focusScrollsALongListAndWrapsAround() throws Exception {
        // Choosing city 0 first fixes the state before the list is opened; the asserts below
        // expect focus and scroll both at 0.
        JobsTest.chooseCity(0, JobsTest.TEVET_7);
        Emulator.send(new Event((byte) -3, JobsTest.TEVET_7));
        ItemList cities = MainCanvas.bottomScreen();
        assertEquals(0, cities.focusIndex);
        assertEquals(0, firstVisible(cities));
        // DOWN is pressed 13 times, and each press must move the focus flag from item i-1 to item
        // i. Those 13 steps plus item 0 are the 14 items that the wrap checks below rely on.
        for (int i = 1; i < 14; i++) {
            Emulator.key(Emulator.DOWN);
            assertEquals(i, cities.focusIndex);
            assertTrue(((Widget) cities.items.elementAt(i)).isFocused());
            assertFalse(((Widget) cities.items.elementAt(i - 1)).isFocused());
        }
        // By index 13 the list must have scrolled away from its top.
        assertTrue(firstVisible(cities) > 0);
        // DOWN on the last item wraps to index 0 and resets the scroll to 0. UP from 0 then wraps
        // back to 13, the last index.
        Emulator.key(Emulator.DOWN);
        assertEquals(0, cities.focusIndex);
        assertEquals(0, firstVisible(cities));
        Emulator.key(Emulator.UP);
        assertEquals(13, cities.focusIndex);
    }

    @Test
    public void theFocusedItemsSoftKeyActsForIt() throws Exception {
        Emulator.send(new Event((byte) -3, JobsTest.TEVET_7));
        // DOWN focuses item 1. The soft key then acts for that item, so the screen it opens must
        // be the "Bnei Brak" day screen.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.text(MainCanvas.bottomScreen()).startsWith("Bnei Brak\n"));
        // Sets the chosen city back to index 0 for later tests.
        JobsTest.chooseCity(0, JobsTest.TEVET_7);
    }

    @Test
    public void aKeyThatFailsIsDeliveredOnceMore() throws Exception {
        // The counter is a one-element array so the anonymous handler can change it.
        final int[] calls = new int[1];
        ItemList screen = new ItemList();
        Widget item = new Widget() {
            boolean handleKey(int keyCode) {
                // The handler throws on each of its first 99 calls. So the expected count of 2
                // after one key press means the key was delivered once, failed, was delivered once
                // more, failed again, and was not retried further.
                if (++calls[0] < 100) {
                    throw new RuntimeException("fails");
                }
                return true;
            }
        };
        // Without this the item would not be focusable, and the test relies on it taking the key.
        item.setFocusable(true);
        screen.addItem(item);
        MainCanvas.pushScreen(screen);
        Emulator.idle();
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(2, calls[0]);
        // Puts a day screen back in place of the screen holding the throwing item.
        Emulator.dayScreen(JobsTest.TEVET_7);
    }

    @Test
    public void aPopupReplacesAPopupAloneOnTheStack() throws Exception {
        ItemList first = new ItemList();
        ItemList second = new ItemList();
        // Both screens get mode 8, the mode under which the test expects a second push to replace
        // the first.
        first.mode = second.mode = 8;
        Emulator.dayScreen(JobsTest.TEVET_7);
        // Popping the day screen leaves the two pushed screens alone on the stack.
        MainCanvas.popScreen();
        MainCanvas.pushScreen(first);
        MainCanvas.pushScreen(second);
        // The second screen is both bottom and top, so it replaced the first rather than stacking
        // over it.
        assertSame(second, MainCanvas.bottomScreen());
        assertSame(second, MainCanvas.peekScreen());
        Emulator.dayScreen(JobsTest.TEVET_7);
    }

    @Test
    public void popupClosesWithoutActingAndSelectsTheFocusedOption() throws Exception {
        ItemList day = Emulator.dayScreen(JobsTest.TEVET_7);
        Emulator.key(Emulator.SOFT_LEFT);
        assertNotNull(day.leftPopup);
        // SOFT_RIGHT closes the popup without acting: the day screen stays on top and leftPopup is
        // cleared.
        Emulator.key(Emulator.SOFT_RIGHT);
        assertSame(day, MainCanvas.peekScreen());
        assertNull(day.leftPopup);
        Emulator.key(Emulator.SOFT_LEFT);
        // Three DOWNs move from the first menu entry to the fourth, which JobsTest's menu test
        // lists as About. SELECT then opens it.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SELECT);
        assertTrue(Emulator.text(MainCanvas.bottomScreen()).startsWith("About\n"));
    }

    @Test
    public void notXmlIsRefusedAndADocumentGoesThroughTheErrorHandler() throws Exception {
        ItemList day = Emulator.dayScreen(JobsTest.TEVET_7);
        // Malformed bytes give false and leave an Error alert reading "Network error".
        assertFalse(ImageFrame.validateXml("not xml <".getBytes()));
        assertEquals("Error\nNetwork error\n", Emulator.text(MainCanvas.bottomScreen()));
        // Going back to a day screen first means the next alert check cannot pass on the leftover
        // alert.
        Emulator.dayScreen(JobsTest.TEVET_7);
        byte[] document = "<?xml version=\"1.0\"?><a x=\"1\"><b>text</b><c/></a>".getBytes("UTF-8");
        assertFalse(ImageFrame.validateXml(document));
        assertEquals("Error\nNetwork error\n", Emulator.text(MainCanvas.bottomScreen()));

        // The same bytes, parsed directly, give the root element "a" at index 0. Its size of 2
        // counts b and c, not the attribute, and b holds its text as a String child.
        XmlReader reader = new XmlReader();
        reader.load(new java.io.ByteArrayInputStream(document), "UTF-8");
        DocumentParser parser = new DocumentParser();
        parser.parse(reader);
        assertEquals(0, parser.rootIndex);
        SettingsStore root = (SettingsStore) parser.children.elementAt(0);
        assertEquals("a", root.name);
        assertEquals(2, root.size());
        SettingsStore first = (SettingsStore) root.children.elementAt(0);
        assertEquals("b", first.name);
        assertEquals("text", first.children.elementAt(0));
    }
}
