/*
 * Checks the MIDlet lifecycle through Phone: startup showing the main menu, pause and resume of
 * the game loop, exit through destroyApp, the choice of locale, and the menu entry that hands a
 * URL to the phone. Tests that change GameMidlet.initParams or the locale property save them first
 * and restore them at the end.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;

public class StartTest {
    @Test
    public void startLoadsTheGameAndShowsTheMainMenu() {
        Phone.home();
        assertEquals(" 1.0.0", GameMidlet.versionText);
        // These are the main menu's entry ids. 50 is Play, 71 exits and 72 is the URL entry used
        // below.
        assertArrayEquals(new int[] {50, 51, 40, 1, 69, 72, 71}, Codec.menuItems);
        assertEquals("Play", Codec.texts[50]);
        assertEquals(360, Codec.viewWidth);
    }

    @Test
    public void pauseSuspendsTheLoopAndStartResumesIt() {
        Phone.home();
        GameMidlet.instance.pauseApp();
        assertTrue(Game.suspended);
        GameMidlet.instance.startApp();
        assertFalse(Game.suspended);
        Phone.choose(40);
        Phone.waitFor(40);
    }

    @Test
    public void exitEndsTheMidletThroughDestroyApp() {
        Phone.home();
        Phone.choose(71);
        Phone.waitFor(() -> Game.instance == null);
        assertFalse(GameMidlet.running);
    }

    @Test
    public void localeComesFromThePhoneOrFromTheInitParams() {
        long params = GameMidlet.initParams;
        System.setProperty("microedition.locale", "it-IT");
        GameMidlet.initParams = 0x18;
        // The same phone locale gives different indices as initParams changes, so the params steer
        // the choice along with the property.
        assertEquals(2, GameMidlet.selectLocale(5));
        assertEquals(0, GameMidlet.selectLocale(1));
        GameMidlet.initParams = 0x13;
        assertEquals(3, GameMidlet.selectLocale(5));
        GameMidlet.initParams = 0x0b;
        assertEquals(0, GameMidlet.selectLocale(5));
        GameMidlet.initParams = params;
        System.clearProperty("microedition.locale");
    }

    @Test
    public void moreGamesHandsTheUrlToThePhone() {
        Vector<String> log = new Vector<>();
        // The appender collects the emulator's log messages so the test can see when the platform
        // request for the URL is made.
        LoggerAppender appender = event -> log.add(event.getMessage());
        String request = "the device handle the following URL: http://localhost:8080/games";
        long params = GameMidlet.initParams;
        Phone.home();
        Logger.addAppender(appender);
        GameMidlet.initParams = params | 0x20;
        Phone.choose(72);
        // With bit 0x20 set, choosing 72 goes to 21, while with 0x40 set the URL request is
        // logged.
        Phone.waitFor(21);
        Phone.home();
        GameMidlet.initParams = params | 0x40;
        Phone.choose(72);
        Phone.waitFor(() -> log.toString().contains(request));
        Phone.waitFor(0);
        log.clear();
        GameMidlet.initParams = params;
        Phone.choose(72);
        // With neither bit set, the request is logged and the MIDlet's context goes away.
        Phone.waitFor(() -> MIDletBridge.getMIDletContext(GameMidlet.instance) == null && log.toString().contains(request));
        GameMidlet.instance.destroyApp(); // where the phone's VM would end: the next test starts a new game
        Phone.home();
        // The appender is removed so later tests do not keep logging into this test's vector.
        Logger.removeAppender(appender);
    }
}
