/*
 * Base screen showing a map web page in a WebView, with its own zoom buttons and a back image.
 * Subclasses supply the URL, the title string resource and showSelector, and can use the
 * postalCode and projectName read from the intent.
 */
package sg.eldaza.mobile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

public abstract class MapWebViewBaseActivity extends BaseActivity {

    ProgressDialog mProgress;
    private WebView webview;
    private ImageView mapReturn;
    protected String postalCode;
    protected String projectName;

    @Override
    int getRootLayout() {
        return R.layout.map_webview;
    }

    @Override
    void getParametersFromIntent() {
        Intent intent = getIntent();
        // Requires the launching intent to carry extras.
        postalCode = intent.getExtras().getString("postalCode");
        projectName = intent.getExtras().getString("projectName");
    }

    @Override
    void setViews() {
        TextView titleTV = (TextView) findViewById(R.id.textView_title);
        titleTV.setText(getTitleText());
        webview = (WebView) findViewById(R.id.webView_map);
        // JavaScript is enabled for the page; built-in zoom controls stay hidden while zoom stays
        // supported, so the layout's ZoomControls drive zoomIn and zoomOut.
        webview.getSettings().setJavaScriptEnabled(true);        
        webview.getSettings().setBuiltInZoomControls(false);     
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.loadUrl(getURL());
        ZoomControls zoomControls = (ZoomControls) findViewById(R.id.zoomControls_map);
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                webview.zoomIn();
            }
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                webview.zoomOut();
            }
        });  
        mapReturn = (ImageView) findViewById(R.id.imageView_back);
        mapReturn.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });            
    }

    abstract String getURL();
    /**
     * A string resource id, passed to TextView.setText(int).
     */
    abstract int getTitleText();
    abstract void showSelector(View view);
}
