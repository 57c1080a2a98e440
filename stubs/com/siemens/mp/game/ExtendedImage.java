// Replacement for the Siemens sprite library's ExtendedImage (com.siemens.mp.game.ExtendedImage):
// a 1-bit picture kept in a MIDP Image; blitToScreen shows it on MicroEmulator's display.
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DeviceFactory;

public class ExtendedImage {
	private Image image;

	public ExtendedImage(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	public void clear(byte color) {
		Graphics g = image.getGraphics();
		g.setColor(color == 0 ? 0xffffff : 0);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
	}

	public void setPixels(byte[] pixels, int x, int y, int width, int height) {
		drawBits(pixels, 0, null, 0, x, y, width, height);
	}

	public void blitToScreen(int x, int y) {
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getGraphics().drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	void drawBits(byte[] pixels, int pixelOffset, byte[] mask, int maskOffset, int x, int y, int width, int height) {
		Graphics g = image.getGraphics();
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int bit = 0x80 >> (col % 8);
				int index = row * width / 8 + col / 8;
				if (mask != null && (mask[maskOffset + index] & bit) == 0) continue;
				g.setColor((pixels[pixelOffset + index] & bit) != 0 ? 0 : 0xffffff);
				g.fillRect(x + col, y + row, 1, 1);
			}
		}
	}
}
