package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * the canvas where the screen list is rendered.  display the list of stacked screens (floating windows),
 * pass key events to the current screen.
 */
public final class MainCanvas extends Canvas implements Runnable {
    private static MainCanvas instance = null; // singleton canvas
    public static AppConfig config = null;  // application settings
    private static Vector screens = new Vector(); // the stack of visible screens
    // event pump thread:
    private static MessageDispatchThread engine = null;

    private static boolean running = true;
    private static boolean painting = false;
    private static final Object lock = new Object();
    private static boolean keyBlocked = false;
    private static long lastKeyTime = 0;

    /** returns the single canvas, creating it on first use */
    public static MainCanvas getInstance() {
        if (instance == null) {
            instance = new MainCanvas();
            // full screen mode for all canvases
            instance.setFullScreenMode(true);
        }
        return instance;
    }

    /** shows the canvas, loads the settings and starts the engine and painting threads */
    public static void start(MIDlet midlet) {
        MainCanvas mainCanvas = MainCanvas.getInstance();
        Display.getDisplay(midlet).setCurrent(mainCanvas);

        // force a first paint
        instance.splashPath = "/splash.png";
        instance.repaint();

        CalendarController controller = new CalendarController();

        // config must be set before the threads start, because run() and paintScreen read it.
        config = new CalendarScreen("/config.properties");

        MainCanvas.engine = new MessageDispatchThread(controller);
        MainCanvas.engine.start();
        new Thread(getInstance()).start();

        running = true;

        Display.getDisplay(midlet).setCurrent(getInstance());

        HttpFetchThread.startFetching();

        // Event -1 is the first message queued. sendMessage drops events while engine is null, so
        // it is sent after the engine starts.
        sendMessage(new Event((byte) -1));
    }

    public static void stop() {
        config = null;
        if (MainCanvas.engine != null) {
            MainCanvas.engine.terminate();
            MainCanvas.engine = null;
        }

        // The flags are cleared before notifying, so a waiting run() wakes, sees running false and
        // exits.
        painting = false;
        running = false;
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * repaints periodically while the top screen is animating
     */
    public final void run() {
        while (running) {
            try {
                synchronized (lock) {
                    // While not painting, the thread waits without a timeout until paint() or
                    // stop() notifies the lock.
                    if (!painting) {
                        lock.wait();
                        continue;
                    }
                    // The timed wait sets the animation frame rate; a repaint happens only while
                    // the top screen still reports selectionChanged.
                    lock.wait(config.animationInterval);
                    ItemList topVisible = peekScreen();
                    if (painting && topVisible!=null && topVisible.selectionChanged) {
                        instance.repaint();
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    private String splashPath = null; // not null if a splash screen has to be shown
    /** paint the top frame */
    protected synchronized final void paint(final Graphics g) {
        if (splashPath != null) {
            // The splash is drawn only while no screen has been pushed, and that paint draws
            // nothing else. splashPath is cleared either way, so the splash shows at most once.
            if (screens.isEmpty()) { // only for the first paint after app start
                try {
                    int w = getWidth();
                    int h = getHeight();
                    splashPath = w > h ? "/splash_landscape.png" : "/splash.png";

                    g.drawImage(Image.createImage(splashPath), 0, 0, Graphics.TOP | Graphics.LEFT);
                } catch (Exception e) {
                }
                splashPath = null;
                return;
            }
            splashPath = null;
        }

        // Nothing is drawn until the engine has been started.
        if (engine == null) return;

        try {
            if (screens.isEmpty()) return;

            ItemList topVisible = (ItemList)screens.lastElement();

            // While the top screen animates, only it is repainted; lower screens keep what was
            // drawn before.
            if (topVisible.selectionChanged) {
                paintScreen(topVisible, g);
                if (!topVisible.selectionChanged) {
                    painting = false;
                } else if (!painting) {
                    painting = true;
                    // wake the animation thread
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            } else {
                topVisible = (ItemList)screens.lastElement();
                // A mode 8 screen is painted alone, without the screens below it.
                if (topVisible.getMode() == 8) {
                    paintScreen(topVisible, g);
                    return;
                }
                int size = screens.size();
                // Painting goes from bottom to top, so popups overlay the screens under them.
                for (int i=0;i < size; i++) {
                    // paint from bottom to top
                    topVisible = (ItemList)screens.elementAt(i);
                    paintScreen(topVisible, g);
                    if (i < size - 1) continue;

                    // Only the top screen decides whether the animation thread keeps running.
                    if (!topVisible.selectionChanged) {
                        painting = false;
                    } else if (!painting) {
                        painting = true;
                        // wake the animation thread
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // After a failure, the memory check runs and another repaint is requested.
            CharClass.checkMemory();
            instance.repaint();
        } finally {
            CharClass.checkMemory();
        }
    }

    private static void paintScreen(ItemList topVisible, Graphics g) {
        int x = 0;
        int y = 0;
        int w = config.screenWidth;
        int h = config.screenHeight;
        int mode = topVisible.getMode();
        // Full screen is the default; mode 2 screens use the popup rectangle from config.
        switch (mode) {
            case 2:
                x = config.popupX;
                y = config.popupY;
                w = config.popupWidth;
                h = config.popupHeight;
                break;
        }
        topVisible.paint(x, y, w, h, g);
    }

    private int lowMemoryCount = 0;

    /**
     * passes the key to the top screen and watches for low memory
     */
    protected synchronized final void keyPressed(int keyCode) {
        // Any press clears keyBlocked, so the next repeat of a digit key triggers selection again.
        keyBlocked = false;
        if (engine == null) return;

        try {
            if (screens.isEmpty()) return;

            ((ItemList)screens.lastElement()).handleKey(keyCode);
        } catch (Throwable e) {
            CharClass.checkMemory();
            // After a failure, the memory check runs and the same key is delivered once more.
            try {
                ((ItemList)screens.lastElement()).handleKey(keyCode);
            } catch (Throwable again) {
            }
        } finally {
            // This is a mechanism to detect out of memory circumstances
            try {
                if (!CharClass.checkMemory()) {
                    // The error is shown after more than 15 consecutive presses with low memory;
                    // one good check resets the count.
                    if (++lowMemoryCount > 15) {
                        CalendarController.showError(CharClass.localize("err.low.memory"));
                        lowMemoryCount = 0;
                    }
                } else
                    lowMemoryCount = 0;
            } catch (Exception e) {
            }
        }
    }

    protected final void keyRepeated(int keyCode) {
        // Keys from keyCodes[0] to keyCodes[9] select on the first repeat only; later repeats are
        // ignored until the next keyPressed.
        if (keyCode >= config.keyCodes[0].intValue() && keyCode <= config.keyCodes[9].intValue()) {
            if (keyBlocked) return;

            keyBlocked = true;

            if (screens.isEmpty()) return;

            ((ItemList) screens.lastElement()).handleSelect(keyCode);
        } else {
            long time = System.currentTimeMillis();
            // Other keys repeat at most once per keyRepeatInterval milliseconds.
            if ((time - lastKeyTime) > config.keyRepeatInterval) {
                // Repeat the key as if it were a normal key
                keyPressed(keyCode);
                lastKeyTime = time;
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    // Screen list management
    ///////////////////////////////////////////////////////////////////////////

    public static void pushScreen(ItemList newScreen) {
        // Mode bit 2 stacks on top. Bit 8 replaces a top bit-8 screen and invalidates the one
        // below. Any other mode clears the stack first.
        if ((newScreen.getMode() & 2)>0) {
            screens.addElement(newScreen);
        } else if ((newScreen.getMode() & 8)>0) {
            ItemList top = peekScreen();
            if (top!=null && (top.getMode() & 8)>0) {
                popScreen();
                if (peekScreen() != null) peekScreen().invalidate();
            }
            screens.addElement(newScreen);
        } else {
            screens.removeAllElements();
            screens.addElement(newScreen);
        }
    }

    public static void popScreen() {
        if (!screens.isEmpty()) {
            screens.removeElement(screens.lastElement());
        }
    }

    /** force repainting on the canvas */
    public static void refresh() {
        getInstance().repaint();
    }

    public static void repaintAll() {
        int size = screens.size();
        // Every layer is invalidated, so the next paint redraws them all, not just the top one.
        for (int i = 0; i < size; ++i) {
            ((ItemList)screens.elementAt(i)).invalidate();
        }
        getInstance().repaint();
    }

    /** returns the top screen, or null if there is none */
    public static ItemList peekScreen() {
        if (screens.isEmpty()) return null;
        return ((ItemList)screens.lastElement());
    }

    public static ItemList bottomScreen() {
        if (screens.isEmpty()) return null;
        return (ItemList)screens.firstElement();
    }

    /** pump messages into the message engine */
    public static void sendMessage(Event e) {
        if (engine != null) engine.enqueue(e);
    }

    public final void showNotify() {
        // Canvas was just restored
        repaintAll();
    }

    public final void hideNotify() {
    }
}
