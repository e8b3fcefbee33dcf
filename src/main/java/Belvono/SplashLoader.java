/*
 * Builds the application's components behind the splash screen. Settings load first, so the font
 * size, city, zone and alarm flags read afterwards come from storage. The font, record manager,
 * calendar with its data and images, touch zones, scroll bar and sound player are then created.
 * The touch zones are sized to the screen, and the splash is told to finish last.
 */
package Belvono;

final class SplashLoader implements Runnable {
private final TransitionCanvas splash;

SplashLoader(TransitionCanvas splash) {
    super();
    this.splash= splash;
}

public final void run() {
    SettingsStore s= new SettingsStore(splash.host);
    s.loadSettings();
    // create the remaining components
    splash.host.n_font = new FontRenderer(splash.host);
    splash.host.n_font.setSize(ScreenConstants.mode);
    splash.host.storeHandle = new RecordManager();
    splash.host.calendar=new CalendarCanvas(splash.host);
    splash.host.pointerManager=new TouchZones();
    splash.host.calendar.loadData();
		splash.host.calendar.loadImages();
		splash.host.scrbar = new ScrollBar();
    splash.host.playsound=new SoundPlayer(splash.host);
    splash.host.pointerManager.setViewSize(ScreenConstants.screenWidth, ScreenConstants.screenHeight);
    splash.host.pointerManager.setBarHeight(ScreenConstants.barHeight);
    // Each touch range is a third of the content width.
    splash.host.pointerManager.setRange((ScreenConstants.contentWidth/3), (ScreenConstants.contentWidth/3));
    // The azan thread starts only if at least one alarm is enabled when startup runs.
    if(ScreenConstants.alarmEnabled[0]||ScreenConstants.alarmEnabled[1]||ScreenConstants.alarmEnabled[2]){
        splash.host.azanThread = new AzanThread(splash.host);
        splash.host.azanThread.start();
    }
    TransitionCanvas.requestFinish(splash);
}
}
