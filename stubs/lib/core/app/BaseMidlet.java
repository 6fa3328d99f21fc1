// Stand-in for the maker's lib.core framework, which cannot be had: the base MIDlet, on top of MIDP.
package lib.core.app;

import javax.microedition.midlet.MIDlet;

public abstract class BaseMidlet extends MIDlet {
    public static BaseMidlet instance;

    protected BaseMidlet() {
        instance = this;
    }

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp();

    /**
     * Ignores unconditional; MIDP lets a MIDlet refuse destruction when it is false.
     */
    protected final void destroyApp(boolean unconditional) {
        destroyApp();
    }

    public static String readAppProperty(String name) {
        return instance.getAppProperty(name);
    }

    public static void openUrl(String url) throws Exception {
        instance.platformRequest(url);
    }

    public void exit() {
        notifyDestroyed();
    }
}
