import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts MicroEmulator in this JVM, without a display, once, and in it the game's MIDlet, loaded as
 * the emulator loads it (its own class loader, so its statics are its own). It records what the
 * MIDlet makes current until the game canvas shows. The tests' own canvases are driven by tick().
 */
final class Emulator implements EmulatorContext {
    static MIDlet midlet;
    static Object midletCanvas;
    static final List<String> shown = new ArrayList<String>();
    static long millisToCanvas;
    private final DisplayComponent displayComponent = new NoUiDisplayComponent();
    private final InputMethod inputMethod = new J2SEInputMethod();
    private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
    private final FontManager fontManager = new J2SEFontManager();

    public DisplayComponent getDisplayComponent() { return displayComponent; }
    public InputMethod getDeviceInputMethod() { return inputMethod; }
    public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
    public FontManager getDeviceFontManager() { return fontManager; }
    public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
    public boolean platformRequest(String url) { return false; }

    static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        Common common = new Common(new Emulator());
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "GameAppBase"));
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        long start = System.currentTimeMillis();
        common.initMIDlet(true);
        for (int i = 0; i < 400 && midletCanvas == null; i++) {
            midlet = MIDletBridge.getCurrentMIDlet();
            Displayable current = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
            String name = current == null ? null : current.getClass().getSimpleName();
            if (name != null && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(name))) {
                shown.add(name);
            }
            if (current != null && current == midlet.getClass().getField("gameCanvas").get(midlet)) {
                midletCanvas = current;
            }
            Thread.sleep(25);
        }
        millisToCanvas = System.currentTimeMillis() - start;
    }

    /** Presses and releases a key on the started MIDlet's own canvas, whose loop then handles it. */
    static void pressOnMidlet(int key) throws Exception {
        Method pressed = midletCanvas.getClass().getDeclaredMethod("keyPressed", int.class);
        Method released = midletCanvas.getClass().getDeclaredMethod("keyReleased", int.class);
        pressed.setAccessible(true);
        released.setAccessible(true);
        pressed.invoke(midletCanvas, key);
        Thread.sleep(150);
        released.invoke(midletCanvas, key);
        Thread.sleep(150);
    }

    /**
     * A new game canvas, on the logo screen, with the party counters at zero as at a MIDlet start;
     * it has no MIDlet to destroy.
     */
    static GameCanvas canvas() throws Exception {
        start();
        GameState.partySize = 0;
        GameState.memberCount = 0;
        return new GameCanvas(null);
    }

    /**
     * Makes a game canvas from the game's classes loaded anew, whose resource streams give at most
     * 16 bytes a read, as a stream may; returns that canvas's GameState.strings.
     */
    static String[][] stringsReadInShortReads() throws Exception {
        start();
        ClassLoader loader = new ClassLoader(Emulator.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    if (c == null && name.indexOf('.') < 0) {
                        try {
                            byte[] bytes = Files.readAllBytes(Paths.get(getParent().getResource(name + ".class").toURI()));
                            c = defineClass(name, bytes, 0, bytes.length);
                        } catch (Exception e) {
                            throw new ClassNotFoundException(name, e);
                        }
                    }
                    return c != null ? c : super.loadClass(name, resolve);
                }
            }

            public InputStream getResourceAsStream(String name) {
                InputStream in = super.getResourceAsStream(name);
                return in == null ? null : new FilterInputStream(in) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 16));
                    }
                };
            }
        };
        Constructor<?> make = loader.loadClass("GameCanvas").getDeclaredConstructor(loader.loadClass("GameAppBase"));
        make.setAccessible(true);
        make.newInstance((Object) null);
        return (String[][]) loader.loadClass("GameState").getField("strings").get(null);
    }

    static void ticks(GameCanvas canvas, int n) {
        for (int i = 0; i < n; i++) {
            canvas.tick();
        }
    }

    /** Presses and releases a key, one tick each, as the loop would. */
    static void press(GameCanvas canvas, int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            canvas.tick();
            canvas.keyReleased(key);
            canvas.tick();
        }
    }

    /** From the logo through the loading bar and the sound question (music off) to the main menu. */
    static GameCanvas mainMenu() throws Exception {
        GameCanvas canvas = canvas();
        ticks(canvas, 60);
        press(canvas, -4, -5);
        ticks(canvas, 4);
        press(canvas, -5);
        return canvas;
    }

    /** A new game from the main menu, through the loading bar, into the world. */
    static GameCanvas world() throws Exception {
        GameCanvas canvas = mainMenu();
        press(canvas, -5);
        ticks(canvas, 6);
        return canvas;
    }

    /** Holds a key for n ticks, then releases it. */
    static void hold(GameCanvas canvas, int key, int n) {
        canvas.keyPressed(key);
        ticks(canvas, n);
        canvas.keyReleased(key);
        canvas.tick();
    }
}
