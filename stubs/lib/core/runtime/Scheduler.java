// Stand-in for the maker's lib.core framework, which cannot be had: shows the canvas on the Display
// of the running MIDlet and runs the frame loop there.
package lib.core.runtime;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import lib.core.app.BaseMidlet;

public class Scheduler {
    private static Scheduler instance;
    private Display display;

    public static Scheduler getInstance() {
        if (instance == null) {
            instance = new Scheduler();
        }
        return instance;
    }

    public void setCanvas(Canvas canvas) {
        display = Display.getDisplay(BaseMidlet.instance);
        display.setCurrent(canvas);
    }

    public void callSerially(Runnable runnable) {
        display.callSerially(runnable);
    }
}
