/*
 * Binds news items into rows that show a thumbnail, title, post date with an optional view count,
 * and a summary overlay. Row children are found once and kept in a ViewHolder stored as the row's
 * tag. A summary button fades the overlay in or out over 300 ms and records the result in the
 * item's isShown flag. getView reads that flag on every bind, so a reused row shows the overlay
 * state of the item it now holds.
 */
package sg.eldaza.mobile.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.ScaleImageView;
import sg.eldaza.mobile.domain.PropertyNewsPO;
import sg.eldaza.mobile.image.ImageLoader;

public class XTVListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference; getCount calls size() on it directly, so it must not be null.
	 */
	private ArrayList<PropertyNewsPO> xtvList;
	private ImageLoader imageLoader;
	
	public XTVListAdapter(Context context, ArrayList<PropertyNewsPO> xtvList){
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
		// The position doubles as the id, so ids follow list order rather than item identity.
		return position;
	}
	
	@Override
	public View getView(final int position,View convertView,ViewGroup parent){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final PropertyNewsPO xtvVideo = getItem(position);
		final ViewHolder holder;		
		if(convertView == null){
			holder = new ViewHolder();

			// The row is inflated against parent without attaching, so the list's layout params
			// apply and the list adds the row itself.
			convertView = inflater.inflate(R.layout.xtv_list_row, parent, false);
			holder.xtvYoutubeImg = (ScaleImageView)convertView.findViewById(R.id.imageView1);
			holder.xtvTitle = (TextView)convertView.findViewById(R.id.textView_title);
			holder.xtvPostDate = (TextView)convertView.findViewById(R.id.textView_postDate);
			holder.xtvSummary = (TextView)convertView.findViewById(R.id.textView_summary);
			holder.summaryLayout = (RelativeLayout) convertView.findViewById(R.id.rL_SummaryBackground);
			holder.summaryButton = (TextView)convertView.findViewById(R.id.textView_summaryButton);

			convertView.setTag(holder);
		}else{
			holder =  (ViewHolder)convertView.getTag();
		}

		holder.xtvTitle.setText(xtvVideo.getTitle());
		// Content is HTML, rendered and then reduced to plain text, so its formatting is dropped.
		holder.xtvSummary.setText(Html.fromHtml(xtvVideo.getContent()).toString());
		if(xtvVideo.getViews() > 0){
			// The count is comma-grouped and set after the date behind a middle dot; with zero
			// views only the date shows.
			holder.xtvPostDate.setText(xtvVideo.getDatePosted()+ " \u00B7 "+StringUtil.addCommasToNumber(String.valueOf(xtvVideo.getViews())) +" views");
		}else{
			holder.xtvPostDate.setText(xtvVideo.getDatePosted());
		}

		final View view = holder.summaryLayout;
		holder.summaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is fetched again by the position captured when this row was bound.
				PropertyNewsPO video = xtvList.get(position);
				System.out.println("****" +position);
				// A null flag counts as hidden, so the first tap fades the overlay in.
				if(!Boolean.TRUE.equals(video.getIsShown())){
					video.setIsShown(true);
					view.setAlpha(0);
					// When the fade ends, the listener sets the final alpha explicitly.
					view.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							view.setAlpha(1);
						}
					});
				}else if(video.getIsShown()){
					video.setIsShown(false);
					view.setAlpha(1);
					view.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							view.setAlpha(0);
						}
					});

				}

			}
		});

		System.out.println(" xtvVideo " + xtvVideo);
		// A null flag counts as hidden here as well, matching the click handler.
		if(xtvVideo.getIsShown() != null && xtvVideo.getIsShown()){
			holder.summaryLayout.setAlpha(1);
		}else{
			holder.summaryLayout.setAlpha(0);
		}

		try {
			// The value of getUrl is inserted as a path segment of the thumbnail address. If the
			// result is not a valid URI, the stack trace is printed and no image is requested.
			URI uri = new URI("http://img.youtube.com/vi/"+xtvVideo.getUrl()+"/mqdefault.jpg");
			imageLoader.DisplayImage(uri.toString(),holder.xtvYoutubeImg, true);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return convertView;
	}	

	
	static class ViewHolder {
		ScaleImageView xtvYoutubeImg;
		TextView xtvTitle;
		TextView xtvPostDate;
		TextView xtvSummary;
		RelativeLayout summaryLayout;
		TextView summaryButton;
	}
}
