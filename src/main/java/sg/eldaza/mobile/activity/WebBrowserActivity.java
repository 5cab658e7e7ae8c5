/*
 * Opens the address passed in the "URL" extra in an in-app WebView with JavaScript, DOM storage
 * and zoom enabled, and keeps every navigation inside that view. One progress dialog is created in
 * setViews, shown whenever a page starts loading and dismissed when it finishes. onDestroy
 * dismisses it and drops the reference, and the back image delegates to onBackPressed.
 */
package sg.eldaza.mobile.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;

public class WebBrowserActivity extends BaseActivity {
	
	WebView webView;
	String webURL;
	ImageView btnBackButton;
	ProgressDialog dialog;
	
	@Override
	int getRootLayout() {
		return R.layout.activity_web_browser;
	}
	
	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy because a dialog still showing when its activity is
		// destroyed leaks its window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		super.onDestroy();
	}
	
	@Override
	void getParametersFromIntent() {
		
		Intent i = getIntent();
		String url = i.getStringExtra("URL");
		System.out.println("url " + url);
		webURL = url;		
	}
	
	@Override
	void setViews() {
		webView = (WebView) findViewById(R.id.webViewDefault);
		
		btnBackButton = (ImageView) findViewById(R.id.imageView_back);
		
		btnBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
		TextView textView_ActionBarTitle = (TextView) findViewById(R.id.textView_title);
		textView_ActionBarTitle.setText("my Property Tracker");
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
	    webView.getSettings().setSupportZoom(true);
	    webView.getSettings().setLoadWithOverviewMode(true);
		
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setDomStorageEnabled(true);
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		          // Loading the url here and returning true keeps link taps inside this WebView
		          // instead of passing them to another app.
		          view.loadUrl(url);
		          
		          System.out.println("load url " + url);
		          return true; // then it is not handled by default action
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();

					}
				} catch (Exception e) {
					dialog = null;
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (dialog != null) {
					dialog.show();
				}
			}
			
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// never continue over a connection with an invalid certificate
				handler.cancel();
			}
			
			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
			}
		});
		
		// Created only when no dialog exists, so calling setViews again reuses the same dialog.
		if (dialog == null) {
			dialog = UIUtil.getProgressDialog(this, "", "", true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialogInterface) {
					UIUtil.showToast(WebBrowserActivity.this,
							getString(R.string.cancelled));
				}
			});
		}
		
		// With a null or empty address nothing is loaded and the view stays blank.
		if (!StringUtil.isNullOrEmpty(webURL)) {
			webView.loadUrl(webURL);
		}		
		
	}
}
