package org.lordatec.gstrings.gadget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.lordatec.gstrings.GStrings;
import org.lordatec.gstrings.Globals;
import org.lordatec.gstrings.R;

public class GadgetSV extends SurfaceView implements SurfaceHolder.Callback {
	
	public GadgetThread renderThread;
		
	public GadgetSV(Context context, AttributeSet attrs) {
		super(context, attrs);

		// read custom attributes: the first one is the frame rate
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Gadget);
		CharSequence cs = ta.getString(R.styleable.Gadget_framesPerSecond);

		if (cs != null) {
			// The attribute is frames per second and the delay is whole milliseconds per frame,
			// e.g. 25 gives 1000 / 25 = 40. A value of 0 throws ArithmeticException, and
			// non-numeric text throws NumberFormatException.
			Globals.GADGET_UPDATE_NEEDLE_MS = 1000 / Integer.parseInt(cs.toString());
		}
		ta.recycle();
		
 		// get surface holder
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setKeepScreenOn(true);
		holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
	
		renderThread = GStrings.gadgetThread;
		
		// reuse the shared render thread, or replace it once it has finished
		if (renderThread == null) {
			GStrings.gadgetThread = new GadgetThread(holder);
			renderThread = GStrings.gadgetThread;
		}
		else if (!renderThread.isAlive()) {
			// This branch is only reached once the shared thread is no longer alive, so the join
			// returns at once. A Java thread cannot be started twice, so a finished thread has to
			// be replaced by a new one.
			try {
				renderThread.join(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			renderThread.shutdown();
			GStrings.gadgetThread = new GadgetThread(holder);
			renderThread = GStrings.gadgetThread;
		}
	}
	
	/*
	 * Callback for SurfaceHolder.Callback - called when any change to the
	 * surface occurs (width, height, pixel format)
	 */
	public void surfaceChanged(SurfaceHolder holder, int pixelFormat, int width, int height) {
		renderThread.setSurfaceHolder(holder);
		renderThread.setSurfaceSize(width, height);
		renderThread.prepareSurface();
		// Cleared only after the new holder, the size and the surface preparation have all been
		// applied.
		GadgetThread.resizePending = false;
		if (Globals.refGStrings.appState == GStrings.AUTO_PRESSED ||
				Globals.refGStrings.appState == GStrings.ANALYZE_PRESSED) {
			renderThread.setState(Globals.GT_RUNNING);
			Globals.refGStrings.appState = GStrings.NONE_PRESSED;
		}
		else {
			renderThread.setState(Globals.GT_PAUSED);
		}
		
	}
	
	/*
	 * Callback for SurfaceHolder.Callback - called when surface is first created
	 */
	public void surfaceCreated(SurfaceHolder holder) {
			
		//set initial values of the renderthread
		renderThread = GStrings.gadgetThread;
		if (renderThread == null) {
			GStrings.gadgetThread = new GadgetThread(holder);
			renderThread = GStrings.gadgetThread;
		}
		renderThread.setSurfaceHolder(holder);
		renderThread.setState(Globals.GT_PAUSED);
		if(!renderThread.isAlive()) {
			renderThread.start();				
		} 
		renderThread.setSurfaceAvailable(true);
	}

	/*
	 * Callback for SurfaceHolder.Callback - called when surface is destroyed
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The thread waits in state 3 until the next surface wakes it; only onDestroy ends it, and
		// the next constructor replaces a thread that has ended.
		renderThread.setSurfaceAvailable(false);
		renderThread.setState(Globals.GT_HALTED);
		renderThread.shutdown();
	}
}
