/*
 * Timer task that advances the selected row's scroll offset and repaints its owner, skipping ticks
 * while the owner's loaded flag is false.
 */
package Belvono;

import java.util.TimerTask;

public final class PageListScrollTask extends TimerTask 
    {
    byte[] data;
    short offset;
    short visibleLength;
    private final PagedListCanvas owner;

    public final void run() 
        {
        if (!this.owner.loaded) return;
        this.owner.scrollPending = true;
        this.offset++;
        // Offsets reach length - 1 before wrapping, so a 4-byte entry gives 1, 2, 3, 0.
        if (this.offset >= this.data.length) 
					this.offset = 0;

        this.visibleLength = this.owner.fitLength(this.data, this.offset, 
				this.data.length, this.owner.itemWidth);
        this.owner.repaint();
        }

    public PageListScrollTask(PagedListCanvas owner) 
        {
        this.owner = owner;
        this.offset = 0;
        this.visibleLength = 1;
        this.data = null;
        }
    }
