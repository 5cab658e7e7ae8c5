// Stand-in for AFreeChart (not served): a rectangle in screen pixels.
package org.afree.graphics.geom;

/**
 * A float rectangle whose contains includes the left and top edges only.
 */
public class RectShape {
	private float x, y, width, height;

	public RectShape() {
	}

	public RectShape(float x, float y, float width, float height) {
		setRect(x, y, width, height);
	}

	public void setRect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** Copies this rectangle into bounds. */
	public void getBounds(RectShape bounds) {
		bounds.setRect(x, y, width, height);
	}

	public boolean contains(double px, double py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
