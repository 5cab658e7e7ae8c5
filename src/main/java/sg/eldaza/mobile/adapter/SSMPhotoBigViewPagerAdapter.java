package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.image.ImageLoader;

/**
 * One page per chat photo, showing the full photo fitted to the page.
 */
public class SSMPhotoBigViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<PhotoPO> photos;
	private ImageLoader imageLoader;

	public SSMPhotoBigViewPagerAdapter(Context context, List<PhotoPO> photos) {
		this.context = context;
		this.photos = photos;
		this.imageLoader = new ImageLoader(context, "listing");
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String url = photos.get(position).getUrl();
		if (!url.contains("http")) {
			url = PackageUtil.getBaseUrl(context) + url;
		}
		imageLoader.DisplayImage(url.replaceAll(" ", "%20"), imageView);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
