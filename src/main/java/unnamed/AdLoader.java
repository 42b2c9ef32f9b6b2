/*
 * Fetches a banner ad over HTTP on a background thread, installs its image and click action on the
 * bottom screen's footer, and then schedules the next fetch. getInstance builds one shared loader
 * from the app config. run calls loadAd, which reads the client id saved in the record store,
 * requests an ad, saves the client id the response returns, and downloads the image through
 * fetchImage. Every load, whether it succeeds or fails, ends by scheduling a CallbackTask on
 * refreshTimer. release cancels that schedule, closes any open connection and clears the shared
 * instance, so the next getInstance builds a fresh loader.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class AdLoader extends Thread {
    private String appId;
    private Image adImage;
    public static AdLoader instance = null;
    private String clientId;
    private String adId;
    private String clickUrl;
    private String status;
    private String response;
    private int width;
    private int height;
    private int channel;
    private int distributionChannel;
    private String requestUrl;
    /**
     * Kept as fields rather than locals so that release and the failure path of loadAd can close
     * whatever a load left open.
     */
    private HttpConnection connection;
    private StringBuffer responseBuffer;
    private InputStream responseStream = null;
    /**
     * refreshTimer is created on the first load and then reused; refreshTask is replaced on every
     * load.
     */
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;

    /**
     * Lazily creates the shared loader from MainCanvas.config on the first call. Once release has
     * set instance to null, the next call builds a new loader from the config values current at
     * that time.
     */
    public static AdLoader getInstance() {
        if (instance == null)
            instance = new AdLoader(MainCanvas.config.adAppId, MainCanvas.config.adDistributionChannel,
                    MainCanvas.config.screenWidth, MainCanvas.config.screenHeight);
        return instance;
    }

    private AdLoader(String appId, int distributionChannel, int width, int height) {
        this.appId = appId;
        this.width = width;
        this.height = height;
        this.distributionChannel = distributionChannel;
    }

    /**
     * Thread entry point; any Throwable that escapes loadAd is dropped, so the thread simply ends.
     */
    public final void run() {
        try {
            loadAd();
        } catch (Throwable t) {
        }
    }

    private void loadAd() {
        try {
            String urlOpenTag = "<tns:URL>";
            String urlCloseTag = "</tns:URL>";
            String imageOpenTag = "<tns:Image>";
            String imageCloseTag = "</tns:Image>";
            responseBuffer = new StringBuffer();
            status = " ";
            // adId also names the record store that holds the client id.
            adId = appId;
            channel = distributionChannel;
            // The client id is "-1" until a response has supplied one that was saved.
            clientId = readStoredClientId();
            this.requestUrl = "http://m2m1.inner-active.com/simpleM2M/clientRequestAd?aid=" + adId
                    + "&v=Sm2m-1.5.1&cid=" + clientId + "&po=" + channel + "&h=" + height + "&w=" + width;

            connection = (HttpConnection) Connector.open(requestUrl);
            responseStream = connection.openInputStream();
            // Reads exactly getLength() bytes, one at a time, each taken as a char, so the
            // response is treated as single-byte text. When the length is unknown (-1), nothing is
            // read and the response stays empty; the parsing below then throws, and control goes
            // to the catch block.
            long contentLength = connection.getLength();
            if (contentLength != -1L) {
                for (int i = 0; i < contentLength; i++) {
                    int ch = responseStream.read();
                    if (ch != -1) {
                        responseBuffer.append((char) ch);
                    }
                }
            }
            response = responseBuffer.toString();
            connection.close();
            responseStream.close();
            // Each offset skips the attribute name plus its opening quote. "Error=" is 6
            // characters, so +7 lands just after the quote; for Error="OK" the status becomes OK,
            // cut at the closing quote. "Client Id=" is 10 characters, hence +11.
            int start = response.indexOf("Error=") + 7;
            String rest = response.substring(start);
            status = rest.substring(0, rest.indexOf("\""));
            start = response.indexOf("Client Id=") + 11;
            rest = response.substring(start);
            String receivedClientId = rest.substring(0, rest.indexOf("\""));
            try {
                // Keeps a single record: record 1 is overwritten when it is the only one,
                // otherwise the id is added. A storage failure is ignored, and the ad still loads.
                RecordStore rs = RecordStore.openRecordStore(adId, true);
                if (rs.getNumRecords() == 1) {
                    rs.setRecord(1, receivedClientId.getBytes(), 0, receivedClientId.getBytes().length);
                } else {
                    rs.addRecord(receivedClientId.getBytes(), 0, receivedClientId.getBytes().length);
                }
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
            // Only an OK or House Ad status extracts a new click URL and image; any other status
            // leaves clickUrl and adImage holding the values from an earlier load.
            if (status.indexOf("OK") != -1 || status.indexOf("House Ad") != -1) {
                start = response.indexOf(urlOpenTag) + urlOpenTag.length();
                int end = response.indexOf(urlCloseTag);
                this.clickUrl = response.substring(start, end);
                start = response.indexOf(imageOpenTag) + imageOpenTag.length();
                end = response.indexOf(imageCloseTag);
                String imageUrl;
                String head;
                String tail;
                // strip every "amp;" left over from escaped ampersands
                for (imageUrl = response.substring(start, end); imageUrl.indexOf("amp;") != -1; imageUrl = head + tail) {
                    head = imageUrl.substring(0, imageUrl.indexOf("amp;"));
                    tail = imageUrl.substring(imageUrl.indexOf("amp;") + 4);
                }
                // The click URL gets the same clean-up, so "a&amp;b" becomes "a&b".
                while (clickUrl.indexOf("amp;") != -1) {
                    String prefix = clickUrl.substring(0, clickUrl.indexOf("amp;"));
                    String suffix = clickUrl.substring(clickUrl.indexOf("amp;") + 4);
                    clickUrl = prefix + suffix;
                }
                // An I/O failure while downloading throws into the catch block; a failure to
                // decode the image leaves adImage null.
                this.adImage = fetchImage(imageUrl);
            }
            // Runs after every response that parses, even one without a new ad, rebuilding the
            // footer brush from the current adImage.
            MainCanvas.config.backgroundBrush = new ImageSprite(adImage, MainCanvas.config.screenWidth,
                    MainCanvas.config.adBannerHeight);
            Widget entry;
            if ((entry = MainCanvas.bottomScreen().footer) != null) {
                entry.setBackground(MainCanvas.config.backgroundBrush);
                entry.selectedBackground = MainCanvas.config.backgroundBrush;
                // Event type 14 carries the click URL and CharClass.linkTarget as its arguments.
                entry.action = new Event((byte) 14, new Object[]{clickUrl, CharClass.linkTarget});
            }
            MainCanvas.bottomScreen().invalidate();
            MainCanvas.refresh();
        } catch (Throwable t) {
            // A failed load closes what it opened, before the next load replaces the fields.
            try {
                if (responseStream != null) responseStream.close();
                if (connection != null) connection.close();
            } catch (Throwable e) {
            }
        }
        // Reached after both success and failure, so the loader keeps polling after
        // adCheckInterval milliseconds, which is the unit Timer.schedule uses. Cancelling the
        // previous task first means this loader holds one pending refreshTask at a time.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        cancelRefreshTask();
        refreshTask = new CallbackTask(this);
        refreshTimer.schedule(refreshTask, MainCanvas.config.adCheckInterval);
    }

    /**
     * Reads the whole stream into memory, because Image.createImage takes a byte array. A decoding
     * exception returns null instead of throwing, while errors from opening or reading the stream
     * propagate to the caller.
     */
    private static Image fetchImage(String url) throws IOException {
        Image image = null;
        InputStream inputStream = Connector.openInputStream(url);
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int ch;
            while ((ch = inputStream.read()) != -1) {
                buffer.write(ch);
            }
            byte[] imageBytes = buffer.toByteArray();
            image = Image.createImage(imageBytes, 0, imageBytes.length);
        } catch (Exception ex) {
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return image != null ? image : null;
    }

    /**
     * Returns "-1" when the store holds anything other than exactly one record, or when it cannot
     * be opened. Opening with create set to true makes the store on first use.
     */
    private String readStoredClientId() {
        String clientId = "-1";
        try {
            RecordStore store = RecordStore.openRecordStore(adId, true);
            if (store.getNumRecords() == 1) {
                byte[] clientIdBytes = new byte[store.getRecordSize(1)];
                int length = store.getRecord(1, clientIdBytes, 0);
                clientId = new String(clientIdBytes, 0, length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
        }
        return clientId;
    }

    public final void cancelRefreshTask() {
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
        }
    }

    /**
     * Stops future reloads by cancelling both the pending task and the timer itself, closes any
     * open HTTP stream and connection, and drops the shared instance.
     */
    public final void release() {
        try {
            cancelRefreshTask();
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            if (responseStream != null) {
                responseStream.close();
                responseStream = null;
            }
            if (connection != null) {
                connection.close();
                connection = null;
            }
            instance = null;
        } catch (Throwable t) {
        }
    }
    /**
     * Lets other code in the package run a load directly on the caller's thread, without the
     * catch-all in run.
     */
    static void reload(AdLoader loader) { loader.loadAd(); }
}
