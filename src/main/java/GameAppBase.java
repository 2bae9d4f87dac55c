/*
 * MIDlet entry point that owns the GameCanvas. The constructor creates it, STARTAPP makes it
 * current on the display and starts its thread, pauseApp stops the thread and calls hideNotify,
 * and destroyApp stops the thread and drops the canvas.
 */
import javax.microedition.lcdui.Display;

import brinetor.tgjm.splash.Launcher;


public class GameAppBase extends Launcher {
    public GameCanvas gameCanvas;

    public GameAppBase() {
        gameCanvas = new GameCanvas(this);
    }

    protected void destroyApp(boolean unconditional) {
        gameCanvas.stopThread();
        gameCanvas = null;
        notifyDestroyed();
    }

    protected void pauseApp() {
        gameCanvas.stopThread();
        gameCanvas.hideNotify();
        notifyPaused();
    }

    protected void STARTAPP() {
        Display.getDisplay(this).setCurrent(gameCanvas);
        gameCanvas.startThread();
    }
    
    public void init(){
        gameCanvas = new GameCanvas(this); 
    }
}
