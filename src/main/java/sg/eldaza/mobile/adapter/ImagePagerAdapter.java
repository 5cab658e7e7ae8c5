/*
 * Pages through a list of image paths or URLs, inflating one page per position with an image view
 * and a loading spinner, and loads each image through the shared Universal Image Loader instance.
 * Paths that start with "/" are prefixed with the base URL from PackageUtil, and other values are
 * used as given; spaces become %20 in both cases. In thumbnail mode (isFullImage false), pages get
 * padding and a black background, and a tap opens the full-screen viewer with the whole list and
 * the tapped position. Page views are added to and removed from the container directly, and each
 * view also serves as its page key.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.MyClientProjectListingDetailShowBigImageActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;

public class ImagePagerAdapter extends PagerAdapter {
	public ImageLoader imageLoader;

	private List<String> images;
	private LayoutInflater inflater;
	private Context context;
	private boolean isFullImage;



	/**
	 * Leaves every field unset; only the three-argument constructor prepares the inflater, loader
	 * and image list that the paging methods use.
	 */
	public ImagePagerAdapter() {
	}

	/**
	 * Constructor
	 * 
	 * @param images - Pass in imagePaths/urls
	 * @param isFullImage -  can set full image or thumbnails
	 */
	public ImagePagerAdapter(Context context, List<String> images, boolean isFullImage) {
		this.context = context;
		this.images = images;
		this.isFullImage = isFullImage;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();

		// Configures the process-wide loader with default settings for this context before any
		// page requests an image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added and returned as the page key.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {

		View imageLayout;

		if (isFullImage) {
			imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);	
		} else {
			imageLayout = inflater.inflate(R.layout.my_client_bigimage_item, view, false);
		}

		assert imageLayout != null;
		final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

		// Only the first character is checked, so "/img/a b.jpg" becomes the base URL followed by
		// "/img/a%20b.jpg". An empty string throws at substring.
		if ((images.get(position).substring(0, 1)).equals("/")) {
			imageLoader.displayImage(PackageUtil.getBaseUrl(context)
					+ images.get(position).toString().replaceAll(" ", "%20"), imageView,
					Constants.options, new SimpleImageLoadingListener() {
						// The spinner is shown when loading starts and hidden when loading
						// completes or fails.
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// Every failure type falls through to default, so each failure hides
							// the spinner.
							switch (failReason.getType()) {
							default:
								spinner.setVisibility(View.GONE);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

		} else {
			imageLoader.displayImage(images.get(position).toString().replaceAll(" ", "%20"), imageView,
					Constants.options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							switch (failReason.getType()) {
							default:
								spinner.setVisibility(View.GONE);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});
		}

		if (!isFullImage) {
			imageView.setPadding(80, 0, 80, 0);
			imageView.setBackgroundColor(context.getResources().getColor(R.color.black));

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					// The cast requires the list passed to the constructor to be an ArrayList. The
					// position is sent as a string under "currentPos".
					bundle.putStringArrayList("bImageURL", (ArrayList<String>) images);
					bundle.putString("currentPos", String.valueOf(position));

					Intent intent = new Intent(context, MyClientProjectListingDetailShowBigImageActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}

		// The view is inserted at index 0 and returned, so the pager later passes this same view
		// to isViewFromObject and destroyItem.
		view.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * No state is saved or restored; the pager rebuilds its pages from images.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
