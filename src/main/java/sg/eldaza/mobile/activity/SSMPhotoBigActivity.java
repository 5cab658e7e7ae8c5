/*
 * Shows photos one at a time in a NonSwipeableViewPager, starting at the index passed in the
 * "position" extra. The photos arrive as the same JSON list used by the gallery. The caption and
 * an "n of total" label follow the selected page. currentPage is shared between the page-change
 * listener and the left/right buttons, which are the means of moving between photos.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import sg.eldaza.mobile.adapter.SSMPhotoBigViewPagerAdapter;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.NonSwipeableViewPager;

public class SSMPhotoBigActivity extends BaseActivity {
	private SSMPhotoBigViewPagerAdapter pagerAdapter;
	private List<PhotoPO> photos;
	private int currentPage;
	private NonSwipeableViewPager viewPager;
	private String position, name;
	private TextView textViewDescription, textViewIndex, textViewDate;
	private TextView textViewName;
	private Context context = this;
	private Activity activity = this;
	// For image loader
	private ImageLoader imageLoader = new ImageLoader(this);
	private Gallery galleryPhotos;
	private BaseAdapter adapter;

	@Override
	int getRootLayout() {
		return R.layout.ssm_photo_big;
	}

	@Override
	void getParametersFromIntent() {

		position = getIntent().getStringExtra("position");
		name = getIntent().getStringExtra("name");
		photos = new Gson().fromJson(getIntent().getStringExtra("photos"),
				new TypeToken<List<PhotoPO>>() {
				}.getType());

	}

	@Override
	void setViews() {
		textViewDescription = (TextView) findViewById(R.id.textView_ssmPhotoBigDescription);
		// The text views are cleared so they stay empty until a start position or a page selection
		// fills them.
		textViewDescription.setText(null);

		textViewIndex = (TextView) findViewById(R.id.textView_index);
		textViewIndex.setText(null);

		textViewName = (TextView) findViewById(R.id.textView_ssmPhotoBigName);
		textViewName.setText(null);

		textViewDate = (TextView) findViewById(R.id.textView_ssmPhotoBigDate);
		textViewDate.setText(null);

		Button buttonRight = (Button) findViewById(R.id.button_ssmPhotoArrowRight);
		Button buttonLeft = (Button) findViewById(R.id.button_ssmPhotoArrowLeft);

		viewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager_ssmPhotoGallery);
		pagerAdapter = new SSMPhotoBigViewPagerAdapter(context, photos);
		viewPager.setAdapter(pagerAdapter);

		// Position is a string index. For example, "2" with 5 photos selects page 2 and shows its
		// caption and "3 of 5". Without a position the pager stays on page 0 with empty labels.
		if (!StringUtil.isNullOrEmpty(position)) {
			viewPager.setCurrentItem(Integer.parseInt(position), true);
			setTextViews(photos.get(Integer.parseInt(position)).getCaption(),
					(Integer.parseInt(position) + 1) + " of " + photos.size(),
					"");
		}

		// Each selected page updates the labels and records its index in currentPage, which the
		// arrow buttons read.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				setTextViews(photos.get(page).getCaption(), (page + 1)
						+ " of " + photos.size(), "");
				currentPage = page;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The start page mirrors the position extra, or 0 when it is absent.
		currentPage = StringUtil.isNullOrEmpty(position) ? 0 : Integer.parseInt(position);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right button moves only while a later page exists. With 5 photos, page 4 is
				// the last index and shows the end-of-gallery toast instead.
				if (currentPage < (photos.size() - 1)) {
					viewPager.setCurrentItem(currentPage + 1, true);

					// dummy date
					setTextViews(photos.get(currentPage).getCaption(),
							(currentPage + 1) + " of " + photos.size(), ((currentPage + 1) % 31 + 1) + "-Dec-2014");

				} else {
					Toast.makeText(context, R.string.endOfGallery,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left button likewise stops at index 0 and shows the start-of-gallery toast.
				if (currentPage > 0) {
					viewPager.setCurrentItem(currentPage - 1, true);

					// dummy date
					setTextViews(photos.get(currentPage).getCaption(),
							(currentPage + 1) + " of " + photos.size(),
							((currentPage + 1) % 31 + 1) + "-Dec-2014");

				} else {
					Toast.makeText(context, R.string.startOfGallery,
							Toast.LENGTH_SHORT).show();
				} 
			}
		});

	}

	/**
	 * Only the caption and index views are updated from the arguments.
	 */
	private void setTextViews(String desc, String index, String date) {
		textViewDescription.setText(desc);
		textViewIndex.setText(index);
	}

}
