/*
 * Turns each URL string into a fixed-size square thumbnail through one shared ImageLoader. Views
 * are built once and rebound when recycled. A null list gives a count of zero, so the gallery then
 * asks for no items.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.image.ImageLoader;

/**
 * Gallery strip of a project's thumbnails, loaded from their URLs (paths without "http" are
 * relative to the base URL).
 */
public class GalleryProjectImageAdapter extends BaseAdapter {

	private static final int THUMBNAIL_SIZE_DP = 80;

	private Context context;
	private List<String> imageUrls;
	private ImageLoader imageLoader;

	public GalleryProjectImageAdapter(Context context, List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.imageLoader = new ImageLoader(context, "listing");
	}

	@Override
	public int getCount() {
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// The 80 dp size is converted to pixels by screen density, e.g. 160 px a side at
			// density 2.0. This is done only when a new view is made.
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMBNAIL_SIZE_DP, context.getResources().getDisplayMetrics());
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		String url = imageUrls.get(position);
		// Any URL containing "http" anywhere is used as is. Otherwise, e.g. "/img/a b.jpg" becomes
		// the base URL plus "/img/a b.jpg", and its space is then encoded, ending in
		// "/img/a%20b.jpg".
		if (!url.contains("http")) {
			url = PackageUtil.getBaseUrl(context) + url;
		}
		// A recycled view may still be loading another position's image, so that load is cancelled
		// before this one starts.
		imageLoader.cancelLoadImage(imageView);
		imageLoader.DisplayImage(url.replaceAll(" ", "%20"), imageView);
		return imageView;
	}
}
