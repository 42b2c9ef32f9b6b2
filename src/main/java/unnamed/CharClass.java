package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Calendar;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Shared helpers: settings and string files, the record store, memory and text direction.
 */
public final class CharClass {

    /**
     * setting values read as true, compared ignoring case
     */
    public static final String[] trueValues = { "true", "yes", "1" };

    /**
     * whether the MIDlet exits after an ad link is opened
     */
    public static final Boolean linkTarget = Boolean.FALSE;

    /**
     * the localized strings, loaded by loadStrings
     */
    private static Hashtable strings = new Hashtable();

    private CharClass() {
    }

    /**
     * reads the key=value lines of a resource file; blank lines and lines starting with # are
     * skipped. The file is read as UTF-8 unless defaultEncoding asks for the platform's.
     */
    public static Hashtable loadProperties(String path, int capacity, boolean defaultEncoding) throws IOException {
        InputStream in = CharClass.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("resource not found: " + path);
        }
        Hashtable table = new Hashtable(capacity);
        try {
            Reader reader = defaultEncoding ? new InputStreamReader(in) : new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int ch;
            do {
                ch = reader.read();
                if (ch == '\n' || ch == -1) {
                    putLine(table, line.toString().trim());
                    line.setLength(0);
                } else if (ch != '\r' && ch != 0xFEFF) {
                    line.append((char) ch);
                }
            } while (ch != -1);
        } finally {
            in.close();
        }
        return table;
    }

    private static void putLine(Hashtable table, String line) {
        int pos = line.indexOf('=');
        if (line.length() == 0 || line.charAt(0) == '#' || pos <= 0) {
            return;
        }
        table.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
    }

    /**
     * loads the localized strings; a missing file leaves every key untranslated
     */
    public static void loadStrings(String path, boolean defaultEncoding) {
        try {
            strings = loadProperties(path, 200, defaultEncoding);
        } catch (IOException e) {
        }
    }

    /**
     * the localized text of key, or the key itself when there is none
     */
    public static String getString(String key) {
        String text = (String) strings.get(key);
        return text == null ? key : text;
    }

    public static String localize(String key) {
        return getString(key);
    }

    /**
     * the localized text of key with {0}, {1}, ... replaced by the arguments
     */
    public static String getString(String key, String[] args) {
        String text = getString(key);
        for (int i = 0; i < args.length; i++) {
            String mark = "{" + i + "}";
            int pos;
            while ((pos = text.indexOf(mark)) != -1) {
                text = text.substring(0, pos) + args[i] + text.substring(pos + mark.length());
            }
        }
        return text;
    }

    public static boolean parseBoolean(String value, String[] trueValues) {
        for (int i = 0; i < trueValues.length; i++) {
            if (trueValues[i].equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * today's local date as {year, month 1..12, day}
     */
    public static int[] currentDate() {
        Calendar now = Calendar.getInstance();
        return new int[] { now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH) };
    }

    public static boolean recordStoreExists(String name) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * opens the store, or returns null when it cannot be opened
     */
    public static RecordStore openStore(String name, boolean create) {
        try {
            return RecordStore.openRecordStore(name, create);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * all records of the store in record id order
     */
    public static byte[][] readRecords(RecordStore store) {
        try {
            int last = store.getNextRecordID();
            byte[][] records = new byte[store.getNumRecords()][];
            int count = 0;
            for (int id = 1; id < last && count < records.length; id++) {
                try {
                    records[count] = store.getRecord(id);
                    count++;
                } catch (Exception e) {
                    // deleted record
                }
            }
            return records;
        } catch (Exception e) {
            return new byte[0][];
        }
    }

    public static void writeRecords(RecordStore store, byte[][] records) {
        try {
            for (int i = 0; i < records.length; i++) {
                store.addRecord(records[i], 0, records[i].length);
            }
        } catch (Exception e) {
        }
    }

    public static void closeStore(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    /**
     * whether at least config.minAvailableMem bytes are free; collects garbage when they are not
     */
    public static boolean checkMemory() {
        if (MainCanvas.config == null) {
            return true;
        }
        Runtime runtime = Runtime.getRuntime();
        if (runtime.freeMemory() >= MainCanvas.config.minAvailableMem) {
            return true;
        }
        runtime.gc();
        return runtime.freeMemory() >= MainCanvas.config.minAvailableMem;
    }

    /**
     * releases the memory of a finished request
     */
    public static void reset() {
        System.gc();
    }

    /**
     * Hebrew and Arabic letters
     */
    public static boolean isRtlChar(char c) {
        return (c >= 0x05D0 && c <= 0x05EA) || (c >= 0x0620 && c <= 0x064A) || (c >= 0xFB1D && c <= 0xFEFC);
    }

    /**
     * letters of the left-to-right scripts (Latin, Greek, Cyrillic)
     */
    public static boolean isLtrChar(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= 0x00C0 && c <= 0x052F && c != 0x00D7 && c != 0x00F7);
    }
}
