/*
 * Hands the gallery one ImageView per bitmap, reading the shared list directly on every call.
 * Count, item and view therefore all reflect the list as it is at that moment, and item ids are
 * simply positions.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * Gallery of photos already loaded as bitmaps, each shown whole and filling the gallery. The
 * caller changes the list and calls notifyDataSetChanged.
 */
public class AgentConnectGalleryShowBigPhotoAdapter extends BaseAdapter {

	private Context context;
	private List<Bitmap> bitmaps;

	public AgentConnectGalleryShowBigPhotoAdapter(Context context, List<Bitmap> bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast expects any recycled view to be an ImageView this adapter built. Layout and
		// scaling are set only when a view is first created, so a reused view needs only its
		// bitmap replaced.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageBitmap(bitmaps.get(position));
		return imageView;
	}
}
