package org.lordatec.gstrings;

/** Attribute arrays of the app's own views, as declared in res/values/attrs.xml. */
public final class Styleable {
	/** gadget.GadgetSV; index 0: frames per second. */
	public static final int[] Gadget = R.styleable.Gadget;
}
