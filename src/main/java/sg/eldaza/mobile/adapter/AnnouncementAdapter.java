/*
 * Lists project announcements, each row showing the project name with an optional agency, the
 * message, the sender and the send date, and narrows the list by a search text. The constructor
 * keeps the caller's list as the displayed list and copies its entries into temparraylist. filter
 * rebuilds the displayed list from that copy and redraws, so the caller's list changes in place
 * with each search.
 */
package sg.eldaza.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.ProjectAnnouncementPO;

@SuppressLint("ViewHolder")
public class AnnouncementAdapter extends BaseAdapter {

	private List<ProjectAnnouncementPO> announcements;
	private Context context;
	/**
	 * Snapshot of all announcements taken at construction. filter always starts from it, so
	 * clearing a search brings every entry back.
	 */
	private ArrayList<ProjectAnnouncementPO> temparraylist = new ArrayList<ProjectAnnouncementPO>();

	public AnnouncementAdapter(Context context,
			List<ProjectAnnouncementPO> announcements) {
		super();
		this.context = context;
		this.announcements = announcements;
		temparraylist.addAll(announcements);
	}

	public int getCount() {
		return announcements.size();
	}

	@Override
	public Object getItem(int position) {
		return announcements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder = null;
		ProjectAnnouncementPO ancePO = (ProjectAnnouncementPO) announcements
				.get(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.announcement_row, parent,
					false);
			viewholder = new ViewHolder();
			viewholder.projectName = ((TextView) convertView
					.findViewById(R.id.Prjocetname_textView));
			viewholder.message = ((TextView) convertView
					.findViewById(R.id.Message_textView));
			viewholder.sender = ((TextView) convertView
					.findViewById(R.id.Sender_textView));
			viewholder.dateSent = ((TextView) convertView
					.findViewById(R.id.DateSent_textView));
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// A null or empty agency name shows the project name alone; otherwise the agency is
		// appended in brackets, as in "Name(Agency)".
		String agencyname = ancePO.getAgencyName();
		if (agencyname == null || agencyname.equals("")) {
			viewholder.projectName.setText(ancePO.getProjectName());
		} else {
			viewholder.projectName.setText(ancePO.getProjectName() + "("
					+ ancePO.getAgencyName() + ")");
		}

		viewholder.message.setText(ancePO.getMessage());
		viewholder.sender.setText(ancePO.getSender());
		viewholder.dateSent.setText(ancePO.getDateSent());

		return convertView;
	}

	private static class ViewHolder {
		private TextView projectName;
		private TextView message;
		private TextView sender;
		private TextView dateSent;
		private TextView agencyName;
		private TextView encryptedProjectId;
	}

	// Filter Class
	public void filter(String charText) {
		System.out.println("announcement in filter" + announcements.toString());
		System.out.println("templist in filter" + temparraylist.toString());
		// The search text is lowercased in the default locale, the same way as each field below,
		// so matching ignores case.
		String s = charText.toLowerCase(Locale.getDefault());
		announcements.clear();
		// An empty search restores every entry from the snapshot in its original order.
		if (s.length() == 0) {
			announcements.addAll(temparraylist);
			System.out.println("no char in search announcements" + announcements);
		} else {
			for (ProjectAnnouncementPO ance : temparraylist) {
				// An entry matches when the text occurs in any of project name, agency name,
				// message, sender or date sent; only agency name is checked for null. For example,
				// "tow" matches a project named "Tower A".
				if (ance.getProjectName().toLowerCase(Locale.getDefault())
						.contains(s)
						|| (ance.getAgencyName() != null && ance.getAgencyName().toLowerCase(Locale.getDefault())
								.contains(s))
						|| ance.getMessage().toLowerCase(Locale.getDefault())
								.contains(s)
						|| ance.getSender().toLowerCase(Locale.getDefault())
								.contains(s)
						|| ance.getDateSent().toLowerCase(Locale.getDefault())
								.contains(s)) {
					announcements.add(ance);
					System.out.println("in looping" + announcements.toString());
				}
				
			}
		}
		System.out.println("sorted" + announcements.toString());
		// Makes the list view read getCount and getView again from the rebuilt list.
		notifyDataSetChanged();
	}

}
