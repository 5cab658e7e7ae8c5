// Stand-in for AFreeChart (not served): a typeface name, style (android.graphics.Typeface) and size.
package org.afree.graphics.geom;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
	private final Typeface typeface;
	private final int size;

	public Font(String name, int style, int size) {
		this.typeface = Typeface.create(name, style);
		this.size = size;
	}

	/** Sets this font on the paint. */
	public void applyTo(Paint paint) {
		paint.setTypeface(typeface);
		paint.setTextSize(size);
	}
}
