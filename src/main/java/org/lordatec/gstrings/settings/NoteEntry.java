package org.lordatec.gstrings.settings;

/** One reference note of the orchestra tuning spinner. */
public class NoteEntry {
	/** position in the spinner */
	public int position;
	/** pitch class counted from A */
	public int note;
	public String name;

	public NoteEntry(OrchestraTuneActivity activity) {
	}
}
