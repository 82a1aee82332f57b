package abcd;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.ClassPreprocessor;
import org.microemu.app.classloader.InstrumentationConfig;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The shared test base: the phone host as MicroEmulator sets it up (its class rewriting, a headless device), and the
 * state the splash leaves behind the protection (licenseLevel raised; the hash checks answered false by a static mock
 * that holds for the test's thread only). Nothing in the main code passes these checks.
 */
public abstract class GameTestBase {
    /** Rewrites the project's classes as MicroEmulator's MIDlet class loader does; it reads no state of the base,
     *  since AWT threads load classes while the base is still being initialised. */
    static final class HostRewriting implements ClassFileTransformer {
        static final List<String> PACKAGES = Arrays.asList("abcd", "tools", "ui", "logo", "intro", "menu", "game",
                "elements", "dialog", "rms", "Control");

        public byte[] transform(ClassLoader loader, String name, Class<?> cls, ProtectionDomain pd, byte[] bytes) {
            int slash = name == null ? -1 : name.indexOf('/');
            // Test classes and the base itself are left as they are, so Mockito and reflection see
            // plain bytes.
            if (slash < 0 || !PACKAGES.contains(name.substring(0, slash)) || name.endsWith("Test")
                    || name.contains("TestBase")) {
                // Returning null leaves the class bytes unchanged.
                return null;
            }
            return ClassPreprocessor.instrument(new ByteArrayInputStream(bytes), new InstrumentationConfig());
        }
    }

    static {
        // Done in the static initialiser so rewriting is in place before any test touches project
        // classes.
        Instrumentation inst = ByteBuddyAgent.install();
        // true allows classes that are already loaded to be retransformed.
        inst.addTransformer(new HostRewriting(), true);
        // the verifier may have loaded some project classes (those the base names) before this ran
        for (Class<?> c : inst.getAllLoadedClasses()) {
            String name = c.getName();
            int dot = name.indexOf('.');
            // getName uses dots, while transform receives names with slashes, hence the two
            // different splits.
            if (dot > 0 && HostRewriting.PACKAGES.contains(name.substring(0, dot)) && !name.contains("Test")) {
                try {
                    inst.retransformClasses(c);
                } catch (Exception e) {
                    throw new ExceptionInInitializerError(e);
                }
            }
        }
        // MicroEmulator finds resources through this loader.
        MIDletResourceLoader.classLoader = GameTestBase.class.getClassLoader();
        try {
            Headless headless = new Headless();
            // The emulator field is private and is read by reflection.
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            Common emulator = (Common) f.get(headless);
            // Asks for the in-memory record store, so save slots do not outlive the run.
            List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory"));
            emulator.initParams(params, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            // images are found through the current MIDlet: one exists before tools.GameScreen loads its own, as in startApp
            new GameMIDlet();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected MockedStatic<tools.GameScreen> gates;
    protected GameMIDlet midlet;
    protected GameCanvas canvas;

    @BeforeEach
    void behindTheCheck() throws Exception {
        Field level = tools.GameScreen.class.getDeclaredField("licenseLevel");
        level.setAccessible(true);
        // The field is set before the static mock is created.
        level.setInt(null, 1);
        // CALLS_REAL_METHODS keeps every other static method real; only the three hash checks are
        // stubbed.
        gates = Mockito.mockStatic(tools.GameScreen.class, Mockito.CALLS_REAL_METHODS);
        gates.when(tools.GameScreen::verifyHash0).thenReturn(false);
        gates.when(tools.GameScreen::verifyHash1).thenReturn(false);
        gates.when(tools.GameScreen::verifyHash2).thenReturn(false);
    }

    @AfterEach
    void closeGates() {
        // A static mock holds for its thread until closed; leaving it open would make the next
        // test's mockStatic on this class fail.
        gates.close();
    }

    /** The hand-over point of the splash: GameMIDlet.init() builds the canvas (never shown, so its loop idles). */
    protected GameCanvas start() throws Exception {
        midlet = new GameMIDlet();
        midlet.init();
        Field f = GameMIDlet.class.getDeclaredField("canvas");
        f.setAccessible(true);
        // canvas is private in GameMIDlet.
        canvas = (GameCanvas) f.get(midlet);
        return canvas;
    }

    protected void key(int code) {
        canvas.handleKey(code);
    }

    protected void keyUp(int code) {
        canvas.keyReleased(code);
    }

    /** Runs n frames of the game loop's update on the test thread. */
    protected void frames(int n) {
        for (int i = 0; i < n; i++) {
            // currentScreen is read again each frame, so a screen switch in the middle of the loop
            // is followed.
            GameCanvas.currentScreen.update();
        }
    }

    /** n frames, each painted. */
    protected void play(int n) {
        for (int i = 0; i < n; i++) {
            // Paint comes before update, as in one pass of the loop.
            paint();
            frames(1);
        }
    }

    /** Holds a key for at most n frames or until the loading view shows (an exit was entered). */
    protected void walk(int key, int n) {
        key(key);
        // Stops early once state leaves 0; the key is always released afterwards.
        for (int i = 0; i < n && game.GameScreen.state == 0; i++) {
            frames(1);
        }
        keyUp(key);
    }

    /** Reads a private field of a screen or panel. */
    protected static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Paints the current screen into a 240x320 offscreen image. */
    protected Image paint() {
        // A new image each call, always 240x320 whatever Screen holds.
        Image img = Image.createImage(240, 320);
        GameCanvas.currentScreen.paint(img.getGraphics());
        return img;
    }

    /** Runs the loading screen until the screen asked for by switchScreen is current; returns it. */
    protected ui.Screen switchTo(int code) {
        canvas.switchScreen(code);
        return finishLoading();
    }

    /** Title menu → new game → leave the story and skip the lessons: play on map 0 at entry 3. */
    protected game.GameScreen newGame() throws Exception {
        start();
        switchTo(3);
        frames(5);
        key(-5);
        finishLoading();
        key(-7);
        key(-7);
        game.GameScreen screen = (game.GameScreen) finishLoading();
        loadStage();
        return screen;
    }

    /** Runs a map load (the engine's loading view, painted) until play goes on. */
    protected void loadStage() {
        // At most 100 frames; the assertion fails if the map has still not loaded.
        for (int i = 0; i < 100 && game.GameScreen.state == 1; i++) {
            paint();
            frames(1);
        }
        org.junit.jupiter.api.Assertions.assertEquals(0, game.GameScreen.state);
    }

    /** What an exit of the current map sets before the stage loads (MessagePanel.useExit), then the load. */
    protected void enter(int map, int entry) {
        // previousMapId must be taken before mapId is overwritten.
        GameState.previousMapId = GameState.mapId;
        GameState.mapId = map;
        GameState.entryPoint = entry;
        ((game.GameScreen) GameCanvas.currentScreen).startStage(0);
        loadStage();
    }

    protected ui.Screen finishLoading() {
        // Ends once the loading screen is replaced or after 500 frames; the loading screen itself
        // may be returned.
        for (int i = 0; i < 500 && GameCanvas.currentScreen == canvas.defaultScreen; i++) {
            paint();
            frames(1);
        }
        return GameCanvas.currentScreen;
    }
}
