package brinetor.tgjm.splash;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base. The first start shows the splash, whose thread then calls init and STARTAPP; a
 * later start, a resume after pauseApp, calls STARTAPP at once.
 */
public abstract class Launcher extends MIDlet {
	public static Launcher app;
	public static Display display;

	protected abstract void init();

	protected abstract void STARTAPP();

	protected void startApp() {
		if (app == this) {
			// The emulator hides a screen that is made current again just after showing it, so the
			// game is made current from a blank screen, once that one is up.
			display.setCurrent(new Form(""));
			display.callSerially(new Runnable() {
				public void run() {
					STARTAPP();
				}
			});
			return;
		}
		app = this;
		display = Display.getDisplay(this);
		new SplashCanvas();
	}
}
