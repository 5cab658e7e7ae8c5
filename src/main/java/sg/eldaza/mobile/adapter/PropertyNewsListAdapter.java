/*
 * Feeds a list of PropertyNewsPO items into two row layouts: an image-led first row, and compact
 * rows with title, source, date, summary and an optional thumbnail. getItemViewType picks the big
 * layout only for position 0, and only when hideBigArticleView is false and the first item has an
 * image URL. getView binds the big layout from a fresh inflation on each call. Compact rows reuse
 * a ViewHolder kept in the row tag. Before ImageLoader fetches an image, spaces in its URL are
 * replaced with %20.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import sg.com.evnefen.xvaluewidget.infra.StringUtil;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.component.ScaleImageView;
import sg.eldaza.mobile.domain.PropertyNewsPO;
import sg.eldaza.mobile.image.ImageLoader;

public class PropertyNewsListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PropertyNewsPO> newsList;

	/**
	 * getItemViewType reads this on each call, so after a change, notifyDataSetChanged is needed
	 * for visible rows to switch layout.
	 */
	public boolean isHideBigArticleView() {
		return hideBigArticleView;
	}

	public void setHideBigArticleView(boolean hideBigArticleView) {
		this.hideBigArticleView = hideBigArticleView;
	}

	private boolean hideBigArticleView;
	/**
	 * Holder for the compact row being bound; each getView call reassigns it.
	 */
	private ViewHolder viewHolder;
	private ImageLoader imageLoader;

	public PropertyNewsListAdapter(Context context, ArrayList<PropertyNewsPO> objects, boolean hideBigView) {

		this.context = context;
		this.newsList = objects;
		this.hideBigArticleView = hideBigView;
		this.imageLoader = new ImageLoader(context, "others");

	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public PropertyNewsPO getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * getItemViewType returns only 0 and 1, which fits the 0 to count-1 range that ListView
	 * expects.
	 */
	@Override
	public int getViewTypeCount() {
		// Count of different layouts
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// One for the big first row (also when the list is empty)
		int viewType = 1;
		if (newsList.size() > 0) {
			// Zero for normal rows
			if (hideBigArticleView || position != 0 || StringUtil.isNullOrEmpty(getItem(0).getImageUrl())) {
				viewType = 0;
			} else {
				viewType = 1;
			}
		}
		return viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mainView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PropertyNewsPO news = getItem(position);

		// Only type-0 rows go through convertView recycling; the big row ignores convertView and
		// is inflated anew.
		if (getItemViewType(position) == 0) {
			if (convertView == null) {
				System.out.println("reach convertView == null");
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.property_news_list_row, parent, false);
				viewHolder.newsTitle = (TextView) convertView.findViewById(R.id.newsTitleTextView);
				viewHolder.postedDate = (TextView) convertView.findViewById(R.id.textViewPostedDate);
				viewHolder.sourceTitle = (TextView) convertView.findViewById(R.id.sourceTextView);
				viewHolder.shortDisc = (TextView) convertView.findViewById(R.id.shortDescTextView);
				viewHolder.newsThumbnail = (ImageView) convertView.findViewById(R.id.newsImageView);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Both fonts are loaded from assets on every bind of a compact row.
			Typeface font = Typeface.createFromAsset(context.getAssets(), "Roboto_Regular.ttf");
			Typeface headerfont = Typeface.createFromAsset(context.getAssets(), "Roboto_Bold.ttf");

			viewHolder.newsTitle.setTypeface(headerfont);
			viewHolder.sourceTitle.setTypeface(font);
			viewHolder.shortDisc.setTypeface(font);

			// Empty title, source or date clear the view's existing text.
			if (!StringUtil.isNullOrEmpty(news.getTitle())) {
				viewHolder.newsTitle.setText(news.getTitle());
			} else {
				viewHolder.newsTitle.setText("");
			}

			if (!StringUtil.isNullOrEmpty(news.getSource())) {
				viewHolder.sourceTitle.setText(news.getSource());
			} else {
				viewHolder.sourceTitle.setText("");
			}

			// The date check uses the app's own StringUtil, while the title and source checks use
			// the xvaluewidget one.
			if (!sg.eldaza.mobile.common.StringUtil.isNullOrEmpty(news.getDatePosted())) {
				viewHolder.postedDate.setText("Posted on " + news.getDatePosted());
			} else {
				viewHolder.postedDate.setText("");
			}

			// The short content is set without an empty check.
			viewHolder.shortDisc.setText(news.getContentShort());

			// Handle Thumbnail image
			if (StringUtil.isNullOrEmpty(news.getImageUrlSmall())) {
				viewHolder.newsThumbnail.setVisibility(View.GONE);
			} else {
				viewHolder.newsThumbnail.setVisibility(View.VISIBLE);

				URI mUri;
				try {
					mUri = new URI(news.getImageUrlSmall().replace(" ", "%20"));
					imageLoader.DisplayImage(mUri.toString(), viewHolder.newsThumbnail, true);

				} catch (URISyntaxException e) {
					e.printStackTrace();
					viewHolder.newsThumbnail.setVisibility(View.GONE);
				}
			}

			mainView = convertView;
		} else {
			// getImageUrl is non-empty here, because type 1 is returned only in that case. If the
			// URI fails to parse, no image is requested, but the text fields below are still set.
			mainView = inflater.inflate(R.layout.property_news_list_first_row, parent, false);
			ScaleImageView bigImageView = (ScaleImageView) mainView.findViewById(R.id.bigImageViewtest);
			TextView titleTextView = (TextView) mainView.findViewById(R.id.titleTextView);
			TextView postDateTextView = (TextView) mainView.findViewById(R.id.postDateTextView);
			TextView sourceTextView = (TextView) mainView.findViewById(R.id.sourceTextView);
			TextView shortContentTextView = (TextView) mainView.findViewById(R.id.shortContentTextView);

			Typeface font = Typeface.createFromAsset(context.getAssets(), "Roboto_Regular.ttf");
			Typeface headerfont = Typeface.createFromAsset(context.getAssets(), "Roboto_Bold.ttf");

			titleTextView.setTypeface(headerfont);
			postDateTextView.setTypeface(font);
			sourceTextView.setTypeface(font);
			shortContentTextView.setTypeface(font);

			try {
				System.out.println("big image - " + news.getImageUrl().replace(" ", "%20"));
				URI mUri = new URI(news.getImageUrl().replace(" ", "%20"));
				imageLoader.DisplayImage(mUri.toString(), bigImageView, true);

			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			// Unlike compact rows, these fields are set without empty checks.
			titleTextView.setText(news.getTitle());
			postDateTextView.setText("Posted on " + news.getDatePosted());
			sourceTextView.setText(news.getSource());
			shortContentTextView.setText(news.getContentShort());
		}
		return mainView;
	}

	/**
	 * Child views of one compact row, stored in that row's tag for reuse.
	 */
	static class ViewHolder {
		TextView newsTitle;
		TextView postedDate;
		TextView sourceTitle;
		TextView shortDisc;
		ImageView newsThumbnail;
	}

}
