package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.TransactionListingBaseActivity;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.TransactionPO;

/**
 * Title row of the rental transactions section, e.g. "Rent Transactions (3)", with the information
 * icon about sold and rented transactions. With showRoomRental, the title also counts the room
 * rentals among the transactions, e.g. "Rent Transactions (3) - Room Rental: 1", and a tap on it
 * shows only those (TransactionListingBaseActivity.filterRentalTransactions).
 */
public class SearchResultByTransactionsRentalSectionTitleAdapter extends BaseAdapter {

	private Context context;
	private List<TransactionPO> transactions;
	private String title;
	private boolean showRoomRental;

	public SearchResultByTransactionsRentalSectionTitleAdapter(Context context, List<TransactionPO> transactions, String title, boolean showRoomRental) {
		this.context = context;
		this.transactions = transactions;
		this.title = title;
		this.showRoomRental = showRoomRental;
	}

	@Override
	public int getCount() {
		return StringUtil.isNullOrEmpty(title) ? 0 : 1;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_section_title_light_blue, parent, false);
		}

		String text = title;
		if (showRoomRental) {
			int rooms = 0;
			for (TransactionPO po : transactions) {
				if (!po.isDummy() && "Yes".equalsIgnoreCase(po.getRoomRentalInd())) {
					rooms++;
				}
			}
			text = title + " - " + context.getString(R.string.room_rental_type) + ": " + rooms;
		}
		((TextView) convertView.findViewById(R.id.textView_row)).setText(text);

		// A tap on the title narrows the section to the room rentals.
		if (showRoomRental && context instanceof TransactionListingBaseActivity) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TransactionListingBaseActivity) context).filterRentalTransactions(transactions, false);
				}
			});
		} else {
			convertView.setOnClickListener(null);
		}

		ImageView iconImage = (ImageView) convertView.findViewById(R.id.informationIcon);
		if (iconImage != null) {
			iconImage.setVisibility(View.VISIBLE);
			iconImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIUtil.getAlertDialog(context, null, context.getString(R.string.soldOrRentTransactions)).show();
				}
			});
		}
		return convertView;
	}
}
