package sg.eldaza.mobile.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Shows an animated GIF (given to loadUrl, e.g. a file:///android_asset/ path) through the web
 * engine, which plays GIF animation: transparent, without scroll bars, not touchable.
 */
public class GifWebView extends WebView {

	public GifWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setClickable(false);
		setFocusable(false);
	}
}
