// Stand-in for AFreeChart (not served): what both chart axes share.
package org.afree.chart.axis;

import org.afree.graphics.geom.Font;

public abstract class Axis {
	private final String label;
	private float axisLineStroke = 1f;
	private boolean tickLabelsVisible = true;
	private Font tickLabelFont = new Font("sans-serif", 0, 20);

	protected Axis(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public float getAxisLineStroke() {
		return axisLineStroke;
	}

	public void setAxisLineStroke(float width) {
		axisLineStroke = width;
	}

	public boolean isTickLabelsVisible() {
		return tickLabelsVisible;
	}

	public void setTickLabelsVisible(boolean visible) {
		tickLabelsVisible = visible;
	}

	public Font getTickLabelFont() {
		return tickLabelFont;
	}

	public void setTickLabelFont(Font font) {
		tickLabelFont = font;
	}
}
