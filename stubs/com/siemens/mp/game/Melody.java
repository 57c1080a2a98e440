// Stand-in for the Siemens phone's tune (com.siemens.mp.game.Melody):
// no speaker here, so play() prints the notes it would play.
package com.siemens.mp.game;

import java.util.Vector;

public class Melody {
	private int bpm;
	private Vector notes;

	Melody(int bpm, Vector notes) {
		this.bpm = bpm;
		this.notes = notes;
	}

	public void play() {
		StringBuffer line = new StringBuffer("Melody: ").append(bpm).append(" bpm");
		for (int i = 0; i < notes.size(); i++) {
			int[] note = (int[]) notes.elementAt(i);
			line.append(' ').append(note[0]).append('/').append(note[1]);
		}
		System.out.println(line.toString());
	}
}
