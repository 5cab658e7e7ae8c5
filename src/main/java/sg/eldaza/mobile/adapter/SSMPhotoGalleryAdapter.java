package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.image.ImageLoader;

/**
 * Grid of a chat's photos: square cells of the column width, each showing the photo's thumbnail
 * in the row layout's imageView_ssmPhoto. The grid's item click opens the big photo.
 */
public class SSMPhotoGalleryAdapter extends BaseAdapter {

	private Context context;
	private int layoutResourceId;
	private List<PhotoPO> photos;
	private int columnWidth;
	private ImageLoader imageLoader;

	public SSMPhotoGalleryAdapter(Context context, int layoutResourceId, List<PhotoPO> photos, int columnWidth) {
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.photos = photos;
		this.columnWidth = columnWidth;
		this.imageLoader = new ImageLoader(context, "listing");
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
			convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_ssmPhoto);
		PhotoPO photo = photos.get(position);
		String url = photo.getThumbnailUrl() != null ? photo.getThumbnailUrl() : photo.getUrl();
		if (!url.contains("http")) {
			url = PackageUtil.getBaseUrl(context) + url;
		}
		imageLoader.cancelLoadImage(imageView);
		imageLoader.DisplayImage(url.replaceAll(" ", "%20"), imageView);
		return convertView;
	}
}
