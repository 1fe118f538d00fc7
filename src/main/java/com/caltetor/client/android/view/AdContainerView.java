package com.caltetor.client.android.view;

import android.content.Context;
import android.widget.FrameLayout;

/** The container that a CaltetorView adds to its activity once, over its content. */
public class AdContainerView extends FrameLayout {
	public AdContainerView(Context context) {
		super(context);
	}
}
