/*
 * Animation tick for the splash screen. While the host is running it lowers arcOffset by 6 and
 * wraps it to 360 once it reaches 0 or less; otherwise it asks the splash to finish. It repaints
 * on every tick.
 */
package Belvono;

import java.util.TimerTask;

final class SpinTask extends TimerTask {
private final TransitionCanvas splash;

public final void run() {
        if(splash.host.running){
            if(splash.arcOffset<=0){
								splash.arcOffset=360;
						}else{
								splash.arcOffset-=6;
						}
				}else{
            TransitionCanvas.requestFinish(splash);
        }
				splash.repaint();
}

public SpinTask(TransitionCanvas splashScreenView) {
super();
splash= splashScreenView;
}
}
