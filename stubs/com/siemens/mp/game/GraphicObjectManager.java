// Replacement for the Siemens sprite library's GraphicObjectManager (com.siemens.mp.game.GraphicObjectManager):
// one ordered list of objects, painted in order, later over earlier.
package com.siemens.mp.game;

import java.util.Vector;

public class GraphicObjectManager {
	private Vector objects = new Vector();

	public void addObject(GraphicObject object) {
		objects.addElement(object);
	}

	public void insertObject(GraphicObject object, int index) {
		objects.insertElementAt(object, index);
	}

	public void deleteObject(GraphicObject object) {
		objects.removeElement(object);
	}

	public void paint(ExtendedImage image, int x, int y) {
		for (int i = 0; i < objects.size(); i++) {
			GraphicObject object = (GraphicObject) objects.elementAt(i);
			if (object.visible) object.paint(image, x, y);
		}
	}
}
