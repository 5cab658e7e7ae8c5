/*
 * Binds the same news items into compact rows showing a thumbnail, a title, and the post date with
 * an optional view count. Each row's children are found once and kept in a ViewHolder stored as
 * the row's tag.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.PropertyNewsPO;
import sg.eldaza.mobile.image.ImageLoader;

public class XTVSuggestedListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<PropertyNewsPO> xtvList;
	private ImageLoader imageLoader;
	
	public XTVSuggestedListAdapter(Context context, ArrayList<PropertyNewsPO> xtvList){
		this.context = context;
		this.xtvList = xtvList;
		this.imageLoader = new ImageLoader(context, "listing");
	}
	@Override
	public int getCount(){
		return xtvList.size();
	}
	
	@Override
	public PropertyNewsPO getItem(int position){
		return xtvList.get(position);
	}
	
	@Override
	public long getItemId(int position){
		return position;
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PropertyNewsPO xtvVideo = getItem(position);
		final ViewHolder holder;		
		// Child lookups happen only when a row is first inflated; reused rows take their holder
		// from the tag.
		if(convertView == null){
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.xtv_suggested_list_row, parent, false);
			holder.xtvYoutubeImg = (ImageView)convertView.findViewById(R.id.imageView1);
			holder.xtvTitle = (TextView)convertView.findViewById(R.id.textView_title);
			holder.xtvPostDate = (TextView)convertView.findViewById(R.id.textView_postDate);

			convertView.setTag(holder);
		}else{
			holder =  (ViewHolder)convertView.getTag();
		}

		holder.xtvTitle.setText(xtvVideo.getTitle());
		// With a positive count, the comma-grouped views follow the date behind a middle dot;
		// otherwise only the date is shown.
		if(xtvVideo.getViews() > 0){
			holder.xtvPostDate.setText(xtvVideo.getDatePosted()+ " \u00B7 "+StringUtil.addCommasToNumber(String.valueOf(xtvVideo.getViews())) +" views");
		}else{
			holder.xtvPostDate.setText(xtvVideo.getDatePosted());
		}
		
		try {
			// The thumbnail address is built from getUrl as a path segment; an invalid URI only
			// prints a stack trace and skips the image request.
			URI uri = new URI("http://img.youtube.com/vi/"+xtvVideo.getUrl()+"/mqdefault.jpg");
			imageLoader.DisplayImage(uri.toString(),holder.xtvYoutubeImg, true);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return convertView;
	}
		
	
	static class ViewHolder {
		ImageView xtvYoutubeImg;
		TextView xtvTitle;
		TextView xtvPostDate;
		
	}
}
