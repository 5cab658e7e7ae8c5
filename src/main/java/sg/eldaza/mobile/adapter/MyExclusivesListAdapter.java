/*
 * Binds one draft-form row per entry of the list passed in, reusing inflated rows and hiding any
 * text that has nothing to show. Each bind sets a new click listener that captures that row's
 * form. The delete flag, however, is read from the adapter only when the tap happens, so
 * setShowDelete changes what the next tap does even before rows are rebound. A null list gives a
 * count of zero.
 */
package sg.eldaza.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import sg.eldaza.mobile.activity.MyExclusivesAgreementActivity;
import sg.eldaza.mobile.activity.MyExclusivesListActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.UnsubmittedCeaFormPO;

/**
 * Unsubmitted exclusive agreement forms, in the draft exclusive row of My Listings: form name and
 * classification, property, expected price and creation date. A tap continues the form in draft
 * mode; in delete mode a tap asks whether to delete the form instead.
 */
public class MyExclusivesListAdapter extends BaseAdapter {

	private MyExclusivesListActivity activity;
	private List<UnsubmittedCeaFormPO> forms;
	private boolean showDelete = false;

	public MyExclusivesListAdapter(MyExclusivesListActivity activity, List<UnsubmittedCeaFormPO> forms) {
		this.activity = activity;
		this.forms = forms;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}

	@Override
	public int getCount() {
		return forms == null ? 0 : forms.size();
	}

	@Override
	public Object getItem(int position) {
		return forms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.my_listings_draft_exclusive_row, null);
		}
		final UnsubmittedCeaFormPO form = forms.get(position);

		// Form types 5 to 8 each map to their own string. Any other or null type leaves the name
		// empty, so only the classification, with its " - ", can show.
		String formString = "";
		Integer formType = form.getFormType();
		if (formType != null && formType == 5) {
			formString = activity.getString(R.string.myListings_form5);
		} else if (formType != null && formType == 6) {
			formString = activity.getString(R.string.myListings_form6);
		} else if (formType != null && formType == 7) {
			formString = activity.getString(R.string.myListings_form7);
		} else if (formType != null && formType == 8) {
			formString = activity.getString(R.string.myListings_form8);
		}
		((TextView) convertView.findViewById(R.id.textView_name)).setText(formString
				+ (StringUtil.isNullOrEmpty(form.getPropertyClassification()) ? "" : (" - " + form.getPropertyClassification())));

		setTextOrHide((TextView) convertView.findViewById(R.id.textView_address), form.getPropertyString());

		Integer expectedPrice = form.getPrice();
		// Null and zero both count as no price and hide the value and its label together.
		// Otherwise, e.g. 1250000 shows as "$1,250,000".
		boolean hasPrice = expectedPrice != null && expectedPrice != 0;
		setTextOrHide((TextView) convertView.findViewById(R.id.textView_expectedValue), hasPrice ? new DecimalFormat("$###,###").format(expectedPrice) : null);
		convertView.findViewById(R.id.textView_expectedLabel).setVisibility(hasPrice ? View.VISIBLE : View.GONE);

		// With no first-submitted date the date line is hidden. Otherwise the "created on" label
		// is followed by the date passed through DateUtil.convert twice with the two patterns
		// shown.
		setTextOrHide((TextView) convertView.findViewById(R.id.textView_date), StringUtil.isNullOrEmpty(form.getFirstSubmitted()) ? null
				: activity.getString(R.string.myListings_createdOn) + " " + DateUtil.convert(DateUtil.convert(form.getFirstSubmitted(), "dd MMM, yyyy"), "dd MMM yyyy"));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (showDelete) {
					activity.showPromptToDeleteExclusive(form);
				} else {
					Intent intent = new Intent(activity, MyExclusivesAgreementActivity.class);
					intent.putExtra("formId", form.getFormId());
					intent.putExtra("formType", String.valueOf(form.getFormType()));
					// The form type is sent as a string, so a null type arrives as "null".
					intent.putExtra("fromType", "draft");
					((Activity) activity).startActivityForResult(intent, 1988);
				}
			}
		});
		return convertView;
	}

	private static void setTextOrHide(TextView textView, String text) {
		// The text is set even when it will be hidden, so a recycled row never keeps an earlier
		// form's value.
		textView.setText(text);
		textView.setVisibility(StringUtil.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
