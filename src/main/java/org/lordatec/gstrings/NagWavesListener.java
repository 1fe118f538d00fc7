package org.lordatec.gstrings;

/** Searches the market for WAVES from the notice dialog. */
public class NagWavesListener extends TryWavesListener {
	public NagWavesListener(GStrings activity) {
		super(activity);
	}
}
