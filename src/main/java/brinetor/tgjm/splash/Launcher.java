package brinetor.tgjm.splash;

import javax.microedition.lcdui.Display;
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
			STARTAPP();
			return;
		}
		app = this;
		display = Display.getDisplay(this);
		new SplashCanvas();
	}
}
