package Belvono;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
     private final MainCanvas view;

     public final void run() {
          MainCanvas.setSavedKeys(view, MainCanvas.getCurrentKeys(view));
          MainCanvas.setSavedKeyCount(view, MainCanvas.getKeyCount(view));
          MainCanvas.setSavedSelection(view, MainCanvas.getSelectedKey(view));
          MainCanvas.setHasNewKey(view, true);
          MainCanvas.setInputDirty(view, true);
          MainCanvas.setSelectionMoved(view, false);
          MainCanvas.setKeyJustAdded(view, false);
          MainCanvas.setPressedKey(view, -1);
          MainCanvas.setBlinkOn(view, false);
          MainCanvas.setIdle(view, true);
          MainCanvas.restartRefreshTask(view);
          MainCanvas.getTimer(view).schedule(MainCanvas.getRefreshTask(view), 1000, 1000);
          view.applyInput();
          view.repaint();
     }

     public RefreshTask(MainCanvas view) {
          this.view = view;
     }
}
