// Stand-in for the Siemens phone's vibrator (com.siemens.mp.game.Vibrator):
// no device here, so each call prints what the phone would do.
package com.siemens.mp.game;

public class Vibrator {
	public static void triggerVibrator(int duration) {
		System.out.println("Vibrator: " + duration + " ms");
	}
}
