// Stand-in for the Siemens phone's backlight (com.siemens.mp.game.Light):
// no device here, so each call prints what the phone would do.
package com.siemens.mp.game;

public class Light {
	public static void setLightOn() {
		System.out.println("Light: on");
	}

	public static void setLightOff() {
		System.out.println("Light: off");
	}
}
