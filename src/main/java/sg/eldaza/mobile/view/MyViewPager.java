package sg.eldaza.mobile.view;

import android.content.Context;
import android.util.AttributeSet;

import sg.eldaza.mobile.component.CustomViewPager;

/**
 * The search menu's pager: a CustomViewPager, whose swiping the menu turns off with
 * setPagingEnabled(false).
 */
public class MyViewPager extends CustomViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
