/*
 * Shows queued agents in expandable rows and lets a search box narrow them. memberList is the
 * caller's list and is what the rows display; originalMemberList is a private snapshot taken in
 * the constructor. Filtering always searches the snapshot and then rewrites memberList in place.
 * Each row's expanded state is stored on its member object through isClientSubDetailShowed, so
 * getView can restore it after recycling. A tap toggles that flag and plays a background
 * transition.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.NewProjectMemberPO;

public class NPMQueueAgentsAdapter extends BaseAdapter implements Filterable {

	/**
	 * This is the caller's own list, so a filter pass clears and refills it, and the caller sees
	 * the change.
	 */
	private List<NewProjectMemberPO> memberList;

	private boolean fromStatusView = false;
	
	/**
	 * The snapshot is taken only once. Members added to memberList later are never matched by a
	 * search, but widening a query always brings back earlier matches.
	 */
	private List<NewProjectMemberPO> originalMemberList;
	
	private Context context;
	
	public NPMQueueAgentsAdapter(Context ctx,
			List<NewProjectMemberPO> memberList,boolean fromStatusView) {
		context = ctx;
		this.memberList = memberList;
		this.originalMemberList = new ArrayList<NewProjectMemberPO>();
		this.originalMemberList.addAll(memberList);
		this.fromStatusView = fromStatusView;
	}

	public int getCount() {
		return memberList.size();
	}

	public Object getItem(int position) {
		return memberList.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.npm_queue_agents_row, parent, false);
		}
		
		final NewProjectMemberPO memberPO = memberList.get(position);
		
		TextView clientNameTV = (TextView) convertView
				.findViewById(R.id.textView_name);
		clientNameTV.setText(memberPO.getName());
		
		TextView mobileTV = (TextView) convertView
				.findViewById(R.id.textView_mobile);
		mobileTV.setText(memberPO.getMobile());
		
		TextView emailTV = (TextView) convertView
				.findViewById(R.id.textView_email);
		emailTV.setText(memberPO.getEmail());
		
		TextView queueTV = (TextView) convertView
				.findViewById(R.id.textView_queueNo);
		String queueNo = memberPO.getQueueNumber();
		// A null or empty queue number is shown as "Serving Invite".
		if (StringUtil.isNullOrEmpty(queueNo)) {
			queueNo = "Serving Invite";
		}
		queueTV.setText(queueNo);
		
		LinearLayout clientDetailsLayout = (LinearLayout) convertView
				.findViewById(R.id.linearlayout_clientDetails);
		
		LinearLayout clientSubDetailsLayout = (LinearLayout) convertView
				.findViewById(R.id.linearlayout_clientSubDetails);
		
		// Visibility and background come from the member's stored flag. Static cell drawables are
		// used here; the transition drawables are used only on a tap.
		clientSubDetailsLayout.setVisibility(memberPO.isClientSubDetailShowed() ? View.VISIBLE
				: View.GONE);
		clientDetailsLayout.setBackgroundResource(memberPO.isClientSubDetailShowed() ? R.drawable.cmselectedcell
				: R.drawable.cmgreycell);
		
		TextView removeFromQueueTV = (TextView) convertView
				.findViewById(R.id.textView_remove);

		// fromStatusView is set only in the constructor, so every row of one adapter takes the
		// same branch.
		if(fromStatusView){
			removeFromQueueTV.setVisibility(View.INVISIBLE);
		}
		handleClientDetailsLayer(memberPO, position, convertView);
		
		return convertView;
	}
	
	/**
	 * Resets the row's padding and installs a tap listener that expands or collapses the
	 * sub-details for this member.
	 */
	protected void handleClientDetailsLayer(final NewProjectMemberPO apptPO,
			final int position, View convertView) {
		final LinearLayout clientDetailsLayout = (LinearLayout) convertView
				.findViewById(R.id.linearlayout_clientDetails);
		
		final LinearLayout clientSubDetailsLayout = (LinearLayout) convertView
				.findViewById(R.id.linearlayout_clientSubDetails);
		// Padding is applied after the backgrounds are set, because assigning a background
		// resource can replace a view's padding with the drawable's own.
		float padding = context.getResources().getDimension(R.dimen.npm_allAgentsPadding);
		clientDetailsLayout.setPadding((int) padding, (int) padding, (int) padding,
				(int) padding);
		clientSubDetailsLayout.setPadding((int) padding, (int) padding, (int) padding,
				(int) padding);
		
		// The listener is replaced on each bind, so it always toggles the member the row currently
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				float padding = context.getResources().getDimension(R.dimen.npm_allAgentsPadding);
				if (apptPO.isClientSubDetailShowed()) {
					clientSubDetailsLayout.setVisibility(View.GONE);
					// Collapsing uses the reverse transition and expanding uses the forward one.
					// The flag is then flipped so that the next getView draws the same state.
					changeBackground(clientDetailsLayout, true);
					apptPO.setClientSubDetailShowed(false);
				} else {
					clientSubDetailsLayout.setVisibility(View.VISIBLE);
					changeBackground(clientDetailsLayout, false);
					apptPO.setClientSubDetailShowed(true);
				}
				// Padding is reapplied after changeBackground for the same reason as in the bind.
				clientDetailsLayout.setPadding((int) padding, (int) padding, (int) padding,
						(int) padding);
				clientSubDetailsLayout.setPadding((int) padding, (int) padding, (int) padding,
						(int) padding);
			}
		});
	}

	/**
	 * Both drawables must be transition drawables, or the cast to TransitionDrawable throws. The
	 * animation runs for 500 ms.
	 */
	private void changeBackground(LinearLayout apptDetailsLayout, boolean reverse) {
		if (reverse) {
			apptDetailsLayout
					.setBackgroundResource(R.drawable.client_bg_transition_reverse);
		} else {
			apptDetailsLayout
					.setBackgroundResource(R.drawable.client_bg_transition);
		}
		TransitionDrawable transition = (TransitionDrawable) apptDetailsLayout
				.getBackground();
		transition.startTransition(500);
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// If no values come back, the list stays as it is, but the view is still told to
				// redraw.
				if (results.values != null) {
					@SuppressWarnings("unchecked")
					List<NewProjectMemberPO> resultMembers = (List<NewProjectMemberPO>) results.values;
					memberList.clear();
					memberList.addAll(resultMembers);
				}
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				List<NewProjectMemberPO> resultMembers = new ArrayList<NewProjectMemberPO>();

				// Do search
				String searchKeyword = constraint.toString();
				for (NewProjectMemberPO member : originalMemberList) {
					String name = member.getName();
					String mobile = member.getMobile() == null ? "" : member.getMobile();
					String email = member.getEmail() == null ? "" : member.getEmail();
					if (name.toLowerCase().indexOf(
							searchKeyword.toLowerCase()) > -1
							|| mobile.toLowerCase().indexOf(
									searchKeyword.toLowerCase()) > -1
							|| email.toLowerCase().indexOf(
									searchKeyword.toLowerCase()) > -1) {
						resultMembers.add(member);
					}
				}
				// The matches are handed to publishResults, which refills the displayed list
				// and triggers a redraw.
				results.values = resultMembers;
				results.count = resultMembers.size();

				return results;
			}
		};
		return filter;
	}

}
