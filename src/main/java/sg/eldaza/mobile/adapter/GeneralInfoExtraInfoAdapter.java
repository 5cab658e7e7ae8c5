/*
 * Shows each element of a JSON array as a description and data row, turning the element into a
 * KeyValueMap with the activity's Jackson mapper. When the description is empty, the description
 * is hidden and the data text is moved left with fixed padding. Otherwise the data text gets the
 * gravity and padding the layout defines. Those layout values are captured from a freshly inflated
 * row and kept in fields, so that recycled rows can switch back to them.
 */
package sg.eldaza.mobile.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.codehaus.jackson.JsonNode;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.KeyValueMap;

public class GeneralInfoExtraInfoAdapter extends BaseAdapter{
	private BaseActivity context;
	private JsonNode node;
	private int dataGravity;
	private int[] dataPadding;
	
	public GeneralInfoExtraInfoAdapter(BaseActivity context,
			JsonNode node) {
		this.context = context;
		this.node = node;
	}

	@Override
	public int getCount() {
		return node.size();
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
			convertView = (ViewGroup) LayoutInflater.from(context)
					.inflate(R.layout.search_transactions_general_extra_info_row, null);
			TextView freshDataTV = (TextView) convertView.findViewById(R.id.TextView_Data);
			// These are recorded only right after inflation, before any row changes them, so they
			// hold the layout's own values for restoring later.
			dataGravity = freshDataTV.getGravity();
			dataPadding = new int[] { freshDataTV.getPaddingLeft(), freshDataTV.getPaddingTop(),
					freshDataTV.getPaddingRight(), freshDataTV.getPaddingBottom() };
		}
		
		try {
			KeyValueMap kvMap = context.getJacksonObjMapper().readValue(node.get(position), KeyValueMap.class);
			String description = kvMap.getKey();
			// The value must be a String. Any other type throws ClassCastException, which falls to
			// the catch and leaves a recycled row's previous text in place.
			String data = (String) kvMap.getValue();
			
			TextView descriptionTV = (TextView) convertView
					.findViewById(R.id.TextView_Description);
			TextView dataTV = (TextView) convertView
					.findViewById(R.id.TextView_Data);
			
			dataTV.setText(data);
			// Both branches set gravity and padding, because a recycled row may still carry the
			// settings of the other branch.
			if (!StringUtil.isNullOrEmpty(description)) {
				descriptionTV.setVisibility(View.VISIBLE);
				descriptionTV.setText(description);
				dataTV.setGravity(dataGravity);
				dataTV.setPadding(dataPadding[0], dataPadding[1], dataPadding[2], dataPadding[3]);
			} else {
				descriptionTV.setVisibility(View.GONE);
				dataTV.setGravity(Gravity.LEFT);
				dataTV.setPadding(10, 0, 0, 0);
			}
		} catch (Exception e) {
			// Parse or cast failures go to ExceptionHandler, and the row is still returned.
			new ExceptionHandler(context, e).run();
		}
						
		return convertView;
	}
	
}
