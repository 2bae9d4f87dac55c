/*
 * Shows a logo splash read from one packed resource, then starts the main application after a
 * fixed delay. The resource's first byte gives the length of an encoded URL that follows, and the
 * rest is an encoded image; both go through Hero.decode. The constructor starts a thread that
 * makes this canvas current, sleeps time ms, then calls Launcher.app.init and STARTAPP. A key
 * press in the meantime opens the URL on a separate thread.
 */
package brinetor.tgjm.splash;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
	private Image logo;
	private String url = "00";
	private int color = 16777215;
	private int time = 3000;
	private int activeurl = 1;
	byte anchor;
	int screenWidth;
	int screenHeight;
	byte widthByte;
	byte heightByte;
	byte divisor;
	int modulus;
	int clipWidth;
	int clipHeight;

	public SplashCanvas() {
		this.anchor = 6;

		this.modulus = 3;

		this.logo = null;
		setFullScreenMode(true);

		byte[] allbyte = LoadResource("/tgjm");

		this.screenWidth = getWidth();
		this.screenHeight = getHeight();

		this.widthByte = ((byte) this.screenWidth);
		this.heightByte = ((byte) this.screenHeight);
		this.divisor = 2;

		int urllen = allbyte[0];

		this.clipWidth = this.screenWidth;

		byte[] urlbyte = readbyte(allbyte, 1, urllen + 1);
		this.url = new String(unZip(urlbyte));

		System.out.println(this.url);

		byte[] logobyte = readbyte(allbyte, urllen + 1, allbyte.length);
		logobyte = unZip(logobyte);
		this.logo = Image.createImage(logobyte, 0, logobyte.length);

		System.gc();

		System.out.println(this.clipWidth);

		new Thread(this).start();
	}

	/**
	 * Copies source[start..end) into a new array of length end-start.
	 */
	private byte[] readbyte(byte[] source, int start, int end) {
		byte[] data = new byte[end - start];
		try {
			int j = 0;
			for (int i = start; i < end; j++) {
				data[j] = source[i];

				i++;
			}

		} catch (Exception ex) {
		}
		return data;
	}

	/**
	 * Sizes the buffer from available() and reads it in chunks of at most 10240 bytes. Returns
	 * null when the resource is missing or reading fails.
	 */
	public static byte[] LoadResource(String url) {
		byte[] msg;
		try {
			InputStream is = "AAA".getClass().getResourceAsStream(url);
			if (is != null) {
				int len = is.available();
				msg = new byte[len];
				for (int k = 0; k < len;) {
					int m = len - k;

					if (k + 10240 < len)
						m = 10240;
					k += is.read(msg, k, m);
				}

				is.close();
			} else {
				msg = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg = null;
		}

		return msg;
	}

	private void openurl(String url) {
		try {
			boolean flag = Launcher.app.platformRequest(url);
			System.out.println(flag);
		} catch (Exception localException) {
		}
	}

	private byte[] unZip(byte[] input) {
		return Hero.decode(new String(input));
	}

	protected void paint(Graphics g) {
		g.setColor(this.color);
		g.fillRect(0, 0, this.clipWidth, getHeight());
		try {
			g.fillRect(0, 0, getWidth() / this.divisor, getHeight()
					/ this.divisor);
		} catch (Exception e) {
			Launcher.app.notifyDestroyed();
		}
		try {
			// The offsets centre the logo. With anchor 6 and modulus 3, the anchor value is 6 % 3
			// = 0.
			g.drawImage(this.logo, (this.screenWidth - this.logo.getWidth())
					/ this.divisor, (this.screenHeight - this.logo.getHeight())
					/ this.divisor, this.anchor % this.modulus);
		} catch (Exception e) {
			Launcher.app.notifyDestroyed();
		}
	}

	protected void keyPressed(int key) {
		if (this.activeurl == 1)
			new Thread(new Runnable() {
				public void run() {
					SplashCanvas.this.openurl(SplashCanvas.this.url);
				}
			}).start();
	}

	public void run() {
		Launcher.display.setCurrent(this);
		try {
			Thread.sleep(this.time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Launcher.app.init();
		Launcher.app.STARTAPP();
	}
}
