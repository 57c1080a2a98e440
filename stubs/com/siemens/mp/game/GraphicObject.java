// Replacement for the Siemens sprite library's base class (com.siemens.mp.game.GraphicObject).
package com.siemens.mp.game;

public class GraphicObject {
	boolean visible = true;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	void paint(ExtendedImage image, int x, int y) {
	}
}
