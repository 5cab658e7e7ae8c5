/*
 * Renders a list of AgentFolders rows, reusing each inflated row through a ListItemView holder
 * stored as the row's tag. Each row shows the client name and user code, a status label chosen
 * from the folder's shared status, and either a delete button or the status with an optional badge
 * count. The delete flag is set from outside through setShowDelete, and rows only pick up a change
 * the next time getView runs for them. The delete button calls back into the Context, which must
 * implement FolderListInterface. Badge counts come from a list of maps whose index lines up with
 * the row position.
 */
package sg.eldaza.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.activity.FolderListInterface;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.AgentFolders;

@SuppressLint("ResourceAsColor")
public class FolderListAdapter extends BaseAdapter {
	private boolean showNextArrow = false;
	private boolean showDelete = false;
	private Context context;
	private List<AgentFolders> folderList;
	private ListItemView listItemView = null;
	/**
	 * One map per row, indexed like folderList; a row shows a badge only when its map holds a
	 * value above zero. It defaults to an empty list, so the three-argument constructor draws no
	 * badges.
	 */
	private List<Map<String, Integer>> listingIdMapBadgeNum = new ArrayList<Map<String, Integer>>();

	public FolderListAdapter(Context context, List<AgentFolders> folderList, boolean showNextArrow) {
		this.context = context;
		this.folderList = folderList;
		this.showNextArrow = showNextArrow;
		
	}
	
	
	public FolderListAdapter(Context context, List<AgentFolders> folderList, boolean showNextArrow, List<Map<String,Integer>>listingIdMapBadgeNum) {
		this.context = context;
		this.folderList = folderList;
		this.showNextArrow = showNextArrow;
		this.listingIdMapBadgeNum = listingIdMapBadgeNum;
	}

	@Override
	public int getCount() {
		return folderList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up only when a row is first inflated; a recycled row brings its
		// holder back through getTag, so the findViewById calls run once per row view.
		if(convertView==null)
		{
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.folder_list_row, parent, false);
			listItemView = new ListItemView();
			listItemView.folderNameTV = (TextView)convertView.findViewById(R.id.TextViewFolderName);
			listItemView.badgeLayout = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_Badge);
			listItemView.badgeTV = (TextView)convertView.findViewById(R.id.textViewBadge);
			listItemView.agentCodeTV = (TextView)convertView.findViewById(R.id.textview_AgentCodeNo);
			listItemView.statusTV = (TextView)convertView.findViewById(R.id.TextView_Status);
			listItemView.deleteLayout = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_delete);
			listItemView.agentCodeLayout = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_AgentCode);
			listItemView.deleteButton = (Button)convertView.findViewById(R.id.button_delete);
			convertView.setTag(listItemView);
		}
		else
		{
			listItemView = (ListItemView)convertView.getTag();
		}
		final AgentFolders valueMap = folderList.get(position);
		listItemView.folderNameTV.setText(valueMap.getClientName().toString());
		listItemView.agentCodeTV.setText(valueMap.getUserCode().toString());
		// The listener is replaced on every bind, so a recycled row deletes the folder it
		// currently shows; the folder id is passed on as a string.
		listItemView.deleteButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The cast happens at click time and throws ClassCastException if the adapter was
				// built with a Context that does not implement FolderListInterface.
				final FolderListInterface folderListInterface = (FolderListInterface) context;
				folderListInterface.deleteFolder(valueMap.getId().toString());
			}
			
		});
		// "NOT SENT" shows a red "Uninvited" label with the agent code, and "PENDING" shows a blue
		// label; any other status, including an unexpected one, is shown as Active.
		if (valueMap.getSharedStatus().equals("NOT SENT")) {
			listItemView.statusTV.setText("Uninvited");
			listItemView.statusTV.setTextColor(context.getResources().getColor(R.color.red));
			listItemView.agentCodeLayout.setVisibility(View.VISIBLE);
		} else if (valueMap.getSharedStatus().equals("PENDING")) {
			listItemView.statusTV.setText("Waiting for Connect");
			listItemView.statusTV.setTextColor(context.getResources().getColor(R.color.blue));
			listItemView.agentCodeLayout.setVisibility(View.GONE);
		} else {
			listItemView.statusTV.setText("Active");
			listItemView.statusTV.setTextColor(context.getResources().getColor(R.color.green));
			listItemView.agentCodeLayout.setVisibility(View.GONE);
		}
		// Delete mode hides the status text and sets nothing on the badge layout, so the badge
		// keeps whatever visibility this row view last had.
		if (showDelete) {
			listItemView.deleteLayout.setVisibility(View.VISIBLE);
			listItemView.statusTV.setVisibility(View.GONE);
		} else {
			listItemView.deleteLayout.setVisibility(View.GONE);
			listItemView.statusTV.setVisibility(View.VISIBLE);
			if (showNextArrow) {
				// The badge is hidden first and shown only if the map at this row's index has a
				// value above zero. For example, at position 2 a map holding 3 shows "3", a map
				// holding 0 keeps it hidden, and a list with fewer than 3 maps leaves it hidden.
				// If one map holds several entries, the last one iterated decides.
				listItemView.badgeLayout.setVisibility(View.GONE);
				for (int i = 0; i < listingIdMapBadgeNum.size(); i++) {
					for (Map.Entry<String, Integer> e : listingIdMapBadgeNum.get(i).entrySet()) {
						String key = e.getKey();
						if (i == position) {
							if (e.getValue() > 0) {
								listItemView.badgeLayout.setVisibility(View.VISIBLE);
								listItemView.badgeTV.setText(e.getValue().toString());
							} else {
								listItemView.badgeLayout.setVisibility(View.GONE);
							}
						}
					}
				}
			} else {
				listItemView.badgeLayout.setVisibility(View.GONE);
			}
			
		}
		
			return convertView;
	}
	
	public boolean isShowDelete() {
		return showDelete;
	}


	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}




	/**
	 * Holder for one row's child views, kept as the row view's tag so recycled rows skip the
	 * lookups.
	 */
	public final class ListItemView
	{
		TextView folderNameTV;
		TextView badgeTV;
		TextView agentCodeTV;
		TextView statusTV;
		Button deleteButton;
		RelativeLayout badgeLayout;
		RelativeLayout deleteLayout;
		RelativeLayout agentCodeLayout;
	}

}
