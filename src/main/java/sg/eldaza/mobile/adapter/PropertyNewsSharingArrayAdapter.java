/*
 * Supplies the rows of a list of share options, each showing its text from the given array and an
 * icon chosen by the row's position. getView inflates a row only when none is recycled, caches its
 * image and text views in a holder stored as the row's tag, and reuses that holder for recycled
 * rows.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;

public class PropertyNewsSharingArrayAdapter extends BaseAdapter {
	private Context context;
	private String[] shareOptionArray;
	/**
	 * Holds the row most recently bound; getView reassigns it on every call.
	 */
	private ViewHolder viewHolder;

	public PropertyNewsSharingArrayAdapter(Context context, String[] shareOptionArray) {
		this.context = context;
		this.shareOptionArray = shareOptionArray;
	}
	
	@Override
	public int getCount() {
		return shareOptionArray.length;
	}

	@Override
	public String getItem(int position) {
		return shareOptionArray[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated and its two views are looked up once; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.property_news_sharing_row,
					parent, false);
			viewHolder.shareImage = (ImageView) convertView
					.findViewById(R.id.imageView1);
			viewHolder.shareTextView = (TextView) convertView
					.findViewById(R.id.textView1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.shareTextView.setText(shareOptionArray[position]);
		// Icons follow the position, not the text, so the strings must come in the same order as
		// the seven drawables below; any position above 6 sets no icon here.
		switch (position) {
			case 0:
				viewHolder.shareImage.setImageResource(R.drawable.icon_copy);
				break;
			case 1:	
				viewHolder.shareImage.setImageResource(R.drawable.icon_facebook);
				break;
			case 2:
				viewHolder.shareImage.setImageResource(R.drawable.whatsapp);
				break;
			case 3:
				viewHolder.shareImage.setImageResource(R.drawable.icon_wechat);
				break;
			case 4:
				viewHolder.shareImage.setImageResource(R.drawable.icon_twitter);
				break;
			case 5:
				viewHolder.shareImage.setImageResource(R.drawable.email);
				break;
			case 6:
				viewHolder.shareImage.setImageResource(R.drawable.icon_sms);
				break;
			default:
				break;
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView shareImage;
		TextView shareTextView;
	}

}
