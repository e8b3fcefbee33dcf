/*
 * MIDlet entry point that holds the shared components every screen reaches through it. startApp
 * gets the display, starts the garbage collection thread, creates the resource helper and shows
 * the splash canvas. The other public fields stay null until SplashLoader fills them, so screens
 * must not use them before then. exit saves the settings before the MIDlet is destroyed.
 */
package Belvono;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Nafahat extends MIDlet {
	private Nafahat app;
    public ResourceHelper resources;
    public ScrollBar scrbar;
    public TransitionCanvas splash;
    Display display;
    public FontRenderer n_font;
    public CalendarCanvas calendar;
    public SoundPlayer playsound;
    public TouchZones pointerManager;
    boolean running;
    public RecordManager storeHandle;
    public AzanThread azanThread;
    public int FontSize = 1;
    public final byte LNUM = 3;
    /**
     * LNUM rows of 14 bytes, each two zeros followed by twelve values of 29 or 30.
     */
    public byte[][] LYEARS = new byte[][]{
	                                      {0, 0, 29, 30, 29, 29, 29, 30, 30, 29, 30, 30, 30, 29},
                                          {0, 0, 30, 29, 30, 29, 29, 29, 30, 30, 29, 30, 30, 29},
                                          {0, 0, 30, 30, 29, 29, 29, 29, 30, 29, 30, 29, 30, 29}
                                         };
    
    
    /**
     * Ignores the unconditional flag and always calls notifyDestroyed.
     */
    protected void destroyApp(boolean arg0){
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
	display = Display.getDisplay(this);
        app =this;
        running=true;
        new GcThread().start();
        resources = new ResourceHelper(app);
        String[] pics={"mth.sp"}; //get splash images
        int[] mode = {TransitionCanvas.MODE_NONE};
        int[] begY = {3947580};
        splash = new TransitionCanvas(this,pics,10,60, mode);
        splash.setFrameColors(begY);
        display.setCurrent(splash);
    }

    public void exit(){
        // Settings are written before destroyApp, because nothing runs after notifyDestroyed.
        SettingsStore s= new SettingsStore(app);
        s.saveSettings();
        destroyApp(true);
    }
}
