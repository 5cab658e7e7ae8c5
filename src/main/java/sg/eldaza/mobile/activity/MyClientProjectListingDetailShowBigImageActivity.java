/*
 * Full-screen image gallery: a ViewPager pages through the image URLs passed in the intent,
 * opening at the index in the "currentPos" extra. Each time the screen stops, the pager adapter's
 * image loader caches are emptied.
 */
package sg.eldaza.mobile.activity;

import android.support.v4.view.ViewPager;
import android.util.Log;

import java.util.List;

import sg.eldaza.mobile.adapter.ImagePagerAdapter;

public class MyClientProjectListingDetailShowBigImageActivity extends BaseActivity {

	private String currentPos;
	private List<String> bImageURL;
	private ViewPager pager;
	public ImagePagerAdapter pagerAdapter;

	@Override
	int getRootLayout() {
		return R.layout.my_client_project_listings_detailsimage;
	}

	@Override
	void getParametersFromIntent() {
		currentPos=getIntent().getStringExtra("currentPos");
		bImageURL= getIntent().getStringArrayListExtra("bImageURL");
		
	}

	@Override
	void setViews() {
		textViewTitleGlobal.setText("Gallery");
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter=new ImagePagerAdapter(this, bImageURL, true);
		pager.setAdapter(pagerAdapter);
		// currentPos arrives as a string; Integer.parseInt throws NumberFormatException if it is
		// missing or not numeric.
		pager.setCurrentItem(Integer.parseInt(currentPos));
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.v("onStop = ", "true");
		// Both the memory and disc caches are cleared on every stop, so images load again when the
		// gallery is reopened.
		pagerAdapter.imageLoader.clearMemoryCache();
		pagerAdapter.imageLoader.clearDiscCache();
	}
}
