package sg.eldaza.mobile.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the web view and shows the screen's progress dialog while a page loads.
 */
public class BaseWebViewClient extends WebViewClient {

	private final BaseActivity activity;
	/**
	 * A redirect starts a second page before the first finishes; one dialog covers both.
	 */
	private boolean loading = false;

	public BaseWebViewClient(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (!loading) {
			loading = true;
			activity.showProgressDialog();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		loading = false;
		activity.hideProgressDialog();
	}
}
