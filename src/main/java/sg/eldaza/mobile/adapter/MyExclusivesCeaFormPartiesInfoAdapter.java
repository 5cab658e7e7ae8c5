package sg.eldaza.mobile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import sg.eldaza.mobile.activity.MyExclusivesPartiesToAgreementActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.CeaFormClientPO;
import sg.eldaza.mobile.domain.CeaFormEstateAgentPO;

/**
 * Backs the list of parties to a CEA form: the estate agent first, then the clients. Each row
 * shows the party and its signature; a client row swiped to the right shows a button that removes
 * the party after confirmation.
 */
public class MyExclusivesCeaFormPartiesInfoAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<Object> itemsArrayList = new ArrayList<Object>();
	private ArrayList<Integer> swipePositionList = new ArrayList<Integer>();

	public MyExclusivesCeaFormPartiesInfoAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the parties shown; positions marked by swiping are cleared, since they may no
	 * longer point at the same parties. Does not notify.
	 */
	public void setItemList(ArrayList<Object> itemsArrayList) {
		this.itemsArrayList = itemsArrayList;
		swipePositionList.clear();
	}

	public void addToSwipePositionList(int position) {
		if (!swipePositionList.contains(position)) {
			swipePositionList.add(position);
		}
	}

	public void removeFromSwipePositionList(int position) {
		swipePositionList.remove(Integer.valueOf(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder viewholder = new ViewHolder();
			convertView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.label_and_icon_layout, null);
			viewholder.labelTextView = (TextView) convertView.findViewById(R.id.TextViewNewTerm);
			viewholder.iconButton = (Button) convertView.findViewById(R.id.ButtonDelete);
			viewholder.iconButton.setOnClickListener(this);
			convertView.setTag(viewholder);
		}
		ViewHolder viewholder = (ViewHolder) convertView.getTag();
		Object partyPo = itemsArrayList.get(position);
		String label;
		String partySignature;
		if (partyPo instanceof CeaFormEstateAgentPO) {
			label = "Estate Agent";
			partySignature = ((CeaFormEstateAgentPO) partyPo).getPartySignature();
		} else {
			label = "Client " + position;
			partySignature = ((CeaFormClientPO) partyPo).getPartySignature();
		}
		if (!StringUtil.isNullOrEmpty(partySignature)) {
			label = label + " (" + partySignature + ")";
		}
		viewholder.labelTextView.setText(label);
		// Only a client can be removed: the estate agent row stays.
		if (swipePositionList.contains(position) && partyPo instanceof CeaFormClientPO) {
			viewholder.iconButton.setVisibility(View.VISIBLE);
		} else {
			viewholder.iconButton.setVisibility(View.GONE);
		}
		viewholder.iconButton.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			showConfirmationAlertBox((Integer) v.getTag());
		}
	}

	private static class ViewHolder {
		private Button iconButton;
		private TextView labelTextView;
	}

	@Override
	public int getCount() {
		return itemsArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemsArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The context must be a MyExclusivesPartiesToAgreementActivity, which removes the party from its
	 * lists and from the server.
	 */
	private void showConfirmationAlertBox(final int positionOfPartyToDelete) {
		new AlertDialog.Builder(context)
		.setMessage("Confirm Delete?")
		.setCancelable(false)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((MyExclusivesPartiesToAgreementActivity) context).removeParty(positionOfPartyToDelete);
					}
				})
		.create().show();
	}
}
