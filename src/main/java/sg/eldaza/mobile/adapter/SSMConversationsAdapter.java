/*
 * Feeds a list of messaging conversations, one row per conversation, and lets the user tick rows
 * and search them. getView styles each row by kind (a conversation named like the SRX constant, a
 * group chat, one named like the circles constant, a one-to-many broadcast, or a single contact
 * whose photo comes from the memory cache or the image loader), shows the send time relative to
 * today, and reports each tick to the owning activity. The filter queries the conversation and
 * message databases and refills the shown list in place. Ticks live on the conversation objects
 * and are mirrored by id in a second list, so filtering keeps them.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SSMConversationsActivity;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.SSMMessageDao;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.image.RoundedImageView;

public class SSMConversationsAdapter extends BaseAdapter implements Filterable {

	/**
	 * Owning activity: it supplies resources and database context and is told of every tick.
	 */
	private SSMConversationsActivity context;
	/**
	 * The list on screen; the filter clears and refills this same object, so the list passed in by
	 * the constructor or setConversations changes too.
	 */
	private List<SsmConversationPO> conversations;
	/**
	 * A separate copy taken at construction; getView adds a conversation listed later. Checkbox
	 * state is kept here by conversation id, so it survives the filter replacing the listed objects
	 * with freshly loaded ones.
	 */
	List<SsmConversationPO> conversationsForCheckbox;
	private boolean showCheckBox = false; 		// Show the checkbox?
	private ImageLoader imageLoader;
	/**
	 * Recreated on every getView; a finished download crops its bitmap with the latest one.
	 */
	private RoundedImageView imageRnd;
	/**
	 * Cache shared with the activity, keyed by the photo URL before spaces are encoded.
	 */
	private MemoryCache memoryCache = SSMConversationsActivity.getMemoryCache();
	/**
	 * The last rounded bitmap made by a download task, returned by getBmp.
	 */
	private Bitmap bmp;
	/**
	 * Ids of conversations found only through message text, rebuilt on each filter with a keyword.
	 */
	private List<String> filteredConversationIds;

	public SSMConversationsAdapter(SSMConversationsActivity context,
			List<SsmConversationPO> conversations,
			boolean showCheckBox) {
		imageLoader = new ImageLoader(this.context);
		this.context = context;
		this.conversations = conversations;
		conversationsForCheckbox = new ArrayList<SsmConversationPO>();
		conversationsForCheckbox.addAll(conversations);
		this.showCheckBox = showCheckBox;
	}

	@Override
	public int getCount() {
		return this.conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return this.conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewholder;
		// Inflates the row and looks up its thirteen views once; a recycled row carries the holder
		// as its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.ssm_conversations_list_row,parent, false);
			viewholder = new ViewHolder();
			viewholder.textViewNamePhone = (TextView) convertView.findViewById(R.id.textview_namePhone);
			viewholder.textViewLastMessage = (TextView) convertView.findViewById(R.id.textview_lastMessage);
			viewholder.textViewDate = (TextView) convertView.findViewById(R.id.textview_date);
			viewholder.checkBoxMessage = (CheckBox) convertView.findViewById(R.id.checkbox_message);
			viewholder.imageViewUnread = (ImageView) convertView.findViewById(R.id.imageview_unread);
			viewholder.ssmBadgeBlue=(TextView)convertView.findViewById(R.id.textView_ssmBadgeBlue);
			viewholder.ssmIconType = (ImageView) convertView.findViewById(R.id.imageView_ssmIconAgent);
			viewholder.ssmIconExclamation = (ImageView) convertView.findViewById(R.id.imageView_ssmIconSrx);
			viewholder.ssmIconExclamationGreen = (ImageView) convertView.findViewById(R.id.imageView_ssmIconExclamationGreen);
			viewholder.ssmIconStub=(ImageView) convertView.findViewById(R.id.imageView_ssmIconStub);
			viewholder.linearLayout_checkbox=(LinearLayout)convertView.findViewById(R.id.linearLayout_SSMCheckbox);
			viewholder.frameLayout_SSMEditIcon=(FrameLayout)convertView.findViewById(R.id.frameLayout_ssmIcon);
			viewholder.relativeLayout_ssmMessage=(RelativeLayout) convertView.findViewById(R.id.relativeLayout_ssmMessage);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		final SsmConversationPO conversation = this.conversations
				.get(position);

		// Last message
		viewholder.textViewLastMessage.setText(conversation.getMessage());
		
		// Format date
		Date date = DateUtil.convert(conversation.getDateSent(),"yyyy-MM-dd HH:mm:ss");
		// Relative to today: a send time after today's midnight shows the time of day (14:05
		// becomes 2:05 PM). An earlier one shows Yesterday when DateUtil reports a one-day
		// difference. Under seven days it shows the weekday abbreviation, and anything older shows
		// day/month/two-digit year.
		Calendar dateCal = new GregorianCalendar();
		dateCal.setTime(date);
		String formattedDate = null;
		// Any exception leaves formattedDate null, so the date view ends up empty.
		try {
			if (date.before(DateUtil.getSysdateWithoutTime())) {
				if (DateUtil.differenceInDays(dateCal, Calendar.getInstance()) == 1) {
					// Display 'Yesterday'
					formattedDate = this.context.getResources().getString(R.string.yesterday);
				} else if (DateUtil.differenceInDays(dateCal, Calendar.getInstance()) < 7) {
					// Display day of week (Sun, Mon...Sat)
					formattedDate = DateUtil.convert(date,"EEE");
				} else {
					formattedDate = DateUtil.convert(date,"dd/MM/yy");
				}
			} else {
				formattedDate = DateUtil.convert(date, "h:mm a");
			}
		} catch (Exception e) {};
		
		viewholder.textViewDate.setText(formattedDate);
		
		// Unread visibility
		String unread = conversation.getUnreadInd();
		// Boolean.valueOf gives true only for the text true in any letter case; null or any other
		// text counts as read, so the badge is hidden and the text drawn normal.
		if(Boolean.valueOf(unread)) {
			viewholder.imageViewUnread.setVisibility(View.VISIBLE);
			viewholder.ssmBadgeBlue.setVisibility(View.VISIBLE);
			viewholder.textViewLastMessage.setTypeface(null, Typeface.BOLD);

		} else {
			viewholder.imageViewUnread.setVisibility(View.GONE);
			viewholder.ssmBadgeBlue.setVisibility(View.GONE);
			viewholder.textViewLastMessage.setTypeface(null, Typeface.NORMAL);
		}
		
		imageRnd = new RoundedImageView(
				convertView.getContext());
		// A recycled row keeps the previous row's colours, status icons and pending photo load.
		// Each bind therefore resets to transparent backgrounds and black text and cancels any
		// load into the icon before a branch below restyles it.
		viewholder.setMessageBackgroundTextColor(convertView,
				convertView.getResources().getColor(R.color.transparent),
				convertView.getResources().getColor(R.color.transparent),
				convertView.getResources().getColor(R.color.transparent),
				convertView.getResources().getColor(R.color.black),
				convertView.getResources().getColor(R.color.black));
		imageLoader.cancelLoadImage(viewholder.ssmIconStub);
		//handle srx
		if(Constants.SSM_CONVERSATION_NAME_SRX.equalsIgnoreCase(conversation.getOtherUserName().trim())){
			viewholder.setMessageBackgroundTextColor(convertView,
					convertView.getResources().getColor(R.color.ssm_bg_light_blue),
					convertView.getResources().getColor(R.color.ssm_bg_light_blue),
					convertView.getResources().getColor(R.color.ssm_bg_light_blue),
					convertView.getResources().getColor(R.color.ssm_blue_text),
					convertView.getResources().getColor(R.color.ssm_blue_text));
			viewholder.ssmIconStub.setImageResource(R.drawable.ic_srx);
			viewholder.textViewNamePhone.setText(conversation.getOtherUserName() + " Announcements");
		} else if (Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT.equals(conversation.getType())) {
			// GROUP CHAT
			// Group icon
			viewholder.ssmIconStub.setImageResource(R.drawable.ic_ssm_group);
			// Title
			viewholder.textViewNamePhone.setText(StringUtil.isNullOrEmpty(conversation.getTitle()) ? "Group Chat" : conversation.getTitle());
		
		} else if (Constants.SSM_CONVERSATION_NAME_MY_CIRCLES.equalsIgnoreCase(conversation.getOtherUserName().trim())){
			// MY CIRCLES
			// Title
			viewholder.textViewNamePhone.setText(conversation.getOtherUserName());
			viewholder.ssmIconStub.setImageResource(R.drawable.ic_ssm_group);
		} else if(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY.equals(conversation.getType())){
			// Shows the name followed by the other user's number in brackets.
			viewholder.textViewNamePhone.setText(conversation.getOtherUserName() + " ("+conversation.getOtherUserNumber()+")");
			viewholder.ssmIconStub.setImageResource(R.drawable.ic_blast);
		} else {
			// Single-contact row: the stub is shown at once, then a cached photo replaces it or
			// the loader fetches one. The request uses the URL with spaces encoded as %20, while
			// the cache lookup uses the raw URL.
			String photoUrl = PackageUtil.getBaseUrl(context)
					+ "/mobile/iphone/photo.mobile3?type=A&userid="
					+ conversation.getOtherUser();
			viewholder.ssmIconStub.setImageResource(R.drawable.agent_stub2);
			Bitmap bmpAgent = memoryCache.get(photoUrl);
			if(bmpAgent == null) {
				imageLoader.DisplayRoundImage(photoUrl.replaceAll(" ","%20"), viewholder.ssmIconStub, context);
			} else {
				viewholder.ssmIconStub.setImageBitmap(bmpAgent);
			}
			viewholder.textViewNamePhone.setText(conversation.getOtherUserName());
		}
		
		viewholder.checkBoxMessage.setVisibility(showCheckBox ? View.VISIBLE
				: View.GONE);
		
		// Get the corresponding conversation for checkbox
		SsmConversationPO conversationForCheckboxTemp = null;
		// Finds the snapshot entry with the same id; the loop does not stop at a match, so with
		// duplicate ids the last one wins.
		for (SsmConversationPO convo : conversationsForCheckbox) {
			if(conversation.getConversationId().equals(convo.getConversationId())) {
				conversationForCheckboxTemp = convo;
			}
		}
		// A conversation loaded after the snapshot was taken joins it here.
		if (conversationForCheckboxTemp == null) {
			conversationForCheckboxTemp = conversation;
			conversationsForCheckbox.add(conversation);
		}
		final SsmConversationPO conversationForCheckbox = conversationForCheckboxTemp;
		
		// The box shows the listed object's state, which the filter copies from the snapshot when
		// it reloads the list.
		viewholder.checkBoxMessage.setChecked(conversation.isCheckBoxState());
		
		viewholder.checkBoxMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled when this runs. The listener sets the same state on
				// the listed object and on its snapshot twin, so the tick survives the next
				// filter, then updates the activity's selection and calls determineCheckAll.
				if (viewholder.checkBoxMessage.isChecked()) {
					conversation.setCheckBoxState(true);
					conversationForCheckbox.setCheckBoxState(true);
					context.addSelectedConversation(conversation);
				} else {
					conversation.setCheckBoxState(false);
					conversationForCheckbox.setCheckBoxState(false);
					context.removeSelectedConversation(conversation);
				}
				context.determineCheckAll();
			}
		});
		
		
		return convertView;
	}

	public boolean[] getCheckBoxState() {
		// Ticks in the current display order, so index i matches getItem(i); an empty list gives
		// an empty array.
		boolean[] checkBoxState = new boolean[this.conversations.size()];
		for (int i=0; i < this.conversations.size(); i++) {
			checkBoxState[i] = conversations.get(i).isCheckBoxState();
		}
		return checkBoxState;
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	/**
	 * Takes effect only when rows are next bound, so the list must be redrawn afterwards.
	 */
	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}
	
	/**
	 * The listed items and the copies in conversationsForCheckbox are cleared, so a later filter
	 * brings back no checked state.
	 */
	public void clearAllCheckbox() {
		// Nothing is redrawn here; visible boxes change at the next getView.
		for (int i = 0; i < this.conversations.size(); i++) {
			this.conversations.get(i).setCheckBoxState(false);
		}
		for (SsmConversationPO convo : conversationsForCheckbox) {
			convo.setCheckBoxState(false);
		}
	}

	@Override
	public Filter getFilter() {
		// A new Filter is built on each call. performFiltering runs off the UI thread and reads
		// the databases, and publishResults applies its list on the UI thread.
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Replaces the contents rather than the reference, then asks the list view to
				// redraw.
				if (results.values != null) {
					conversations.clear();
					conversations.addAll((List<SsmConversationPO>) results.values);
				}
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// The matches are handed to publishResults, which refills the displayed list on
				// the UI thread.
				FilterResults results = new FilterResults();
				// Filter conversations by keyword
				List<SsmConversationPO> filtered = new ArrayList<SsmConversationPO>();
				results.values = filtered;
				SSMConversationDao conversationsDao = new SSMConversationDao(context);
				conversationsDao.open();
				// An empty keyword reloads every conversation, then restores ticks from the
				// snapshot by conversation id.
				if (StringUtil.isNullOrEmpty(constraint.toString())) {
					filtered.addAll(conversationsDao.getAllSsmConversations());
					//copy checkbox state
					for (SsmConversationPO po : filtered) {
						for (SsmConversationPO poTemp : conversationsForCheckbox) {
							if(poTemp.getConversationId().equals(po.getConversationId())) {
								po.setCheckBoxState(poTemp.isCheckBoxState());
							}
						}
					}
				} else {
					// Otherwise the conversations matched by the keyword come first.
					List<SsmConversationPO> foundConversations = conversationsDao.getConversationsByKeyword(constraint.toString());
					if(foundConversations != null) {
						filtered.addAll(foundConversations);
					}
					//copy checkbox state
					for (SsmConversationPO po : filtered) {
						for (SsmConversationPO poTemp : conversationsForCheckbox) {
							if(poTemp.getConversationId().equals(po.getConversationId())) {
								po.setCheckBoxState(poTemp.isCheckBoxState());
							}
						}
					}
					
					// Fetch all conversation IDs that are filtered by message content
					SSMMessageDao messageDao = new SSMMessageDao(context);
					messageDao.open();
					List<String> conversationIds = messageDao.getConversationIdByKeyword(constraint.toString());
					messageDao.close();
					// Only add those conversation IDs that are not already in the conversations
					filteredConversationIds = new ArrayList<String>();
					for (String conId : conversationIds) {
						boolean found = false;
						for(SsmConversationPO addedPO : filtered) {
							if(conId.equals(addedPO.getConversationId())){
								found = true;
								break;
							}
						}
						if(!found) filteredConversationIds.add(conId);
					}
					// The missing conversations are fetched in one query by id, through a second
					// DAO opened while the first is still open.
					if(filteredConversationIds != null && filteredConversationIds.size() > 0) {
						// Only fetch the conversations that are not already in conversations
						SSMConversationDao conversationDAO = new SSMConversationDao(context);
						conversationDAO.open();
						List<SsmConversationPO> conversationPOList = conversationDAO.getSsmConversationByIds(filteredConversationIds);
						conversationDAO.close();
						if(conversationPOList != null) {
							filtered.addAll(conversationPOList);
						}
					}
				}
				// The first DAO is closed only here, after both branches.
				conversationsDao.close();
				return results;
			}
		};
		return filter;
	}
	
	/**
	 * Caches a row's views, kept as that row's tag.
	 */
	private static class ViewHolder {
		private TextView textViewNamePhone;
		private TextView textViewLastMessage;
		private TextView textViewDate;
		private CheckBox checkBoxMessage;
		private ImageView imageViewUnread;
		private ImageView ssmIconType;
		private ImageView ssmIconExclamation;
		private ImageView ssmIconExclamationGreen;
		private ImageView ssmIconStub;
		private TextView ssmBadgeBlue;
		private LinearLayout linearLayout_checkbox;
		private FrameLayout frameLayout_SSMEditIcon;
		private RelativeLayout relativeLayout_ssmMessage;

		/**
		 * Hides the three status icons, sets the checkbox strip, icon frame and message area
		 * backgrounds, and colours the title and message text. getView calls it once to reset each
		 * row and again for the announcement style.
		 */
		private void setMessageBackgroundTextColor(View view, int checkboxBackground, int iconBackground,
				int messageBackground, int titleColor, int textColor) {
			ssmIconType.setVisibility(View.GONE);
			ssmIconExclamation.setVisibility(View.GONE);
			ssmIconExclamationGreen.setVisibility(View.GONE);
			linearLayout_checkbox.setBackgroundColor(checkboxBackground);
			frameLayout_SSMEditIcon.setBackgroundColor(iconBackground);
			relativeLayout_ssmMessage.setBackgroundColor(messageBackground);
			textViewNamePhone.setTextColor(titleColor);
			textViewLastMessage.setTextColor(textColor);
		}
	}
	
	public List<SsmConversationPO> getConversations() {
		return conversations;
	}

	/**
	 * Replaces the reference without touching the snapshot; a new conversation joins the snapshot
	 * when getView first draws it.
	 */
	public void setConversations(List<SsmConversationPO> conversations) {
		this.conversations = conversations;
	}
	
	/**
	 * A bitmap drawable placed in an ImageView that weakly remembers which download task owns that
	 * view, so a finished task can tell whether the view was reused.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<DownloadImageTask> downloadImageTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, DownloadImageTask downloadImageTask) {
			super(res, bitmap);
			downloadImageTaskReference = new WeakReference<DownloadImageTask>(downloadImageTask);
		}

		public DownloadImageTask getDownloadImageTask() {
			return downloadImageTaskReference.get();
		}
	}
	
	/**
	 * Returns the owning task when the view's current drawable is an AsyncDrawable; for a null
	 * view or any other drawable it returns null.
	 */
	private static DownloadImageTask getDownloadImageTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getDownloadImageTask();
			}
		}
		return null;
	}

	/**
	 * Background task to download images asynchronously
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, HashMap<String, Bitmap>> {
		/**
		 * Weak, so a pending download does not keep the view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;
		
		DownloadImageTask(ImageView imageView) {
			this.imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected HashMap<String, Bitmap> doInBackground(String... urls) {
			// Fetches only the first URL; the map pairs it with the bitmap, which may be null.
			HashMap<String,Bitmap> map = new HashMap<String, Bitmap>();
			map.put(urls[0], ImageUtil.getBitmapFromURL(urls[0]));
			return map;
		}

		@Override
		protected void onPostExecute(HashMap<String,Bitmap> result) {
			// The result is applied only when the task was not cancelled, a bitmap came back and
			// the view still points at this task. The bitmap is then cropped round at size 80,
			// shown, kept in bmp and cached under its URL.
			if (!isCancelled()) {
				for (Map.Entry<String,Bitmap> entry : result.entrySet()) {
					if(entry.getValue() != null) {
						if (imageViewReference != null) {
							ImageView imageView = imageViewReference.get();
							DownloadImageTask downloadImageTask = getDownloadImageTask(imageView);
							if (this == downloadImageTask) {
								bmp = imageRnd.getCroppedBitmap(entry.getValue(), 80);
								imageView.setImageBitmap(bmp);
								memoryCache.put(entry.getKey(), bmp);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The last bitmap set by a finished download, or null before any.
	 */
	public Bitmap getBmp() {
		return bmp;
	}
}
