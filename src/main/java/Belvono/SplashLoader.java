package Belvono;

final class SplashLoader implements Runnable {
private final TransitionCanvas splash;

SplashLoader(TransitionCanvas slideshow) {
    super();
    splash= slideshow;
}

public final void run() {
    SettingsStore s= new SettingsStore(splash.host);
    s.loadSettings();
    // create the remaining components
    splash.host.n_font = new DigitRenderer2(splash.host);
    splash.host.n_font.setSize(Config.mode);
    splash.host.storeHandle = new RecordManager();
    splash.host.calendar=new CalendarCanvas(splash.host);
    splash.host.pointerManager=new TouchZones();
    splash.host.calendar.loadData();
		splash.host.calendar.buildScreens();
		splash.host.scrbar = new ScrollBar();
    splash.host.playsound=new SoundPlayer(splash.host);
    splash.host.pointerManager.setViewSize(Config.screenWidth, Config.screenHeight);
    splash.host.pointerManager.setScrollOffset(Config.barHeight);
    splash.host.pointerManager.setRange((Config.contentWidth/3), (Config.contentWidth/3));
    if(Config.alarmEnabled[0]||Config.alarmEnabled[1]||Config.alarmEnabled[2]){
        splash.host.primetimesound = new AzanThread(splash.host);
        splash.host.primetimesound.start();
    }
    TransitionCanvas.requestFinish(splash);
}
}
