/*
 * Shows a listing's photos full screen in a swipeable gallery. The "photos" extra holds a JSON
 * list that Gson turns into PhotoPO objects. The "position" extra holds the start index as a
 * string. The adapter builds a fit-centre image for each photo, and the selection listener updates
 * the caption and an "n / total" counter. Both read the parsed list, so photos must be set before
 * the gallery shows items.
 */
package sg.eldaza.mobile.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.image.ImageLoader;

public class ViewListingBigPhotosActivity extends BaseActivity {
	private ImageLoader imageLoader = new ImageLoader(this);
	private Gallery galleryPhotos;
	private TextView textViewDescription;
	private TextView textViewIndex;
	private List<PhotoPO> photos;
	private String position;
	private BaseAdapter adapter;

	@Override
	int getRootLayout() {
		return R.layout.view_listing_big_photos;
	}

	@Override
	void getParametersFromIntent() {
		photos = new Gson().fromJson(getIntent().getStringExtra("photos"), new TypeToken<List<PhotoPO>>() {
		}.getType());
		position = getIntent().getStringExtra("position");
	}

	@Override
	void setViews() {
		textViewDescription = (TextView) findViewById(R.id.textView_description);
		// The caption and the counter stay blank until the first selection event fills them.
		textViewDescription.setText(null);
		textViewIndex = (TextView) findViewById(R.id.textView_index);
		textViewIndex.setText(null);

		galleryPhotos = (Gallery) findViewById(R.id.gallery_photos);
		adapter = new SimpleBaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled views are reused as they are. New ones fill the gallery cell and scale
				// the photo to fit inside it.
				if (convertView == null) {
					ImageView imageView = new ImageView(ViewListingBigPhotosActivity.this);
					imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					convertView = imageView;
				}
				PhotoPO photo = photos.get(position);
				ImageView imageViewRow = (ImageView) convertView;

				// Any load tied to this reused view is cancelled before the new one starts, so the
				// view ends up showing this position's photo.
				imageLoader.cancelLoadImage(imageViewRow);

				// A URL containing "http" anywhere is treated as absolute. Otherwise the base URL
				// is prepended. Spaces become %20, so "photos/a b.jpg" loads as base +
				// "photos/a%20b.jpg".
				String s = photo.getUrl().contains("http") ? photo.getUrl() : PackageUtil.getBaseUrl(ViewListingBigPhotosActivity.this) + photo.getUrl();
				imageLoader.DisplayImage(s.replaceAll(" ","%20"), imageViewRow);

				return convertView;
			}

			@Override
			public int getCount() {
				// If the "photos" extra was missing and parsing left the list null, the gallery is
				// empty instead of throwing.
				return photos == null ? 0 : photos.size();
			}
		};
		galleryPhotos.setAdapter(adapter);
		galleryPhotos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        PhotoPO po = photos.get(position);
		        if (!StringUtil.isNullOrEmpty(po.getCaption())) {
		            textViewDescription.setText(po.getCaption());
		            textViewDescription.setVisibility(View.VISIBLE);
		        } else {
		        	textViewDescription.setText(null);
		            textViewDescription.setVisibility(View.GONE);
		        }

		        // position is zero-based, so the third of eight photos shows "3 / 8".
		        textViewIndex.setText((position + 1) + " / " + photos.size());
		    }
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				return;
			}
         });

		// If "position" is absent or empty, the gallery keeps its default selection. A value that
		// is not a number makes parseInt throw NumberFormatException.
		if (!StringUtil.isNullOrEmpty(position)) {
			galleryPhotos.setSelection(Integer.parseInt(position));
		}

		refreshViews();
	}

	private void refreshViews() {

	}

}
