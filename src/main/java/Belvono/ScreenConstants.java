/*
 * Static settings and screen measures shared by the other classes. Each field is read and changed
 * in place, so every change is seen at once by the threads and screens that use it. The screen
 * size fields stay 0 until something assigns them.
 */
package Belvono;

import javax.microedition.lcdui.Image;

public final class ScreenConstants {
	/**
	 * Passed to FontRenderer.setSize when the font is created at startup.
	 */
	public static byte mode =0;
	public static final byte[][] glyphMapA = {
		{-33,-85},
		{-48,-50,-84,-65,-43,-54,-51},
		{35,38,4,42,-29,-83},
		{0,-27,-25,34,116,115,-82},
		{65,67,70,74,-81},
		{10,59,12,61,63,-80},
		{7,48,52,56,-79},
		{23,26,28,30,-78},
		{93,96,100,104,108,20,-77},
		{78,82,85,89,-76},
	};
	public static final byte[][] glyphMapB = {
		{-33,-85},
		{-51,-54,-52,-43,-65,-48,-50,-84},
		{7,48,52,56,-83},
		{0,-27,-25,34,35,38,4,42,-82},
		{78,82,85,89,-81},
		{65,67,70,74,-80},
		{10,59,12,61,63,-79},
		{30,116,115,-31,-78},
		{20,23,26,-31,28,-29,-77},
		{93,96,100,104,108,-76},

	};

    public static int screenWidth;
    public static int screenHeight;
    public static int topMargin;
    public static byte keypadLayout=0;
    public static int lineGap=25;
    public static int rightEdge;
    public static int barHeight;
    public static int contentWidth;
    /**
     * Picks the resource file /mth.ci/<cityIndex> that holds the daily time rows.
     */
    public static short cityIndex =1;
    public static byte[] cityName={34,2,1,10,0,23};
    /**
     * Chooses between the +4:30 and +3:30 zone offsets that the azan thread uses.
     */
    public static boolean iranTime=true;
    /**
     * One flag for each of the three time pairs in a day's row. If all are off at startup, the
     * azan thread is not started.
     */
    public static boolean[] alarmEnabled={true,true,true};
    public static byte[] noteFlags;
    public static byte volumeLevel=10;
		/**
		 * Page background for the reader, null until it is assigned.
		 */
		public static Image background=null;

	/**
	 * Colour of the scroll bar thumb.
	 */
	public static int lineColor = 1074817;

	static {
		byte[][] hMessage = {
			{-34,-75,-32},
			{-51,-53,-42,-65,-74,-41,-59,-52,-37,-58,-57,-48,-47,-60,-50,-61,-56,-63,-55,-46,-45,-44,-64,-62},
			{-111,-110,-109,-73},
			{-108,-107,-106,-72},
			{-105,-104,-103,-71},
			{-102,-101,-100,-70},
			{-99,-98,-97,-69},
			{-96,-95,-94,-93,-68},
			{-92,-91,-90,-67},
			{-89,-88,-87,-86,-66},
		};
	}
}
