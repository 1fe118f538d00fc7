/*
 * Supplies a gallery with one TextView per tone label, all built once in the constructor with the
 * same look. Each position always gets back its own prebuilt view. reload rewrites the labels into
 * those views. Two-character labels show their second character smaller and raised.
 */
package org.lordatec.gstrings.gadget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.lordatec.gstrings.Globals;
import org.lordatec.gstrings.R;

/**
 * Gallery style tone adapter.
 */
public class ToneAdapter extends BaseAdapter
{
  public final static int TONE_COUNT = Globals.sTones.length;

  /**
   * Holds the array that Globals.sTones pointed to when this adapter was made, so reload shows
   * changed elements of that array.
   */
  public String[] sTones  = Globals.sTones;
  public RelativeSizeSpan mSpanSmaller = new RelativeSizeSpan(0.6f);
  public SuperscriptSpan  mSpanSuper   = new SuperscriptSpan();

  public TextView[]       mToneViews;

  public ToneAdapter(Context context)
  {
    mToneViews = new TextView[sTones.length];

    for (int i = 0; i < sTones.length; ++i) {
      mToneViews[i] = new TextView(context);
      mToneViews[i].setTextColor(context.getResources().getColor(R.color.SKIN_DEFAULT_ToneGalleryFG));
      mToneViews[i].setBackgroundColor(Color.TRANSPARENT);
      mToneViews[i].setGravity(Gravity.CENTER);
      mToneViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
      mToneViews[i].setPadding(5, 0, 5, 5);
      // getTextSize returns pixels after the 45 dip conversion, so each view is 1.5 text heights
      // wide.
      mToneViews[i].setWidth((int)(1.5*mToneViews[i].getTextSize()));
      setToneText(i);
    }
  }

  /** Sets each tone view's text again from Globals.sTones, with its spans. */
  public void reload()
  {
    for (int i = 0; i < mToneViews.length; ++i) {
      setToneText(i);
    }
  }

  private void setToneText(int i)
  {
      mToneViews[i].setText(sTones[i], TextView.BufferType.SPANNABLE);

      // For a two-character label, both spans cover only index 1, which shrinks that character to
      // 60% and lifts it.
      if (sTones[i].length() == 2) {
        Spannable text = (Spannable)mToneViews[i].getText();
        text.setSpan(mSpanSmaller, 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(mSpanSuper, 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
  }

  public int getCount()
  {
    return mToneViews.length;
  }

  public Object getItem(int position)
  {
    // The item and its id are just the position itself.
    return position;
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // convertView is ignored.
    return mToneViews[position];
  }
}
