package com.aldenex;

import javax.microedition.midlet.MIDlet;

import unnamed.AdLoader;
import unnamed.HttpFetchThread;
import unnamed.MainCanvas;

public class Midlet extends MIDlet {
    /** The running application instance. */
    public static Midlet instance = null;

    /**
     * Called when application is about to start
     */
    public void startApp() {
        // startApp runs again when the application resumes from a pause. Only the first call
        // initialises the canvas; later calls just repaint.
        if (instance == null) {
            instance = this;
            MainCanvas.start(this);
        } else {
            MainCanvas.repaintAll();
        }
    }

    /**
     * Called when application is about to be paused
     */
    public void pauseApp() {
        notifyPaused();
    }

    /**
     * Called when application is about to be destroyed
     */
    public void destroyApp(boolean unconditional) {
        if (AdLoader.instance != null) {
            AdLoader.getInstance().release();
        }
        HttpFetchThread.stopFetching();
        MainCanvas.stop();
        // Clearing the instance lets a later startApp initialise everything again instead of only
        // repainting.
        instance = null;
        notifyDestroyed();
    }

}
