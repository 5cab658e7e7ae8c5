package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Photo pager whose swiping is switched off while a TouchImageView page is zoomed, so a drag pans
 * the photo instead of turning the page.
 */
public class DeactivableViewPager extends CustomViewPager {

	public DeactivableViewPager(Context context) {
		super(context);
	}

	public DeactivableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
