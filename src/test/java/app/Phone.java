package app;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import org.microemu.app.Headless;

// Runs the real MIDlet on MicroEmulator's headless phone in this JVM and drives it with keys and
// pointer presses, waiting frame by frame for what the game shows.
class Phone {
    /**
     * The same back key code that Codec.press handles.
     */
    static final int BACK = -6;

    static void start(String width, String height) {
        // A file record store keeps saves across restarts within the run.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--resizableDevice", width, height,
            "--propertiesjad", "src/main/resources/game.jad", "app.GameMidlet"});
        waitFor(0);
    }

    // exits through the menu, forgets what a new VM would not know, and starts again
    static void restart(String width, String height) {
        home();
        choose(71);
        waitFor(() -> Game.instance == null);
        // The JVM keeps Codec's static fields, so they are zeroed here; the new start then loads
        // the saved record.
        Codec.setProgress(new int[Codec.progress().length]);
        start(width, height);
    }

    static void home() {
        if (Game.instance == null) {
            start("360", "640");
        }
        // Sends back until home, waiting after each key until the screen has settled.
        while (!shows(0)) {
            key(BACK);
            waitFor(() -> shows(Codec.currentScreen));
        }
    }

    static int code(int action) {
        return Game.instance.getKeyCode(action);
    }

    static void key(int... keys) {
        for (int key : keys) {
            Game.instance.keyPressed(key);
        }
    }

    static void fire() {
        key(code(Canvas.FIRE));
    }

    static void choose(int item) {
        int index = 0;
        // The item must be on the current menu; DOWN wraps past its end.
        while (Codec.menuItems[index] != item) {
            ++index;
        }
        for (int i = Codec.menuIndex; i != index; i = (i + 1) % Codec.menuItems.length) {
            key(code(Canvas.DOWN));
        }
        fire();
    }

    // presses the grid button at this place of the row: < ^ Play v >
    static void tap(int place) {
        // Presses the centre of that fifth, three quarters down the box, inside the half that
        // press reads.
        Game.instance.pointerPressed(Codec.boxX + Codec.boxWidth * (2 * place + 1) / 10, Codec.boxY + Codec.boxHeight * 3 / 4);
    }

    static boolean shows(int screen) {
        synchronized (Game.class) {
            // counter > 1 means the setup frame is over, and inputLength 0 means every queued
            // press has been handled.
            return Game.instance != null && GameMidlet.counter > 1 && Game.inputLength == 0 && Codec.currentScreen == screen;
        }
    }

    // waits until the screen shows and the frame that showed it is over
    static void waitFor(int screen) {
        waitFor(() -> shows(screen));
        int frame = GameMidlet.counter;
        // Two further frames make sure the frame that switched screens has finished.
        waitFor(() -> shows(screen) && GameMidlet.counter > frame + 1);
    }

    static void waitFor(BooleanSupplier condition) {
        // Gives up after 30 seconds, naming the screen shown.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited in vain on screen " + Codec.currentScreen, System.currentTimeMillis() < end);
            Thread.yield();
        }
    }

    static void reset() {
        home();
        // Item 69 asks for confirmation on screen 42, and FIRE confirms.
        choose(69);
        waitFor(42);
        fire();
        waitFor(0);
    }

    // from a level's intro: plays it, collects items and clears it, up to the next intro
    static void clearLevel(int... items) {
        fire();
        waitFor(9);
        key(items);
        fire();
        waitFor(37);
        fire();
        waitFor(41);
        fire();
    }

    // a new game that clears levels 0-9: level select opens
    static void openGrid() {
        // Skips the ten levels when level select is already open; screen 17 follows the tenth
        // clear.
        if (!Codec.unlocked[1]) {
            reset();
            choose(50);
            for (int level = 0; level < 10; ++level) {
                waitFor(16);
                clearLevel();
            }
            waitFor(17);
        }
        home();
        choose(51);
        waitFor(8);
    }
}
