/*
 * Backs a list of CeaFormTermPO terms, one row per term, each showing the term's text and a delete
 * button. Tapping the text opens MyExclusivesNewTermActivity to edit that term, sending the term,
 * its list position and an update flag as intent extras. Tapping the button asks for confirmation
 * and then removes the term at the position stored in the button's tag. The add, addAll and update
 * methods change the same list and call notifyDataSetChanged, so the list view redraws.
 */
package sg.eldaza.mobile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.MyExclusivesAdditionalTermsActivity;
import sg.eldaza.mobile.activity.MyExclusivesNewTermActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.CeaFormTermPO;

public class MyExclusivesAdditionalTermsAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<CeaFormTermPO> itemsArrayList;
	/**
	 * Extra keys put on the edit intent: the term itself, its index in this adapter's list, and a
	 * flag marking an edit rather than a new term.
	 */
	protected static final String PARAM_TERM_PO ="termPo";
	protected static final String PARAM_TERM_PO_POSITION_IN_LIST ="termPoPositionInList";
	protected static final String PARAM_UPDATE_EXISTING_TERM_PO ="updateExistingTermPo"; 

	// The id of the icon of the button in the row.
	private int iconResource = -1;

	/**
	 * Leaves iconResource at -1, so getView never replaces the button background from the layout.
	 */
	public MyExclusivesAdditionalTermsAdapter(Context context){
		itemsArrayList = new ArrayList<CeaFormTermPO>();		
		this.context = context;		
	}

	/**
	 * Constructor for the adapter.
	 * @param context The Activity class. 
	 * @param iconResource The id of the button icon in each listItem.
	 */
	public MyExclusivesAdditionalTermsAdapter(Context context, int iconResource) {
		this.context = context;
		itemsArrayList = new ArrayList<CeaFormTermPO>();
		this.iconResource = iconResource;
	}

	/**
	 * Appends each given term without clearing existing ones and without calling
	 * notifyDataSetChanged. Calling it twice with the same list shows every term twice.
	 */
	public void setItemList(ArrayList<CeaFormTermPO> itemsArrayList){
		for (CeaFormTermPO termpo : itemsArrayList) {
			this.itemsArrayList.add(termpo);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled. The holder and the text click listener are created only once per
		// inflated view, while the text, tags and button listener are set again below on every
		// call.
		if (convertView == null) {
			final ViewHolder viewholder = new ViewHolder();
			convertView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.label_and_icon_layout, null);

			// instantiates the text view.
			viewholder.labeltextView = (TextView) convertView.findViewById(R.id.TextViewNewTerm);
			viewholder.labeltextView.setClickable(true);
			viewholder.labeltextView.setOnClickListener(new EditTextOnClickListener());

			// instantiates the delete button.
			viewholder.iconButton = (Button)convertView.findViewById(R.id.ButtonDelete);

			// set holder as Tag.
			convertView.setTag(viewholder);
		}
		final ViewHolder viewholder = (ViewHolder) convertView.getTag();
		CeaFormTermPO termPO = itemsArrayList.get(position);
		viewholder.labeltextView.setText(termPO.getTerm());
		// The position tag is how EditTextOnClickListener finds the term. It is set on every call
		// because a recycled view may now show a different position.
		viewholder.labeltextView.setTag(position); 
		// set image icon if id is indicated by user.
		if(iconResource != -1) {
			viewholder.iconButton.setBackgroundResource(iconResource);
		}

		//turn on Visibility for this button
		viewholder.iconButton.setVisibility(View.VISIBLE);
		// The adapter itself handles button clicks. onClick tells these apart from other views by
		// checking for Button.
		viewholder.iconButton.setOnClickListener(this);
		viewholder.iconButton.setTag(position);

		return convertView;

	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			// The tag holds the row position set in getView, boxed as an Integer.
			int positionOfStrToDelete = (Integer) v.getTag();
			showConfirmationAlertBox(positionOfStrToDelete);
		}
	}

	private static class ViewHolder {
		private Button iconButton;
		private TextView labeltextView;		
	}


	@Override
	public int getCount() {
		return this.itemsArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.itemsArrayList.get(position);
	} 


	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they shift when a term before them is deleted.
		return position;
	}

	public void add(CeaFormTermPO termsPo) {
		itemsArrayList.add(termsPo);
		notifyDataSetChanged();
	}

	public void addAll(List<CeaFormTermPO> termsPoList) {
		itemsArrayList.addAll(termsPoList);
		notifyDataSetChanged();
	}
	
	public void update(int positionToUpdate, CeaFormTermPO termPoToUpdate) {
		itemsArrayList.set(positionToUpdate, termPoToUpdate);
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list. Changes a caller makes through it do not call
	 * notifyDataSetChanged.
	 */
	public ArrayList<CeaFormTermPO> getItemsList() {
		return itemsArrayList;
	}

	private void showConfirmationAlertBox(final int positionOfStrToDelete) {
		AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(
				context);

		// set dialog message
		confirmationDialogBuilder
		.setMessage("Confirm Delete?")
		.setCancelable(false)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Removes by int index, using the position captured when the dialog
						// opened. With three terms, confirming on the row tagged 1 removes the
						// second term, and the former third term becomes position 1.
						itemsArrayList.remove(positionOfStrToDelete);
						notifyDataSetChanged();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = confirmationDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	private class EditTextOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (v instanceof TextView) {
				// Reads the position the row's text view was tagged with in getView.
				int positionOfStrToEdit = (Integer) v.getTag();
				CeaFormTermPO termPo = itemsArrayList.get(positionOfStrToEdit);
				// The context must be a MyExclusivesAdditionalTermsActivity or the cast below
				// throws. The result comes back to that activity's onActivityResult with request
				// code NEW_TERM_REQUEST_CODE.
				Intent i = new Intent(context.getApplicationContext(), MyExclusivesNewTermActivity.class);
				i.putExtra(PARAM_UPDATE_EXISTING_TERM_PO, true);
				i.putExtra(PARAM_TERM_PO, termPo);
				i.putExtra(PARAM_TERM_PO_POSITION_IN_LIST, positionOfStrToEdit);
				((MyExclusivesAdditionalTermsActivity) context).startActivityForResult(i, MyExclusivesAdditionalTermsActivity.NEW_TERM_REQUEST_CODE);
			}
		}

	}

}
