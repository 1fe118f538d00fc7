package org.lordatec.gstrings.gadget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import org.lordatec.gstrings.GStrings;
import org.lordatec.gstrings.Globals;
import org.lordatec.gstrings.R;

// composite Gallery widget using a TextView as an item selector
//
public class ToneGallery extends Gallery implements
		AdapterView.OnItemSelectedListener {

	// state
	public ToneAdapter adapter;
	private boolean scrolled;
	private boolean touching = false;
	private int selectedPosition;
	private TextView selectedView;
	private TextView previousView;
	public Message pendingMessage;
	public Spannable selectionText;
	public ForegroundColorSpan selectionSpan;

	public boolean canScroll;

	// construction
	public ToneGallery(Context c, AttributeSet attrs) {

		super(c, attrs);

		// register for selection events - used to set contents of text views in Gadget layout
		setOnItemSelectedListener(this);

		// set adapter
		adapter = new ToneAdapter(c);
		setAdapter(adapter);

		selectedPosition = Globals.toneListSelected;
		// mToneViews is indexed by tone number, so Globals.toneListSelected must be a valid index
		// here. Selected and previous start as the same view so the first removeSelectionSpan has
		// a view to act on.
		selectedView = adapter.mToneViews[Globals.toneListSelected];
		previousView = adapter.mToneViews[Globals.toneListSelected];
		canScroll = true;
		
		//set if callback should be only generated when done scrolling/flinging
		setCallbackDuringFling(false);

		// apply default skin and select current pitch
		this.setSkin(Globals.M_SKIN_DEFAULT);
		this.setSelection(Globals.toneListSelected);
	}

	public void refreshSelection() {
		// Acts only when the selected tone is 0. It replays the selection with the current view,
		// which re-applies the span and the button texts.
		if (Globals.toneListSelected == 0) {
			this.onItemSelected(this, this.selectedView, 0, 0);
		}
	}
	
	/**
	 * Every skin first restores the default selection colour and foreground. Only skins 14 and 12
	 * replace the selection colour, and only 16 changes the foreground. An unknown id leaves the
	 * background as it was.
	 */
	public void setSkin(int skinId) {
		
		Resources resources = this.getResources();
		int fgColour = resources.getColor(R.color.SKIN_DEFAULT_ToneGalleryFG);
		
		// The old span has to be removed before a new span object is made, because removeSpan only
		// removes that exact object.
		this.removeSelectionSpan();
		this.selectionSpan = new ForegroundColorSpan(resources.getColor(R.color.SKIN_DEFAULT_ToneGalleryFGSelected));
		this.applySelectionSpan();
		
		switch (skinId) {
        case Globals.M_SKIN_DEFAULT:
        	this.setBackgroundColor(resources.getColor(R.color.SKIN_DEFAULT_ToneGalleryBG));
        	break;
        case 16:
        	fgColour = resources.getColor(R.color.SKIN_GREENPASTEL_ToneGalleryFG);
        	this.setBackgroundColor(resources.getColor(R.color.SKIN_GREENPASTEL_ToneGalleryBG));
        	break;
        case Globals.M_SKIN_REDTINT:
        	this.setBackgroundColor(resources.getColor(R.color.SKIN_REDTINT_ToneGalleryBG));
        	break;
        case Globals.M_SKIN_LIGHTBLUE:
        	this.setBackgroundColor(resources.getColor(R.color.SKIN_BLUEPASTEL_ToneGalleryBG));
        	break;
        case Globals.M_SKIN_BLUE:
        	this.setBackgroundColor(resources.getColor(R.color.SKIN_BLUE_ToneGalleryBG));
        	break;
        case Globals.M_SKIN_RED:
        	this.setBackgroundColor(resources.getColor(R.color.SKIN_RED_ToneGalleryBG));
        	this.removeSelectionSpan();
    		this.selectionSpan = new ForegroundColorSpan(resources.getColor(R.color.SKIN_RED_ToneGalleryFGSelected));
    		this.applySelectionSpan();
        	break;
        case Globals.M_SKIN_APRICOT:
        	this.setBackgroundColor(resources.getColor(R.color.SKIN_APRICOT_ToneGalleryBG));
        	this.removeSelectionSpan();
    		this.selectionSpan = new ForegroundColorSpan(resources.getColor(R.color.SKIN_APRICOT_ToneGalleryFGSelected));
    		this.applySelectionSpan();
        	break;
		}
		for (int i = 0; i < adapter.mToneViews.length; i++ ) {
			adapter.mToneViews[i].setTextColor(fgColour);
		}
	}
	
	public void removeSelectionSpan() {

		// The cast assumes the tone views hold spannable text. Plain String text would throw
		// ClassCastException.
		selectionText = (Spannable)this.previousView.getText();
		selectionText.removeSpan(selectionSpan);
	}

	public void applySelectionSpan() {
		selectionText = (Spannable)this.selectedView.getText();
		selectionText.setSpan(selectionSpan, 0, selectionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	// event handlers
	public void onItemSelected(AdapterView parent, View v, int position, long id) {

		if (v instanceof TextView) {
			this.removeSelectionSpan();
			this.selectedView = (TextView)v;
			this.applySelectionSpan();
			// Records where the span now sits, so the next selection removes it from the right
			// view.
			this.previousView = this.selectedView;
			
			selectedPosition = position;

			// while touching, the update is done on release in onTouchEvent
			if (Globals.refGStrings != null && touching == false) {
			
				Globals.toneListSelected = position;
				
				//update the text on the buttons in gadget layout
				if (Globals.refGStrings.pressedState != GStrings.PLAY_PRESSED && Globals.refGStrings.playButton != null) {
					Globals.refGStrings.playButton.setText("Sound" + "\n" + "'" + Globals.sTones[Globals.toneListSelected] + "'");
				}
				if (Globals.refGStrings.pressedState != GStrings.ANALYZE_PRESSED && Globals.refGStrings.analyzeButton != null) {
					Globals.refGStrings.analyzeButton.setText("Tune" + "\n" + "'" + Globals.sTones[Globals.toneListSelected] + "'");
				}
				if (Globals.refGStrings.pressedState == GStrings.NONE_PRESSED) {
					// Sent only when no button is pressed, with a 500 ms delay. A fling removes it
					// again in onFling.
					pendingMessage = Message.obtain(Globals.refGStrings.uiHandler, Globals.MSG_GADGET_INVALIDATE);
					Globals.refGStrings.uiHandler.sendMessageDelayed(pendingMessage, 500);
				}
			}
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		
		scrolled = true;
		
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    
		// A fling cancels any pending tone report, so positions passed over mid-fling are never reported
		// as tone changes.
		if (Globals.refGStrings.uiHandler.hasMessages(Globals.MSG_GADGET_INVALIDATE)) {
				Globals.refGStrings.uiHandler.removeMessages(Globals.MSG_GADGET_INVALIDATE);
		}
		
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
	    
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			scrolled = false;
			touching = true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			touching = false;
			// Only a drag reaches this update; a tap without scrolling changes no tone. The report
			// here waits 700 ms rather than 500.
			if (scrolled && Globals.refGStrings != null && Globals.refGStrings.playButton != null && Globals.refGStrings.analyzeButton != null) {
				
				//update the actual note that was scrolled to
				Globals.toneListSelected = selectedPosition;
		
				Globals.refGStrings.playButton.setText("Sound" + "\n" + "'" + Globals.sTones[Globals.toneListSelected] + "'");
				Globals.refGStrings.analyzeButton.setText("Tune" + "\n" + "'" + Globals.sTones[Globals.toneListSelected] + "'");
			    
				// notify the UI handler of the tone change after a delay
				pendingMessage = Message.obtain(Globals.refGStrings.uiHandler, Globals.MSG_GADGET_INVALIDATE);
				Globals.refGStrings.uiHandler.sendMessageDelayed(pendingMessage, 700);
			}
		}
				
		if (canScroll == true) {
			super.onTouchEvent(event);
		}
		else {
			// When scrolling is locked the touch is still consumed and the selection snaps back to
			// the last selected position.
			this.setSelection(selectedPosition);
		}
		
		// Always true, so the gallery keeps receiving the rest of the gesture.
		return true;
	}

	public boolean onKeyDown (int keyCode, KeyEvent event) {
		if (canScroll == false) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				this.setSelection(selectedPosition);
				return true;
			}
		}
		
		return (super.onKeyDown(keyCode, event));
	}
	
	public void onNothingSelected(AdapterView parent) {
	}

	public void setCanScroll(boolean flag) {
		canScroll = flag;
	}
}
