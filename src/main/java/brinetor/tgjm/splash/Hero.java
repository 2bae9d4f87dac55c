package brinetor.tgjm.splash;

/**
 * Stand-in: decodes nothing. It hands back the bytes of the text unchanged, so the placeholder
 * /tgjm (no URL, a blank logo) passes through as it is.
 */
public class Hero {
	public static byte[] decode(String text) {
		return text.getBytes();
	}
}
