// Replacement for the Siemens sprite library's Sprite (com.siemens.mp.game.Sprite):
// 1-bit frames, 8 pixels a byte with the highest bit leftmost, bit 1 black;
// the mask has the same layout, 1 drawn and 0 transparent; no mask draws every pixel.
package com.siemens.mp.game;

public class Sprite extends GraphicObject {
	private byte[] pixels;
	private int pixelOffset;
	private int width;
	private int height;
	private byte[] mask;
	private int maskOffset;
	private int frame = 0;
	private int x = 0;
	private int y = 0;

	public Sprite(byte[] pixels, int pixelOffset, int width, int height, byte[] mask, int maskOffset, int frames) {
		this.pixels = pixels;
		this.pixelOffset = pixelOffset;
		this.width = width;
		this.height = height;
		this.mask = mask;
		this.maskOffset = maskOffset;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public int getFrame() {
		return frame;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	void paint(ExtendedImage image, int offsetX, int offsetY) {
		int start = frame * width * height / 8;
		image.drawBits(pixels, pixelOffset + start, mask, maskOffset + start, x + offsetX, y + offsetY, width, height);
	}
}
