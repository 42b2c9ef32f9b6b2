package unnamed;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import com.aldenex.Midlet;

/**
 * Runs the MIDlet in MicroEmulator without a window, once per test JVM (again after an exit),
 * with the ad stand-in from stubs/ behind the HTTP proxy setting, as run.sh does.
 */
final class Emulator {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
    static final StringBuffer adLog = new StringBuffer();
    /** the text of the day screen that the last start opened */
    static String startScreen;
    private static boolean prepared = false;

    private Emulator() {
    }

    /** starts the MIDlet unless it runs, and waits for its day screen */
    static synchronized void start() throws Exception {
        if (Midlet.instance != null && MainCanvas.config != null) {
            return;
        }
        if (!prepared) {
            prepared = true;
            // the record stores go to a fresh folder of this run
            System.setProperty("user.home", Files.createTempDirectory("calendar-home").toString());
            System.setProperty("java.awt.headless", "true");
            startAdStandIn();
        }
        // the screen stack is static: what an ended run left must not pass for the new day screen
        while (MainCanvas.peekScreen() != null) {
            MainCanvas.popScreen();
        }
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                "com.aldenex.Midlet", "--propertiesjad", "src/main/jad/calendar.jad"});
        waitFor(new Callable() {
            public Object call() {
                ItemList screen = MainCanvas.bottomScreen();
                return Boolean.valueOf(MainCanvas.config != null && screen != null && screen.backKey == -4);
            }
        });
        startScreen = text(MainCanvas.bottomScreen());
    }

    private static void startAdStandIn() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process server = new ProcessBuilder(java, "stubs/AdServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                server.destroy();
            }
        });
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        Thread reader = new Thread() {
            public void run() {
                try {
                    String line;
                    while ((line = out.readLine()) != null) {
                        synchronized (adLog) {
                            adLog.append(line).append('\n');
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(adLog.indexOf("listening") >= 0);
            }
        });
    }

    /** polls the condition for up to 20 seconds */
    static void waitFor(Callable condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** sends the event and waits until the dispatch thread has handled it and all it queued */
    static void send(Event event) throws Exception {
        MainCanvas.sendMessage(event);
        idle();
    }

    static void key(int code) throws Exception {
        MainCanvas.getInstance().keyPressed(code);
        idle();
    }

    /** waits until the dispatch thread has handled every queued event and waits for more */
    static void idle() throws Exception {
        waitFor(new Callable() {
            public Object call() throws Exception {
                Vector queue = (Vector) field(MessageDispatchThread.class, "queue").get(null);
                Thread engine = (Thread) field(MainCanvas.class, "engine").get(null);
                synchronized (queue) {
                    return Boolean.valueOf(queue.isEmpty() && (engine == null || engine.getState() == Thread.State.WAITING));
                }
            }
        });
        // the first paint of a screen lays it out and gives focus to its first selectable item
        if (Midlet.instance != null) {
            MainCanvas.refresh();
            MainCanvas.getInstance().serviceRepaints();
        }
    }

    static java.lang.reflect.Field field(Class owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** the day screen of the given Hebrew date */
    static ItemList dayScreen(HebrewDate date) throws Exception {
        send(new Event((byte) 4, date));
        return MainCanvas.bottomScreen();
    }

    /** the text of every item and leading item of a screen, one a line */
    static String text(ItemList screen) {
        StringBuffer text = new StringBuffer();
        if (screen.leadingItems != null) {
            for (int i = 0; i < screen.leadingItems.size(); i++) {
                text.append(((Widget) screen.leadingItems.elementAt(i)).getText()).append('\n');
            }
        }
        for (int i = 0; i < screen.items.size(); i++) {
            text.append(((Widget) screen.items.elementAt(i)).getText()).append('\n');
        }
        return text.toString();
    }

    static Displayable current() {
        return Display.getDisplay(Midlet.instance).getCurrent();
    }
}
