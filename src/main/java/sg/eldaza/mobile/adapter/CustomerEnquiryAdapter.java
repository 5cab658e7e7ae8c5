/*
 * Lists customer enquiries with name and number, last message, a relative date and an optional
 * selection check box. getView parses each enquiry's date string, formats it by how long ago it
 * was, styles unread rows in bold and wires the check box. Check states live in checkBoxState,
 * indexed by list position and sized when the adapter is made. Each click updates that array and
 * reports the enquiry id to the owning CustomerEnquiryActivity, which then recomputes its
 * check-all state.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import sg.com.evnefen.xvaluewidget.infra.StringUtil;
import sg.eldaza.mobile.activity.CustomerEnquiryActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.domain.CustomerEnquiryPO;

public class CustomerEnquiryAdapter extends BaseAdapter {

	private static final String CUSTOMER_ENQUIRY_IS_UNREAD = "1";
	private static final String CUSTOMER_ENQUIRY_IS_READ = "0";
	private CustomerEnquiryActivity context;
	private List<CustomerEnquiryPO> enquiryList;
	/**
	 * One flag per position, sized from the list given to the constructor. getView reads it when
	 * binding and the click handler writes it, so checks survive row recycling.
	 */
	private boolean[] checkBoxState;
	private boolean showCheckBox = false;

	public CustomerEnquiryAdapter(CustomerEnquiryActivity context,
			List<CustomerEnquiryPO> enquiryList, boolean showCheckBox) {
		this.context = context;
		this.enquiryList = enquiryList;
		checkBoxState = new boolean[enquiryList.size()];
		this.showCheckBox = showCheckBox;
	}

	@Override
	public int getCount() {
		return enquiryList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		final CustomerEnquiryPO enquiry = enquiryList.get(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.customer_enquiry_list_row, parent, false);
			holder = new ViewHolder();
			holder.textViewName = ((TextView) convertView
					.findViewById(R.id.textview_namePhone));

			holder.textViewMessage = ((TextView) convertView
					.findViewById(R.id.textview_lastMessage));

			holder.textViewDate = (TextView) convertView
					.findViewById(R.id.textview_date);

			holder.checkBoxMessage = ((CheckBox) convertView
					.findViewById(R.id.checkbox_customerEnquiry));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textViewName.setText(enquiry.getName() + " ("
				+ enquiry.getMobileLocalNum() + ")");


		holder.textViewMessage.setText(enquiry.getMessage());


		// Dates may arrive in either of two text forms. The second pattern is tried only when the
		// first yields null, and if both fail the date cell is left empty.
		Date date = DateUtil.convert(enquiry.getDate(), "dd-MMM-yy HH:mm");
		if (date == null) {
			date = DateUtil.convert(enquiry.getDate(), "yyyy-MM-dd HH:mm");
		}

		String formattedDate = "";
		if (date != null) {
			// Today shows the time, recent days the weekday, older ones the date
			Calendar dateCal = new GregorianCalendar();
			dateCal.setTime(date);
			// If any formatting step throws, the exception is dropped and formattedDate stays
			// empty, because each branch assigns it only as its last step.
			try {
				// Anything at or after today's midnight counts as today and shows only the time,
				// as in "3:05 PM".
				if (!date.before(DateUtil.getSysdateWithoutTime())) {
					formattedDate = DateUtil.convert(date, "h:mm a");;
				} else {
					// For earlier dates, a difference of one day shows the yesterday string, fewer
					// than seven days shows the short weekday name, and anything older shows
					// dd/MM/yy.
					if (DateUtil.differenceInDays(dateCal, Calendar
							.getInstance()) == 1) {
						formattedDate = context.getResources().getString(
								R.string.yesterday);
					} else if (DateUtil.differenceInDays(dateCal, Calendar
							.getInstance()) < 7) {
						formattedDate = DateUtil.convert(date, "EEE");
					} else {
						formattedDate = DateUtil.convert(date, "dd/MM/yy");
					}
				}
			} catch (Exception e) {
			}
		}
		holder.textViewDate.setText(formattedDate);


		String unread = enquiry.getUnReadInd();
		// Unread rows get a bold message and a bold blue date. Read rows are reset to normal type
		// and gray, which a recycled row needs because it may still carry the unread style.
		if (!StringUtil.isNullOrEmpty(unread) && isUnread(unread)) {
			holder.textViewMessage.setTypeface(null, Typeface.BOLD);
			holder.textViewDate.setTextColor((context.getResources()
					.getColor(R.color.ssm_blue_text)));
			holder.textViewDate.setTypeface(null, Typeface.BOLD);


		} else {
			holder.textViewMessage.setTypeface(null, Typeface.NORMAL);
			holder.textViewDate.setTextColor((context
					.getResources().getColor(R.color.gray)));
			holder.textViewDate.setTypeface(null, Typeface.NORMAL);
		}


		if (showCheckBox == true) {
			holder.checkBoxMessage.setVisibility(View.VISIBLE);
		} else {
			holder.checkBoxMessage.setVisibility(View.GONE);
		}

		// The box is restored from checkBoxState on each bind, because a recycled view still shows
		// the previous row's state.
		holder.checkBoxMessage.setChecked(checkBoxState[position]);

		// A click listener is used rather than a checked-change listener, so the setChecked above
		// does not fire it. It reads the box's state after the click and updates both the array
		// and the activity's selection.
		holder.checkBoxMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (holder.checkBoxMessage.isChecked()) {
					checkBoxState[position] = true;
					context.addSelectedEnquiry(enquiry.getId());
				} else {
					checkBoxState[position] = false;
					context.removeSelectedEnquiry(enquiry.getId());
				}
				context.determineCheckAll();
			}
		});



		return convertView;
	}
	public boolean isUnread(String unReadInd) {
		boolean isUnread = false;
		if (unReadInd.equalsIgnoreCase(CUSTOMER_ENQUIRY_IS_UNREAD)) {
			isUnread = true;
		}
		return isUnread;
	}

	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}

	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}

	/**
	 * Clears only the flags; the visible boxes change on the next getView pass.
	 */
	public void clearAllCheckbox() {
		for (int i = 0; i < enquiryList.size(); i++) {
			checkBoxState[i] = false;
		}
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public List<String> getEnquiries() {
		List<String> idList = new ArrayList<String>();
		for (CustomerEnquiryPO po : enquiryList) {
			idList.add(po.getId());
		}

		return idList;
	}

	private static class ViewHolder {
		private TextView textViewName;
		private TextView textViewMessage;
		private TextView textViewDate;
		private CheckBox checkBoxMessage;


	}

	public void setEnquiries(List<CustomerEnquiryPO> enquiryList) {
		this.enquiryList = enquiryList;
	}

}
