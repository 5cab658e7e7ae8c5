// Stand-in for Handmark PullToRefresh (not served): the pull header's look.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	void setLoadingDrawable(Drawable drawable);

	void setRefreshingLabel(CharSequence label);
}
