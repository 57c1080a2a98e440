// Stand-in for the Siemens phone's tone generator (com.siemens.mp.game.MelodyComposer):
// collects the notes of a tune into a Melody.
package com.siemens.mp.game;

import java.util.Vector;

public class MelodyComposer {
	private int bpm = 120;
	private Vector notes = new Vector();

	public void setBPM(int bpm) {
		this.bpm = bpm;
	}

	public void appendNote(int note, int length) {
		notes.addElement(new int[] {note, length});
	}

	public Melody getMelody() {
		return new Melody(bpm, notes);
	}
}
