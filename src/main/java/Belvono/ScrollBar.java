/*
 * Vertical scroll indicator for a list of total items, visible of them at a time, each step pixels
 * high, drawn on a track trackHeight pixels tall. position is the negative pixel offset of the
 * content, 0 at the top and minPos=-range*step at the bottom. Scrolling moves position and
 * updateThumb derives the thumb offset from it. setItems must follow setTrack, because
 * computeThumb reads trackHeight.
 */
package Belvono;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar {
					private boolean dirty=true;
					private int x=0;
    private int y=20;
    private int scale = 1;
    private int width = 4;
					private int color=ScreenConstants.lineColor;
	private int trackHeight = 100;
					private int thumbOffset;
    private int minPos;
	private int position = 0;
					private int thumbLength;
    private int range;
	private int total = 20;
	private int step = 20;
    private int scaledVisible;
	private int visible = 10;
				private int scaledTotal;
    private int pageStep = 0;
    private boolean pressed=false;
				private int trackTop=0;
				
        /**
         * Example: total 15, visible 10, step 20, track 200 gives range 5 and scale 1. max is 100,
         * and mod 2 is raised to 3, so modVal is 67. The thumb is 200-67=133 long and pageStep is
         * (200-133)/5=13. If range is 0 or less, nothing is changed and paint draws no thumb.
         */
        private void computeThumb(){
        range=total-visible;
        int modVal=0;
						if (range>0){
                minPos=-range*step;
                 scaledTotal=total*step;
                scaledVisible=visible*step;
                scale=divRound(scaledTotal,trackHeight);
                scale=(scale<1?1:scale);
                int max=scaledTotal-trackHeight*scale;
                max=divRound(max,scale);
                if (max!=0){
                   int mod=Math.abs(scaledVisible/max);
                if (mod<3)mod=3;
                    modVal=max-max/mod;		
						modVal=modVal/scale;
                }
                thumbLength = (divRound(scaledVisible,scale)-modVal);
                thumbLength=(thumbLength<1?1:thumbLength);
                if (scale<=2){
                    pageStep=(trackHeight-thumbLength)/range;
            }else{
                int denominator = scale<<1;
                int numerator=trackHeight*scale-scaledTotal;
                numerator = divRound(numerator,denominator);
                if (numerator!=0){
                    pageStep=divRound(range,numerator);
                    pageStep *= step;
                }else pageStep=0;
						}
						}
    dirty=false;
				}
	/**
	 * The thumb is computed lazily only while dirty, which is cleared after the first computation.
	 */
	public final void paint(Graphics g){
        if (dirty)computeThumb();
						if (range>0){
														g.setColor(color);
														g.fillRect(x,thumbOffset+y,width,thumbLength);
														}
        }
 public final void release(){
				pressed=false;
}
public final void setOrigin(int x,int y) {
                this.x=x;
								this.y=y;
        }
/**
 * The width stays 4 whatever barWidth is passed.
 */
public final boolean setTrack(int barWidth,int height){
												width=4;
												trackHeight=height;
				updateThumb();
        return true;
		}

public final boolean setItems(int total,int visible,int step){
						this.total=total;
						this.visible=visible;
						this.step=step;
						computeThumb();
						updateThumb();
        return true;
}
		
        /**
         * At the top it reports false. Otherwise it moves one step, snapping to 0 with the thumb
         * at the top when one more step would reach or pass 0.
         */
        public final boolean scrollUp(){
            if (position==0) 
            return false;
        if (position+step<0){
            position+=step;
            updateThumb();
        }else{
            position=0; thumbOffset=0;
        }
        return true;
    }
    
    /**
     * Mirrors scrollUp, snapping to minPos with the thumb at the bottom of the track.
     */
    public final boolean scrollDown(){
        if (position==minPos)
            return false;
        if (position-step>minPos){
            position-=step;
            updateThumb();
        }else{
            position =minPos;thumbOffset=trackHeight-thumbLength;
        }
        return true;
    }
    
        /**
         * Takes a line index, clamps it to range and rejects negatives: with step 20, index 3
         * gives position -60.
         */
        public final boolean scrollTo(int iy){
               
        if (iy>range){
            iy=range;
            }
        if(iy<0)
            return false;
        position =-(iy*step);
        updateThumb();
        return true;
    }
        /**
         * With scale 2 or less the offset is pageStep times the line index, so position -40 with
         * pageStep 13 gives 26. The thumb is pinned to the track end when it would overflow or the
         * list is at the bottom.
         */
        private void updateThumb(){
					if (scale<=2){
						int pindex=position/step;
						thumbOffset=-(pageStep*pindex);
				}else{
					thumbOffset=divRound(-position,scale);
					if (pageStep!=0) thumbOffset-=position/pageStep;
				}
				if ((thumbOffset+thumbLength)>trackHeight||position==minPos){  
						thumbOffset=(trackHeight-thumbLength);
				}
        }
/**
 * Divides, rounding up in magnitude only when a positive remainder is more than half of b. 7/4
 * gives 2, 5/4 gives 1, and -7/4 stays -1.
 */
private static int divRound(int a, int b) {
    int x=a/b;
    a %=b;
    if (a>Math.abs(b)/2){
	x=(b>0)?x+1:x-1;
    }
    return x;
}

}
