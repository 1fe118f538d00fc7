package org.lordatec.gstrings.gadget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Message;
import android.view.SurfaceHolder;

import org.lordatec.gstrings.GStrings;
import org.lordatec.gstrings.Globals;
import org.lordatec.gstrings.R;

public class GadgetThread extends Thread
	{
	/**
	 * Converts dp to px, rounded to the nearest pixel; for example a scaling factor of 1.5 gives
	 * 15 px.
	 */
	final private static int GADGET_PADDING_SIDE = (int)(10 * Globals.LCD_DIP_SCALING_FACTOR + 0.5f);
	static private int GADGET_PADDING_TOP;
	static private int GADGET_PADDING_BOTTOM;

	static final private int SEMITONES_ON_SCALE = 5;
	static final private int SEMITONES_ON_HALF_SCALE = SEMITONES_ON_SCALE / 2;
	static final private int PITCH_CENTS_PER_INTERVAL = 1;
	static final private int MARKERS_BETWEEN_SEMITONES = 10;
	static final private int NEEDLE_INTERVALS_BETWEEN_MARKERS = 10;
	/**
	 * 2 * 10 * 10 = 200 cents shown on each side of the center.
	 */
	static final private int HALF_STEPS = SEMITONES_ON_HALF_SCALE * MARKERS_BETWEEN_SEMITONES 
			* NEEDLE_INTERVALS_BETWEEN_MARKERS;
	static final private int DMAX = 200;
	/** Cents on each side of the center for the scale range preference, at most HALF_STEPS. */
	static private int halfSteps = HALF_STEPS;
	static private int labelsEachSide = SEMITONES_ON_HALF_SCALE;
	/** While set, run() draws nothing: the surface has a new size and its bitmaps are not rebuilt yet. */
	public static boolean resizePending = false;
	private int surfaceWidth, surfaceHeight;

	static final private int MIN_SPEED = 0;
	static final private int MAX_PARABOLIC_SPEED_COMPONENT = 9;

	// 0: no stretching  /  higher value: more strongly stretched
	static final private int MAX_SPEED_STRETCH_COMPONENT = 11;

	static private int lastSpeed = MIN_SPEED;
	static private short[] speedTable = null;

	static private int gadgetWidth = 0;
	static private int gadgetHeight = 0;

	static private int centDistanceMeasured;
	static private int centDistanceNeedle;
	static private int centDistanceTarget;

	// Thread Drawing Resources.
	private SurfaceHolder refHolder;
	/// tells whether the surface has a valid holder aka is visible
	public boolean surfaceAvailable = false;
	/** Indicates which Tone is currently displayed. This is to have only ONE re-draw of vanishing and arriving labels. */
	public static int displayedToneIdx;

	static private Bitmap mAnchorBmp;
	static private Bitmap mAnchorBmpApricotOn;
	static private Bitmap mAnchorBmpOn;
	static private Bitmap mAnchorBmpRed;
	static private Bitmap mAnchorBmpRedOn;
	static private Bitmap mBmpSeparatorOrig;
	private Bitmap mBmpSeparatorScaled;
	static private int mMicX;
	static private int mMicY;

	// Various Skinnable Parameters
	private Bitmap SKIN_ANCHOR;
	private Bitmap SKIN_ANCHOR_ON;
	static private int SKIN_ANCHOR_HALFHEIGHT;
	static private int SKIN_ANCHOR_HALFWIDTH;
	static private int SKIN_BG_COLOR;
	static private int SKIN_PAINT_COLOR;
	static private int SKIN_SHADOW_COLOR;
	static private int SKIN_INTENSITY_OFF_COLOR;

	static private Paint mArmPaint;
	static private Paint mMicScaleOnPaint;
	static private Paint mMicScaleOffPaint;
	static private Paint mResultTextPaint;
	static private Paint mResultTextPaintOn;
	static private Paint mArcPaint;
	static private Paint mArcTextPaint;
	private Paint whichTextPaint;

	// Bitmap drawing resources
	Canvas bmpBackgroundCanvas;
	Bitmap bmpBackground;
	Canvas bmpIntensityCanvas;
	Bitmap bmpIntensity;
	Canvas bmpArcCanvas;
	Bitmap bmpArc;
	Canvas bmpLabelsAndArcCanvas;
	Bitmap bmpLabelsAndArc;

	static private float mAnchorX;
	static private float mAnchorY;
	private float mR;
	static float rS;
	private float maxA;

	private final static float mMarkSmall = (int)(6 * Globals.LCD_DIP_SCALING_FACTOR + 0.5f);
	private final static float mMarkLarge = (int)(11 * Globals.LCD_DIP_SCALING_FACTOR + 0.5f);
	private final static float mMarkSmallOffs = (int)(1 * Globals.LCD_DIP_SCALING_FACTOR + 0.5f);

	private final static int ARC_LABEL_TEXT_SIZE = (int)(12 * Globals.LCD_DIP_SCALING_FACTOR + 0.5f);
	private final static int ARC_LABEL_PADDING = (int)(5 * Globals.LCD_DIP_SCALING_FACTOR + 0.5f);
	static private int RESULT_TEXT_SIZE = (int)(20 * Globals.LCD_DIP_SCALING_FACTOR + 0.5f);
	static private float RESULT_TEXT_DISTANCE_RATIO = 0.7f; // relative to rS

	static private int BMP_MIC_OFFSET_FORM_RESULT_TEXT = (int)(5 * Globals.LCD_DIP_SCALING_FACTOR + 0.5f);
	static private int BMP_MIC_SCALE_SIZE = 12;
	static private int BMP_MIC_SCALE_THRESHOLD = BMP_MIC_SCALE_SIZE / 3;
	static private int BMP_MIC_BARS_HEIGHT = (int)(10 * Globals.LCD_DIP_SCALING_FACTOR + 0.5f);
	static private int[] MIC_INTENSITY_BARS_X_LEFT = new int[BMP_MIC_SCALE_SIZE];
	static private int[] MIC_INTENSITY_BARS_X_RIGHT = new int[BMP_MIC_SCALE_SIZE];

	/**
	 * Two spare entries beyond the 200 scale steps allow the needle index clamped to HALF_STEPS +
	 * 1.
	 */
	static private float[] sinScaleArc = new float[HALF_STEPS + 2];
	static private float[] cosScaleArc = new float[HALF_STEPS + 2];

	int needleX;
	int needleY;
	int textY;

	public static boolean paused = false;

	Message msg;
	/** This object MUST BE USED for every read/write access to any global state. */
	public Integer mState = new Integer(0);
	boolean drawingInitialized = false;

	/** This is used like a wait/notify flag. We use wait and notify directly. */
	public final Object lock = new Object();
	/** ONLY use this object with sleep() via synchronized() here or externally
	 * when changing the state.
	 */
	public final Object waitForStateChangeLock = new Object();
	/** while false, thread can freely run/draw/read values.
	 * when flag set, thread needs to wait.
	 */
	public boolean waitForStateChange = false;

	public GadgetThread(SurfaceHolder surfaceHolder)
		{
		refHolder = surfaceHolder;
		}

	public static void initStaticMembers()
		{
		// Load the anchor and separator bitmaps.
		Resources res = Globals.refGStrings.getResources();
		mAnchorBmp = BitmapFactory.decodeResource(res, R.drawable.anchor);
		mAnchorBmpOn = BitmapFactory.decodeResource(res, R.drawable.anchor_on);
		mAnchorBmpRed = BitmapFactory.decodeResource(res, R.drawable.anchor_red);
		mAnchorBmpRedOn = BitmapFactory.decodeResource(res, R.drawable.anchor_on_red);
		mAnchorBmpApricotOn = BitmapFactory.decodeResource(res, R.drawable.anchor_on_apricot);
		mBmpSeparatorOrig = BitmapFactory.decodeResource(res, R.drawable.divider_horizontal_dark);

		// Fixed part of the result text "ddd.d Hz". Positions 0 to 4 are rewritten every frame by
		// computeNeedleDraw.
		measuredChars[7] = 'z';
		measuredChars[6] = 'H';
		measuredChars[5] = ' ';
		measuredChars[3] = '.';

		// init paints
		mArmPaint = new Paint();
		mArmPaint.setStrokeWidth(3);
		mArmPaint.setAntiAlias(true);

		mMicScaleOnPaint = new Paint();
		mMicScaleOnPaint.setStrokeWidth(1);
		mMicScaleOnPaint.setAntiAlias(false);

		mMicScaleOffPaint = new Paint();
		mMicScaleOffPaint.setStrokeWidth(1);
		mMicScaleOffPaint.setAntiAlias(false);

		mArcPaint = new Paint();
		mArcPaint.setStrokeWidth(3);
		mArcPaint.setAntiAlias(true);

		mArcTextPaint = new Paint();
		mArcTextPaint.setAntiAlias(true);
		mArcTextPaint.setTextSize(ARC_LABEL_TEXT_SIZE);
		mArcTextPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		mArcTextPaint.setTextAlign(Paint.Align.CENTER);

		mResultTextPaint = new Paint();
		mResultTextPaint.setAntiAlias(true);
		mResultTextPaint.setTextSize(RESULT_TEXT_SIZE);
		mResultTextPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		mResultTextPaint.setTextAlign(Paint.Align.LEFT);

		mResultTextPaintOn = new Paint();
		mResultTextPaintOn.setStrokeWidth(3);
		mResultTextPaintOn.setAntiAlias(true);
		mResultTextPaintOn.setTextSize(RESULT_TEXT_SIZE);
		mResultTextPaintOn.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		mResultTextPaintOn.setTextAlign(Paint.Align.LEFT);
		}

	public void setSurfaceHolder(SurfaceHolder surfaceHolder)
		{
		refHolder = surfaceHolder;
		}

	public void onMeasureChange(int width, int height)
		{
		gadgetWidth = width;
		gadgetHeight = height;
		// 5% of the height on each side; for example a height of 300 gives 15 px.
		GADGET_PADDING_TOP = (int)(0.05 * gadgetHeight);
		GADGET_PADDING_BOTTOM = (int)(0.05 * gadgetHeight);

		mAnchorX = gadgetWidth / 2;
		// SKIN_ANCHOR comes from setSkin, so setSkin must run before the first measure.
		mAnchorY = gadgetHeight - SKIN_ANCHOR.getHeight() / 2 - GADGET_PADDING_BOTTOM;

		// The sample text has the same eight-character layout as measuredChars, and its width also
		// sizes bmpIntensity.
		halfResultTextWidth = (int)(mResultTextPaint.measureText("123.4 Hz") / 2 );

		setupTrigonometry();

		textY = (int)(mAnchorY - RESULT_TEXT_DISTANCE_RATIO * rS);

		mMicY = (int) (mAnchorY - RESULT_TEXT_DISTANCE_RATIO * rS + BMP_MIC_OFFSET_FORM_RESULT_TEXT);
		mMicX = (int) (mAnchorX - halfResultTextWidth);

		bmpBackground = Bitmap.createBitmap(gadgetWidth, gadgetHeight, Bitmap.Config.RGB_565);
		// The width is odd, so the center line at w_half has the same room on both sides.
		bmpIntensity = Bitmap.createBitmap(halfResultTextWidth * 2 + 1, BMP_MIC_BARS_HEIGHT, Bitmap.Config.RGB_565);
		bmpArc = Bitmap.createBitmap(gadgetWidth, gadgetHeight, Bitmap.Config.RGB_565);
		bmpLabelsAndArc = Bitmap.createBitmap(gadgetWidth, gadgetHeight, Bitmap.Config.RGB_565);

		mBmpSeparatorScaled = Bitmap.createScaledBitmap(mBmpSeparatorOrig, gadgetWidth, 1, true);

		bmpBackgroundCanvas = new Canvas();
		bmpBackgroundCanvas.setBitmap(bmpBackground);
		bmpIntensityCanvas = new Canvas();
		bmpIntensityCanvas.setBitmap(bmpIntensity);
		bmpArcCanvas = new Canvas();
		bmpArcCanvas.setBitmap(bmpArc);
		bmpLabelsAndArcCanvas = new Canvas();
		bmpLabelsAndArcCanvas.setBitmap(bmpLabelsAndArc);

		// Order matters: bmpArc is drawn over a copy of bmpBackground, and bmpLabelsAndArc is
		// drawn over a copy of bmpArc.
		drawBmpBackground();
		drawBmpIntensity();
		drawBmpArc();
		drawBmpLabelsAndArc();

		drawingInitialized  = true;
		}

	/** Substracted/added to leftDirty/rightDirty so the invalidation area catches the whole anchor. */
	private static final int ANCHOR_DIRTY_SIDE_BORDER = 3;
	/** Substracted from topDirty. */
	private static final int ANCHOR_DIRTY_TOP_BORDER = 2;

	@Override
	public void run()
		{
		Rect rUnion = new Rect();
		while (mState != Globals.GT_QUITTING)										// run() until the exit state is set
			{
			// When changing a state, a thread has to wait until setState() is free to change the state
			synchronized (waitForStateChangeLock)
				{
				if (waitForStateChange) // if state change requested...
					{
					try
						{
						sleep(Globals.GADGET_UPDATE_NEEDLE_MS); // yield to give other threads a chance
						}
					catch (InterruptedException e)
						{
						}
					continue;
					}
				}
			synchronized (mState)
				{
				Canvas canvas;

				// Select action
				switch (mState)
					{
					// States: 0 idles once the needle reaches its target, 1 draws every frame, 2
					// ends run(), 3 waits for a notify. Case 0 falls through into case 1 on
					// purpose.
					case Globals.GT_PAUSED:
						// needle at rest: wait for a notification unless the mic intensity display needs one more reset draw
						if (centDistanceTarget == centDistanceNeedle)
							{
							// during initialization drawingInitialized is still false
							if (Globals.hasRunSinceMicIntensityReset || !drawingInitialized)
								{
								try
									{
									synchronized (lock)
										{
										// a state change that came before this wait has already notified
										if (!waitForStateChange)
											lock.wait();
										}
									}
								catch (InterruptedException e)
									{
									}
								break;
								}
							// After a mic intensity reset, one more frame is drawn with no bars
							// lit; after that the thread waits again.
							Globals.hasRunSinceMicIntensityReset = true;
							lastMicScaleBarsDisplayed = 0;
							}
						if (paused)
							{
							break;
							}
						// otherwise draw like in the running state
					case Globals.GT_RUNNING:
						// this happens rarely but happens - no mic-intensity triggered still running at startup
						if (bmpLabelsAndArc == null || bmpArc == null || bmpIntensity==null || resizePending)
							{
							break; // not initialized yet
							}

						boolean needFullRedraw = redrawLabels();
						if (needFullRedraw)
							{
							drawBmpLabelsAndArc();
							// Set only after drawBmpLabelsAndArc()
							displayedToneIdx = Globals.toneIdxSelected;
							}
						else
							{
							// Keep the previous needle rectangle, so the partial redraw below
							// covers both the old and the new needle and erases the old one.
							rUnion.set(rNeedle);
							}
						computeNeedleDraw();
						if (needFullRedraw)
							{
							canvas = refHolder.lockCanvas();
							}
						else
							{
							// The locked area is the old rectangle joined with the new one; a full
							// label redraw locks the whole surface instead.
							rUnion.union(rNeedle);
							canvas = refHolder.lockCanvas(rUnion);
							}
						// A surface that is not ready gives no canvas, and none is posted back.
						if (canvas != null)
							{
							canvas.drawBitmap(bmpLabelsAndArc, 0, 0, null);
							drawComponents(canvas);
							refHolder.unlockCanvasAndPost(canvas);
							}
						break;
					case Globals.GT_HALTED:
						try
							{
							synchronized (lock)
								{
								if (!waitForStateChange)
									lock.wait();
								}
							}
						catch (InterruptedException e)
							{
							}
						break;
					default:
						break;
					}
				}
			try
				{
				sleep(Globals.GADGET_UPDATE_NEEDLE_MS);
				}
			catch (InterruptedException e)
				{
				}
			}
		}

	public void setState(int state)
		{
		synchronized (waitForStateChangeLock)
			{
			// Raised before the notify so the woken thread takes the sleep branch at the loop top
			// instead of going back into the switch with the old state.
			waitForStateChange = true;
			}
		synchronized (lock)
			{
			lock.notify();
			}
		// The run thread waits on lock while still holding the monitor of mState, so it is
		// notified before mState is locked here; otherwise this call would block until something
		// else wakes the thread.
		synchronized (mState)
			{
			mState = state;
			}
		synchronized (waitForStateChangeLock)
			{
			waitForStateChange = false;
			}
		
		}

	public void paintOnce()
		{
		// Draws one complete frame, then wakes the thread in case it is waiting on lock.
		synchronized (refHolder)
			{
			if (surfaceAvailable)
				{
				Canvas canvas = refHolder.lockCanvas();
				if (canvas != null)
					{
					if (redrawLabels())
						{
						drawBmpLabelsAndArc();
						displayedToneIdx = Globals.toneIdxSelected;
						}
					computeNeedleDraw();
					canvas.drawBitmap(bmpLabelsAndArc, 0, 0, null);
					drawComponents(canvas);
					refHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		synchronized (lock)
			{
			lock.notify();
			}
		}

	/**
	 * @return true when labels should be redrawn. 
	 * Variables involved: 
	 * (R) Globals.toneMeasured
	 * (R) Globals.tones[]
	 * (R/W) Globals.toneIdxSelected
	 * (W) centDistanceMeasured
	 * (W) centDistanceTarget
	 */
	private boolean redrawLabels()
		{
		// Compute the target values.

		final int ENTRIES = Globals.tones.length;
		// centDistanceMeasured
		float refToneMeasured = Globals.toneMeasured;
		if (refToneMeasured > Globals.tones[ENTRIES - 1])
			{
			// pitchCents is indexed by tenths of a hertz. Above the top tone the value is one cent
			// past that tone. Below the bottom tone it is 0, which also turns off the selection
			// shift below.
			centDistanceMeasured = Globals.pitchCents[(int)(Globals.tones[ENTRIES - 1] * 10)] + 1;
			}
		else if (refToneMeasured < Globals.tones[0])
			{
			centDistanceMeasured = 0;
			}
		else
			{
			centDistanceMeasured = Globals.pitchCents[(int)(10 * refToneMeasured)];
			}
		
		// Shift tone selection when GadgetView is active.
		if (Globals.refGStrings.pressedState == GStrings.AUTO_PRESSED
				&& centDistanceMeasured != 0)
			{
			int newSelection = centDistanceMeasured % 1200;
			// round up / down when measuring next note
			newSelection = (newSelection / 100 + (newSelection % 100 > 50 ? 1 : 0) + 9) % 12;
			if (newSelection !=  Globals.toneListSelected)
				{
				Globals.toneListSelected = newSelection;
				msg = Message.obtain(Globals.refGStrings.uiHandler, Globals.MSG_GALLERY_SELECT);
				msg.sendToTarget();
				}
			}
		// compute displayedToneIdx
		Globals.toneIdxSelected = (Globals.toneListSelected + 3) % 12;
		if (centDistanceMeasured > 1200) // is full bigger than center interval
			{
			// Adds 12 for each full octave above the selected index. Example: 2550 cents gives
			// semitone 1, so (2550 - 100) / 1200 = 2 octaves and the index becomes 25.
			Globals.toneIdxSelected += ((centDistanceMeasured - Globals.toneIdxSelected * 100) / 1200) * 12;
			}
		// These octave shifts keep the index at least 2 and below ENTRIES - 2, matching the two
		// labels drawn on each side of the center.
		if (Globals.toneIdxSelected < 2)								// if it is in range of first third of tones
			{
			Globals.toneIdxSelected += 12;
			}
		if (Globals.toneIdxSelected >= ENTRIES - 2)
			{
			Globals.toneIdxSelected -= 12;
			}
		if (Globals.toneIdxSelected + 12 < ENTRIES - 2) // an octave further, still not minimum 2 octave range
			{
			// If there is room for another octave and the reading is more than half an octave
			// above the selected tone, move up one octave.
			if (centDistanceMeasured -
					Globals.pitchCents[(int)(Globals.tones[Globals.toneIdxSelected] * 10)] > 600) 
				{
				Globals.toneIdxSelected += 12;
				}
			}
		
		// Signed cents from the selected tone. The needle shows this value, clamped to the scale
		// in computeNeedleDraw.
		centDistanceTarget = (centDistanceMeasured - 
				Globals.pitchCents[(int)(Globals.tones[Globals.toneIdxSelected] * 10)]);

		// Update all labels when index changed at all
		return Globals.toneIdxSelected != displayedToneIdx;
		}

	static char[] measuredChars = new char[8];
	static int halfResultTextWidth;

	// compute information for the drawable-invalidation
	void computeNeedleDraw()
		{
		float refToneMeasured = Globals.toneMeasured;
		if (refToneMeasured < 1000)
			{
			// Truncates to tenths; 440.09 becomes 4400, shown as "440.0".
			int measuredInteger = (int)(10 * refToneMeasured); // round-ambigious...
			measuredChars[4] = (char)(measuredInteger % 10 + '0');
			measuredInteger /= 10;
			measuredChars[3] = '.';
			measuredChars[2] = (char)(measuredInteger % 10 + '0');
			measuredInteger /= 10;
			measuredChars[1] = (char)(measuredInteger % 10 + '0');
			measuredInteger /= 10;
			measuredChars[0] = (char)(measuredInteger % 10 + '0');
			measuredInteger /= 10;
			}
		else // special hack that does not show decimals after 1000
			{
			// From 1000 Hz on, the tenths are dropped; 1234.5 is shown as "1234." followed by "
			// Hz".
			int measuredInteger = (int) refToneMeasured; // round-ambigious...

			measuredChars[4] = '.';
			measuredChars[3] = (char)(measuredInteger % 10 + '0');
			measuredInteger /= 10;
			measuredChars[2] = (char)(measuredInteger % 10 + '0');
			measuredInteger /= 10;
			measuredChars[1] = (char)(measuredInteger % 10 + '0');
			measuredInteger /= 10;
			measuredChars[0] = (char)(measuredInteger % 10 + '0');
			measuredInteger /= 10;

			}

		// The dirty rectangle spans the wider of the result text and the anchor, from the text top
		// down to the anchor bottom. It is then widened to reach the needle tip.
		if (SKIN_ANCHOR_HALFWIDTH < halfResultTextWidth)
			{
			leftDirty = (int)mAnchorX - halfResultTextWidth;
			rightDirty = (int)mAnchorX + halfResultTextWidth;
			}
		else
			{
			leftDirty = (int)mAnchorX - SKIN_ANCHOR_HALFWIDTH;
			rightDirty = (int)mAnchorX + SKIN_ANCHOR_HALFWIDTH;
			}
		topDirty = textY - RESULT_TEXT_SIZE;
		bottomDirty = (int)(mAnchorY + SKIN_ANCHOR_HALFHEIGHT);

		//needleX/Y
		if (centDistanceTarget > halfSteps)
			centDistanceTarget = halfSteps + 1;
		if (centDistanceTarget < -halfSteps)
			centDistanceTarget = -halfSteps - 1;


		int tempDistance = centDistanceTarget - centDistanceNeedle;

		// ------- speed computation ---------
		int speedTableIdx = Math.abs(tempDistance);
		int speedTarget;
		// Distances of DMAX or more use the last table entry.
		if (speedTableIdx >= speedTable.length)
			speedTableIdx =  speedTable.length - 1;
		speedTarget = speedTable[speedTableIdx];

		// Speed changes by at most 2 per frame, so the needle eases in and out instead of jumping
		// to the table value.
		if (lastSpeed < speedTarget)
			lastSpeed += 2;
		else if (lastSpeed > speedTarget)
			lastSpeed -= 2;

		// Within one cent of the target the needle snaps there and stops.
		if (speedTableIdx < 2) // slow enough at destination
			{
			centDistanceNeedle = centDistanceTarget;
			// Prevent Oscillation: Set last speed adequate to small distance to not get faster too early
			lastSpeed = MIN_SPEED;
			}
		else if (centDistanceTarget < centDistanceNeedle) // move to the left
			{
			centDistanceNeedle -= lastSpeed;
			}
		else  // move to the right
			{
			centDistanceNeedle += lastSpeed;
			}

		tempDistance = Math.abs(centDistanceNeedle);

		if (centDistanceNeedle > 0)
			needleX = (int)(mAnchorX + sinScaleArc[tempDistance / PITCH_CENTS_PER_INTERVAL] * rS);
		else
			needleX = (int)(mAnchorX - sinScaleArc[tempDistance / PITCH_CENTS_PER_INTERVAL] * rS);
		needleY = (int)(mAnchorY - cosScaleArc[tempDistance / PITCH_CENTS_PER_INTERVAL] * rS);

		if (needleX < leftDirty)
			leftDirty = needleX;
		else if (needleX > rightDirty)
			rightDirty = needleX;

		if (needleY < topDirty)
			topDirty = needleY;

		leftDirty -= ANCHOR_DIRTY_SIDE_BORDER;
		rightDirty += ANCHOR_DIRTY_SIDE_BORDER;
		topDirty -= ANCHOR_DIRTY_TOP_BORDER;

		// make the drawable
		rNeedle.set(leftDirty,topDirty,rightDirty,bottomDirty);
		}

	public static void precomputeNeedleSpeeds()
		{
		speedTable = new short[DMAX];

		// Find nearest point on parabola, plus a quadratic stretch component
		float quadA = 2;
		float quadB = 0;
		float quadC = 0;
		float sqrtA = (float)Math.sqrt(quadA);
		// With quadB = quadC = 0 this reduces to sqrt(i / 2) + 11 * i² / 40000. Example: i = 50
		// gives 5 + 0.69, which rounds to 6; i = 199 gives 9.97 + 10.89, which rounds to 21.
		for (int i = 0; i < DMAX; i++)
			{
			// parabola without shift and offset
			speedTable[i] = (short)(Math.round((Math.sqrt(i + quadB * quadB / (4 * quadA) - quadC) - quadB / (2 * sqrtA)) / sqrtA + 
				i * i / ((float)DMAX * DMAX) * MAX_SPEED_STRETCH_COMPONENT ) );
			}
		}
	// //// End of gadget initialization methods



	// //// Gadget drawing stuff ////////
	private static Rect rNeedle = new Rect();

	public int rightDirty;
	public int topDirty;
	public int leftDirty;
	public int bottomDirty;

	private Bitmap whichAnchor;
	/**
	 * Draw the Needle and the Tone Frequency.
	 * 
	 * @param canvas
	 */
	private void drawComponents(Canvas canvas)
		{
		// Choose which anchor. This could be done elsewhere but here it's part of needle invalidation
		if (centDistanceNeedle <= PITCH_CENTS_PER_INTERVAL * SEMITONES_ON_SCALE &&
				centDistanceNeedle >= -PITCH_CENTS_PER_INTERVAL * SEMITONES_ON_SCALE)
			{
			whichTextPaint = mResultTextPaintOn;
			whichAnchor = SKIN_ANCHOR_ON;
			}
		else
			{
			whichTextPaint = mResultTextPaint;
			whichAnchor = SKIN_ANCHOR;
			}

		canvas.drawText(measuredChars, 0, 8, mAnchorX - halfResultTextWidth, textY, whichTextPaint);

		canvas.drawBitmap(bmpIntensity, mMicX, mMicY, null);
		// The first BMP_MIC_SCALE_THRESHOLD (4) bars fill up to the threshold. For example, half
		// the threshold lights 2 bars.
		int barsToDisplay = (int)(BMP_MIC_SCALE_THRESHOLD *
				Globals.micIntensity / Globals.micIntensityThreshold);
		if (barsToDisplay > BMP_MIC_SCALE_THRESHOLD)
			barsToDisplay = BMP_MIC_SCALE_THRESHOLD;
		// over threshold - starting at beginning of blue bars
		if (Globals.micIntensity > Globals.micIntensityThreshold)
			barsToDisplay += (int) ((BMP_MIC_SCALE_SIZE - BMP_MIC_SCALE_THRESHOLD) *
					Globals.micIntensity / Globals.PREF_INTENSITY_MAX);
		if (barsToDisplay > BMP_MIC_SCALE_SIZE)
			barsToDisplay = BMP_MIC_SCALE_SIZE;
		// Bars rise at once but fall by only one bar per frame.
		if (barsToDisplay > lastMicScaleBarsDisplayed)
			lastMicScaleBarsDisplayed = barsToDisplay;
		else if (barsToDisplay < lastMicScaleBarsDisplayed)
			lastMicScaleBarsDisplayed -= 1;
		for (int i = 0; i < lastMicScaleBarsDisplayed; i++)
			{
			canvas.drawLine(mMicX + MIC_INTENSITY_BARS_X_LEFT[i], mMicY,
					mMicX + MIC_INTENSITY_BARS_X_LEFT[i], mMicY + BMP_MIC_BARS_HEIGHT,
					mMicScaleOnPaint);
			canvas.drawLine(mMicX + MIC_INTENSITY_BARS_X_RIGHT[i], mMicY,
					mMicX + MIC_INTENSITY_BARS_X_RIGHT[i], mMicY + BMP_MIC_BARS_HEIGHT,
					mMicScaleOnPaint);
			}

		canvas.drawLine(mAnchorX, mAnchorY, needleX, needleY, mArmPaint);
		canvas.drawBitmap(whichAnchor, mAnchorX - SKIN_ANCHOR_HALFWIDTH, mAnchorY - SKIN_ANCHOR_HALFHEIGHT, null);
		}

	public void setupTrigonometry()
		{
		mR = mAnchorY - GADGET_PADDING_TOP;
		// needle radius lies inside the outer mark, the label and its paddings
		rS = mR - mMarkLarge - ARC_LABEL_PADDING * 3 - ARC_LABEL_TEXT_SIZE;
		float maxDx = (float)((gadgetWidth - GADGET_PADDING_SIDE * 2) / 2);
		if (mR < maxDx)
			maxDx = mR * 0.99f;
		// maxA is the half-angle of the scale. The 0.99 cap keeps the asin argument below 1.
		// Example: mR 200, maxDx 230 gives asin(0.99), about 1.43 rad.
		maxA = (float)Math.asin(maxDx / mR);

		// Entry i holds the angle of i cents, so index halfSteps is the scale edge and the next
		// lies just beyond it.
		for (int i = 0; i < HALF_STEPS + 2; i++)
			{
			float angle = scaleAngle(i);
			sinScaleArc[i] = (float)Math.sin(angle);
			cosScaleArc[i] = (float)Math.cos(angle);
			}
		}

	/** Angle of a cent distance: linear, or with scaleMode 2 spreading the cents near the center. */
	private float scaleAngle(int cents)
		{
		float part = (float)cents / halfSteps;
		return maxA * (Globals.scaleMode == 2 ? (float)Math.sqrt(part) : part);
		}

	public void drawBmpBackground()
		{
		bmpBackground.eraseColor(SKIN_BG_COLOR);

		bmpBackgroundCanvas.drawBitmap(mBmpSeparatorScaled, 0, 0, null);
		bmpBackgroundCanvas.drawBitmap(mBmpSeparatorScaled, 0, gadgetHeight - 1, null);
		}
	
	/** Draws the mic intensity of the needle part and remembers the line coordinates of
	 * bitmap upper left x=0/y=0 coordinates, to enable faster line drawing in onDraw. */
	public void drawBmpIntensity()
		{
		final int w = bmpIntensity.getWidth();
		final int w_half = w / 2;
		final int h = bmpIntensity.getHeight();
		final float delta = w / (BMP_MIC_SCALE_SIZE * 2);

		bmpIntensity.eraseColor(SKIN_BG_COLOR);

		bmpIntensityCanvas.drawLine(w_half, 0, w_half, h, mMicScaleOnPaint);
		for (int i = 0; i < BMP_MIC_SCALE_SIZE; i++)
			{
			int x_left = (int)(w_half - (i + 1) * delta);
			if (x_left < 0)
				x_left = 0;
			int x_right = (int)(w_half + (i + 1) * delta);
			if (x_right > w - 1)
				x_right = w - 1;

			bmpIntensityCanvas.drawLine(x_left, 0, x_left, h, mMicScaleOffPaint);
			bmpIntensityCanvas.drawLine(x_right, 0, x_right, h, mMicScaleOffPaint);
			if (i < BMP_MIC_SCALE_THRESHOLD)
				{
				bmpIntensityCanvas.drawLine(x_left, h/2 - 1, x_left, h/2 + 1, mMicScaleOnPaint);
				bmpIntensityCanvas.drawLine(x_right, h/2 - 1, x_right, h/2 + 1, mMicScaleOnPaint);
				}
			// For quick lookup of x positions in onDraw, we memorize the positions in an array.
			MIC_INTENSITY_BARS_X_LEFT[i] = x_left;
			MIC_INTENSITY_BARS_X_RIGHT[i] = x_right;
			}
		}

	public void drawBmpArc()
		{
		float fromSmall = mR - ARC_LABEL_TEXT_SIZE - ARC_LABEL_PADDING * 2 - mMarkSmallOffs;
		float toSmall = mR - ARC_LABEL_TEXT_SIZE - ARC_LABEL_PADDING * 2 - mMarkSmallOffs - mMarkSmall;
		float fromLarge = mR - ARC_LABEL_TEXT_SIZE - ARC_LABEL_PADDING * 2;
		float toLarge = mR - ARC_LABEL_TEXT_SIZE - ARC_LABEL_PADDING * 2 - mMarkLarge;
		bmpArcCanvas.drawBitmap(bmpBackground, 0, 0, null);
		// Draw the origin (note on top of array)
		bmpArcCanvas.drawLine(mAnchorX , mAnchorY - fromLarge,
				mAnchorX, mAnchorY - toLarge, mResultTextPaintOn);

		// One marker every 10 cents, from 10 to 200. Every 10th marker (i = 10, 20) is long and
		// falls on a semitone.
		for (int i = 1; i <= halfSteps / NEEDLE_INTERVALS_BETWEEN_MARKERS; i++)
			{
			float idxTrig = i * NEEDLE_INTERVALS_BETWEEN_MARKERS;
			// draw it on arcCanvas
			if (i % (MARKERS_BETWEEN_SEMITONES) == 0)
				{
				bmpArcCanvas.drawLine(
						mAnchorX + sinScaleArc[(int)idxTrig] * fromLarge,
						mAnchorY - cosScaleArc[(int)idxTrig] * fromLarge,
						mAnchorX + sinScaleArc[(int)idxTrig] * toLarge,
						mAnchorY - cosScaleArc[(int)idxTrig] * toLarge,
						mArcPaint);
				bmpArcCanvas.drawLine(
						mAnchorX - sinScaleArc[(int)idxTrig] * fromLarge,
						mAnchorY - cosScaleArc[(int)idxTrig] * fromLarge,
						mAnchorX - sinScaleArc[(int)idxTrig] * toLarge,
						mAnchorY - cosScaleArc[(int)idxTrig] * toLarge,
						mArcPaint);
				}
			else
				{
				bmpArcCanvas.drawLine(mAnchorX + sinScaleArc[(int)idxTrig] * fromSmall,
						mAnchorY - cosScaleArc[(int)idxTrig] * fromSmall,
						mAnchorX + sinScaleArc[(int)idxTrig] * toSmall,
						mAnchorY - cosScaleArc[(int)idxTrig] * toSmall,
						mArcPaint);
				bmpArcCanvas.drawLine(mAnchorX - sinScaleArc[(int)idxTrig] * fromSmall,
						mAnchorY - cosScaleArc[(int)idxTrig] * fromSmall,
						mAnchorX - sinScaleArc[(int)idxTrig] * toSmall,
						mAnchorY - cosScaleArc[(int)idxTrig] * toSmall,
						mArcPaint);
				}

			} // for
		}

	static RectF arcBounds = new RectF();
	static Path arcPath = new Path();

	public void drawBmpLabelsAndArc()
		{
		// Labels have to be drawn every time.

		bmpLabelsAndArcCanvas.drawBitmap(bmpArc, 0, 0, null);
		arcBounds.set(
				mAnchorX - mR + ARC_LABEL_TEXT_SIZE + ARC_LABEL_PADDING,
				mAnchorY - mR + ARC_LABEL_TEXT_SIZE + ARC_LABEL_PADDING,
				mAnchorX + mR - ARC_LABEL_TEXT_SIZE - ARC_LABEL_PADDING,
				mAnchorY + mR - ARC_LABEL_TEXT_SIZE - ARC_LABEL_PADDING);
		float deg;
		final float REGARD_HALF_LABELS = labelsEachSide; // labels on each side of the center
		// Each label gets an arc segment spanning half of maxA. With the path angles counted
		// clockwise from 3 o'clock, 270 degrees is straight up from the anchor.
		float deltaAng = (float)(180.0f * (maxA / Math.max(1, REGARD_HALF_LABELS)) / Math.PI);

		// Center label
		arcPath.rewind();
		arcPath.arcTo(arcBounds, 270 - (deltaAng / 2), deltaAng);
		int selectedToneIdx = Globals.toneIdxSelected;
		int leftIdx, rightIdx;

		bmpLabelsAndArcCanvas.drawTextOnPath(Globals.tonesText[selectedToneIdx], 
				arcPath, 0, 0, mArcTextPaint);
		for (int i = 0; i < REGARD_HALF_LABELS; i++)
			{
			// The labels sit at maxA / 2 and maxA on each side of the center.
			deg = (float)(180.f * scaleAngle(100 * (i + 1)) / Math.PI);
			
			// Draw Left Label -- Rotate anticlockwise, but label increments go to the left
			arcPath.rewind();
			arcPath.arcTo(arcBounds, 270 - deg - (deltaAng / 2 ), deltaAng);
			
			leftIdx = selectedToneIdx - i - 1;
			// An index outside the list falls back to the last tonesText entry.
			if (leftIdx < 0)
				{
				leftIdx = Globals.tonesText.length - 1;
				}
			
			// Draw Right Label
			rightIdx = selectedToneIdx + i + 1;
			if (rightIdx >= Globals.tones.length)
				{
				rightIdx = Globals.tonesText.length - 1;
				}

			bmpLabelsAndArcCanvas.drawTextOnPath(Globals.tonesText[leftIdx], 
					arcPath, 0, 0, mArcTextPaint);
						
			arcPath.rewind();
			arcPath.arcTo(arcBounds, 270 + deg - (deltaAng / 2), deltaAng);
			bmpLabelsAndArcCanvas.drawTextOnPath(Globals.tonesText[rightIdx], 
					arcPath, 0, 0, mArcTextPaint);
			}
		}

	private static int lastMicScaleBarsDisplayed = 0;
	
	public void setSkin(int WHICH_SKIN)
		{
		Resources res = Globals.refGStrings.getResources();
		SKIN_ANCHOR = mAnchorBmp;
		SKIN_ANCHOR_ON = mAnchorBmpOn;
		SKIN_PAINT_COLOR = res.getColor(R.color.SKIN_DEFAULT_GadgetViewFG);
		SKIN_INTENSITY_OFF_COLOR = res.getColor(R.color.SKIN_DEFAULT_GadgetViewIntesityOff);
		SKIN_SHADOW_COLOR = res.getColor(R.color.SKIN_DEFAULT_GadgetViewFGShadow);
		mResultTextPaintOn.setColor(res.getColor(R.color.SKIN_DEFAULT_ToneGalleryFGSelected));
		
		switch (WHICH_SKIN)
			{
			case Globals.M_SKIN_DEFAULT: // default
				SKIN_BG_COLOR = res.getColor(R.color.SKIN_DEFAULT_GadgetViewBG);
				// same default shadow
				break;
			case Globals.M_SKIN_BLUE: // blue
				SKIN_BG_COLOR = res.getColor(R.color.SKIN_BLUE_GadgetViewBG);
				break;
			case Globals.M_SKIN_APRICOT: // apricot
				SKIN_BG_COLOR = res.getColor(R.color.SKIN_APRICOT_GadgetViewBG);
				SKIN_PAINT_COLOR = res.getColor(R.color.SKIN_APRICOT_GadgetViewFG);
				SKIN_SHADOW_COLOR = res.getColor(R.color.SKIN_APRICOT_GadgetViewFGShadow);
				SKIN_INTENSITY_OFF_COLOR = res.getColor(R.color.SKIN_APRICOT_GadgetViewIntesityOff);
				SKIN_ANCHOR_ON = mAnchorBmpApricotOn;
				mResultTextPaintOn.setColor(SKIN_PAINT_COLOR);
				break;
			case Globals.M_SKIN_LIGHTBLUE: // blue pastel
				SKIN_BG_COLOR = res.getColor(R.color.SKIN_BLUEPASTEL_GadgetViewBG);
				break;
			case 16: // green pastel
				SKIN_BG_COLOR = res.getColor(R.color.SKIN_GREENPASTEL_GadgetViewBG);
				break;
			case Globals.M_SKIN_REDTINT: // red tint
				SKIN_BG_COLOR = res.getColor(R.color.SKIN_REDTINT_GadgetViewBG);
				SKIN_SHADOW_COLOR = res.getColor(R.color.SKIN_REDTINT_GadgetViewFGShadow);
				break;
			case Globals.M_SKIN_RED: // red
				SKIN_ANCHOR = mAnchorBmpRed;
				SKIN_ANCHOR_ON = mAnchorBmpRedOn;
				SKIN_BG_COLOR = res.getColor(R.color.SKIN_RED_GadgetViewBG);
				SKIN_PAINT_COLOR = res.getColor(R.color.SKIN_RED_GadgetViewFG);
				SKIN_INTENSITY_OFF_COLOR = res.getColor(R.color.SKIN_RED_GadgetViewIntesityOff);
				mResultTextPaintOn.setColor(SKIN_PAINT_COLOR);
				mMicScaleOnPaint.setColor(SKIN_PAINT_COLOR);
				break;
			default:
				break;
			}
		// Read after the skin switch, because skin 14 swaps the anchor bitmap.
		SKIN_ANCHOR_HALFHEIGHT = SKIN_ANCHOR.getHeight() / 2;
		SKIN_ANCHOR_HALFWIDTH = SKIN_ANCHOR.getWidth() / 2;

		mArmPaint.setColor(SKIN_PAINT_COLOR);
		mArcPaint.setColor(SKIN_PAINT_COLOR);
		mArcPaint.setShadowLayer(2, 1, 1, SKIN_SHADOW_COLOR);
		mArcTextPaint.setColor(SKIN_PAINT_COLOR);
		mArcTextPaint.setShadowLayer(2, 1, 1, SKIN_SHADOW_COLOR);
		mResultTextPaint.setColor(SKIN_PAINT_COLOR);
		mResultTextPaint.setShadowLayer(2, 1, 1, SKIN_SHADOW_COLOR);
		mResultTextPaintOn.setShadowLayer(2, 1, 1, SKIN_SHADOW_COLOR);
		mMicScaleOnPaint.setColor(SKIN_PAINT_COLOR);
		mMicScaleOffPaint.setColor(SKIN_INTENSITY_OFF_COLOR);

		// Before the first onMeasureChange the canvases are null, so only the paints are updated.
		if (bmpBackgroundCanvas != null)
			drawBmpBackground();
		if (bmpIntensityCanvas != null)
			drawBmpIntensity();
		if (bmpArcCanvas != null)
			drawBmpArc();
		if (bmpLabelsAndArcCanvas != null)
			drawBmpLabelsAndArc();
		if (bmpLabelsAndArcCanvas != null && surfaceAvailable)
			paintOnce();
		}

	public void setSurfaceAvailable(boolean available)
		{
		surfaceAvailable = available;
		}

	/** Stores the surface size; nothing is drawn until prepareSurface() has built the bitmaps for it. */
	public void setSurfaceSize(int width, int height)
		{
		surfaceWidth = width;
		surfaceHeight = height;
		resizePending = true;
		}

	public void prepareSurface()
		{
		onMeasureChange(surfaceWidth, surfaceHeight);
		}

	/** Releases the bitmaps and marks the surface unavailable; the thread runs on until state 2. */
	public void shutdown()
		{
		surfaceAvailable = false;
		drawingInitialized = false;
		bmpBackground = bmpIntensity = bmpArc = bmpLabelsAndArc = mBmpSeparatorScaled = null;
		bmpBackgroundCanvas = bmpIntensityCanvas = bmpArcCanvas = bmpLabelsAndArcCanvas = null;
		}

	/** The gadget thread, when it has bitmaps to draw on. */
	private static GadgetThread drawingThread()
		{
		GadgetThread thread = GStrings.gadgetThread;
		return (thread != null && thread.bmpLabelsAndArc != null) ? thread : null;
		}

	/** Sets the semitones the scale spans on each side, 0 meaning half a semitone. */
	public static void setScaleRange(short range)
		{
		final int semitoneCents = MARKERS_BETWEEN_SEMITONES * NEEDLE_INTERVALS_BETWEEN_MARKERS;
		halfSteps = (range == 0 ? semitoneCents / 2 : range * semitoneCents);
		labelsEachSide = range;
		}

	public static void rebuildBackground()
		{
		GadgetThread thread = drawingThread();
		if (thread != null)
			{
			thread.drawBmpBackground();
			thread.drawBmpIntensity();
			}
		}

	/** Recomputes the arc and its labels for the current scale. */
	public static void reinitialize()
		{
		GadgetThread thread = drawingThread();
		if (thread != null)
			{
			thread.setupTrigonometry();
			thread.drawBmpArc();
			thread.drawBmpLabelsAndArc();
			}
		}

	public static void refresh()
		{
		GadgetThread thread = drawingThread();
		if (thread != null)
			thread.paintOnce();
		}
	}
