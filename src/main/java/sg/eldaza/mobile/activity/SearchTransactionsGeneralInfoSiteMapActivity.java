/*
 * Shows a site map page in a WebView. The site map id comes from the "extraInfo" extra and is
 * appended to the sitemap URL with the loadSiteMap action. The back image calls onBackPressed to
 * close the screen.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;

public class SearchTransactionsGeneralInfoSiteMapActivity extends BaseActivity {

	private static String ACTION_LOAD_SITE_MAP = "loadSiteMap";
	private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
	private static final String PARAM_SITE_MAP_ID = "siteMapId";

	private String siteMapId;
	
	private WebView webview;

	@Override
	int getRootLayout() {
		return R.layout.search_transactions_general_info_sitemap;
	}

	@Override
	void getParametersFromIntent() {
		Intent intent = getIntent();
		siteMapId = intent.getExtras().getString("extraInfo");
	}

	@Override
	void setViews() {
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		String url = PackageUtil.getBaseUrl(this) + "/mobile/sitemap.mobile3";
		// The id is concatenated without URL encoding; id 123 gives
		// ".../mobile/sitemap.mobile3?action=loadSiteMap&siteMapId=123".
		url = url + "?action=" + ACTION_LOAD_SITE_MAP + "&" + PARAM_SITE_MAP_ID + "=" + siteMapId;
		webview = (WebView) findViewById(R.id.WebView_SiteMap);
		// Turns on the WebView's built-in zoom so the map can be zoomed.
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setWebViewClient(new BaseWebViewClient(this));
		webview.loadUrl(url);

	}

}
