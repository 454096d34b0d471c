package main;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/* The start class: shows the game canvas and drives its frames while running */
public class GameMIDlet extends MIDlet implements Runnable {

    private static final int FRAME_MS = 50;

    private GameCanvas canvas;
    private Thread frameThread;
    private volatile boolean running;

    public GameMIDlet() {
    }

    protected void startApp() {
        // The canvas is built only on the first start; a startApp after a pause reuses it and
        // keeps its state.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            setCurrent(canvas);
        }
        if (!running) {
            running = true;
            // Each resume starts a new frame thread; the old one stops once it sees running false
            // or frameThread pointing elsewhere.
            frameThread = new Thread(this);
            frameThread.start();
        }
    }

    protected void pauseApp() {
        running = false;
        // hosts that pause the MIDlet (MicroEmulator when its window is iconified) do not hide the canvas
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    /* repaints the canvas about every FRAME_MS until paused */
    public void run() {
        Thread me = Thread.currentThread();
        // The identity check ends an older loop still sleeping through a quick pause and resume,
        // so only one thread paints.
        while (running && frameThread == me) {
            long begin = System.currentTimeMillis();
            try {
                canvas.repaint();
                canvas.serviceRepaints();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: a frame that took 20 ms waits 30; a frame slower than 45 ms still sleeps 5
            // ms.
            long wait = FRAME_MS - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    public void setCurrent(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }

    /* shows an alert for ms milliseconds, then next */
    public void alert(String title, String text, int ms, Displayable next) {
        Alert a = new Alert(title, text, null, AlertType.INFO);
        a.setTimeout(ms);
        Display.getDisplay(this).setCurrent(a, next);
    }

    public void openBrowser(String url) {
        try {
            platformRequest(url);
        } catch (Exception e) {
        }
    }
}
