/*
 * Resets a CityListCanvas in one step. It copies the current keys, key count and selection into
 * their saved fields, then sets the flags for a fresh, idle input state. It then restarts the
 * canvas's refresh task every second, applies the input and repaints.
 */
package Belvono;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
     private final CityListCanvas view;

     public final void run() {
          CityListCanvas.setSavedKeys(view, CityListCanvas.getCurrentKeys(view));
          CityListCanvas.setSavedKeyCount(view, CityListCanvas.getKeyCount(view));
          CityListCanvas.setSavedSelection(view, CityListCanvas.getSelectedKey(view));
          CityListCanvas.setHasNewKey(view, true);
          CityListCanvas.setInputDirty(view, true);
          CityListCanvas.setSelectionMoved(view, false);
          CityListCanvas.setKeyJustAdded(view, false);
          CityListCanvas.setPressedKey(view, -1);
          CityListCanvas.setBlinkOn(view, false);
          CityListCanvas.setIdle(view, true);
          // The task is fetched again after restartRefreshTask, so the newly made task is
          // scheduled.
          CityListCanvas.restartRefreshTask(view);
          CityListCanvas.getTimer(view).schedule(CityListCanvas.getRefreshTask(view), 1000, 1000);
          view.applyInput();
          view.repaint();
     }

     public RefreshTask(CityListCanvas view) {
          this.view = view;
     }
}
