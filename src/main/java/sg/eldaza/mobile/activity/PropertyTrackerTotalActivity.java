/*
 * Loads the user's trackers from the propertyTracker endpoint into one shared list, which the
 * inner adapter reads for both its count and its rows. setViews wires the list and buttons before
 * the first load, because the response handler updates the adapter and the empty-list message.
 * Adding and editing both come back through onActivityResult, and a RESULT_OK from either replaces
 * the list contents with a fresh load.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.PropertyTrackerPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * The user's property trackers. A row opens its tracker page, its edit button opens
 * PropertyTrackerActivity in edit mode; the buttons below add a tracker or invite friends. The list
 * is loaded again when an add or edit comes back with RESULT_OK.
 */
public class PropertyTrackerTotalActivity extends BaseActivity {
	/**
	 * FOR_TYPE value that opens PropertyTrackerActivity on its invite page alone.
	 */
	public static final int INVITE_FRIENDS = 11;
	/**
	 * The two request codes only tell add from edit, and both lead to the same reload.
	 */
	private static final int REQUEST_ADD = 1;
	private static final int REQUEST_EDIT = 2;

	/**
	 * Final and refilled in place, so the adapter always reads this same list object.
	 */
	private final List<PropertyTrackerPO> propertyTrackerList = new ArrayList<PropertyTrackerPO>();
	private PropertyTrackerRowAdapter adapter;

	@Override
	int getRootLayout() {
		return R.layout.property_tracker_total;
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
		textViewTitleGlobal.setText(R.string.propertyTrackerTotal_title);
		ListView listView = (ListView) findViewById(R.id.listView_propertyTrackers);
		adapter = new PropertyTrackerRowAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes propertyTrackerList directly, which holds because the
				// adapter's count is this list's size; a row without urlForSharing does nothing
				// when tapped.
				String url = propertyTrackerList.get(position).urlForSharing;
				if (!StringUtil.isNullOrEmpty(url)) {
					Intent intent = new Intent(PropertyTrackerTotalActivity.this, WebBrowserActivity.class);
					intent.putExtra("URL", url);
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.button_addPropertyTracker).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PropertyTrackerTotalActivity.this, PropertyTrackerActivity.class);
				intent.putExtra(PropertyTrackerActivity.FOR_TYPE, PropertyTrackerActivity.FOR_TYPE_REGISTER);
				startActivityForResult(intent, REQUEST_ADD);
			}
		});
		findViewById(R.id.button_inviteFriends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PropertyTrackerTotalActivity.this, PropertyTrackerActivity.class);
				// Started without a result code, so returning from the invite page never reloads
				// the list.
				intent.putExtra(PropertyTrackerActivity.FOR_TYPE, INVITE_FRIENDS);
				startActivity(intent);
			}
		});
		// Runs last, because the response handler calls adapter, which is only set a few lines
		// above.
		loadMyPropertyTrackers();
	}

	private void loadMyPropertyTrackers() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadMyPropertyTrackers");
		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/mobile/iphone/propertyTracker.mobile3", parameters,
				"result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						// "result" holds a JSON array as a string; the TypeToken keeps the element
						// type so Gson builds PropertyTrackerPO objects rather than maps.
						List<PropertyTrackerPO> list = new Gson().fromJson(json.getString("result"),
								new TypeToken<List<PropertyTrackerPO>>() {
								}.getType());
						// Clearing first makes a reload replace rows instead of appending them; a
						// null parse leaves the list empty, which shows the no-tracker text.
						propertyTrackerList.clear();
						if (list != null) {
							propertyTrackerList.addAll(list);
						}
						findViewById(R.id.textView_noPropertyTracker).setVisibility(
								propertyTrackerList.isEmpty() ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					}
				}).setCloseWhenError(false).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled add or edit leaves the list as it was.
		if ((requestCode == REQUEST_ADD || requestCode == REQUEST_EDIT) && resultCode == RESULT_OK) {
			loadMyPropertyTrackers();
		}
	}

	private class PropertyTrackerRowAdapter extends SimpleBaseAdapter {

		@Override
		public int getCount() {
			return propertyTrackerList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(PropertyTrackerTotalActivity.this, R.layout.property_tracker_total_row, null);
			}
			final PropertyTrackerPO po = propertyTrackerList.get(position);
			// The address falls back to projectName when it is null or empty, and to "" when both
			// are missing.
			String address = StringUtil.isNullOrEmpty(po.address) ? po.projectName : po.address;
			((TextView) convertView.findViewById(R.id.textView_trackerAddress)).setText(address == null ? "" : address);

			String unit = "";
			if (!StringUtil.isNullOrEmpty(po.unitFloor) && !StringUtil.isNullOrEmpty(po.unitNo)) {
				// Floor "05" and unit "12" give "#05-12 ", so postal code "123456" shows as
				// "#05-12 123456"; if either part is missing, only the postal code is shown.
				unit = "#" + po.unitFloor + "-" + po.unitNo + " ";
			}
			((TextView) convertView.findViewById(R.id.textView_trackerUnit))
					.setText(unit + (po.postalCode == null ? "" : po.postalCode));

			// A quantum of "0" counts as none, as on the tracker map
			String capitalGain = "-";
			// The check is an exact string match, so only a value of exactly "0" falls back to
			// "-"; the percent is appended only when a quantum is shown, e.g. quantum "12000" with
			// percent "5" ends in " ( 5% )".
			if (!StringUtil.isNullOrEmpty(po.capitalGainQuantum) && !po.capitalGainQuantum.equals("0")) {
				capitalGain = NumberUtil.formatPriceCommaWithCurrencyKformat(po.capitalGainQuantum, "$");
				if (!StringUtil.isNullOrEmpty(po.capitalGainPercent)) {
					capitalGain += " ( " + po.capitalGainPercent + "% )";
				}
			}
			((TextView) convertView.findViewById(R.id.textView_trackerCapitalGain))
					.setText(getString(R.string.propertyTrackerTotal_capitalGain) + capitalGain);

			// Rows are recycled, so the listener is set again on every call, and it captures this
			// position's po.
			convertView.findViewById(R.id.button_editPropertyTracker).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PropertyTrackerTotalActivity.this, PropertyTrackerActivity.class);
					intent.putExtra(PropertyTrackerActivity.FOR_TYPE, PropertyTrackerActivity.FOR_TYPE_EDIT);
					// Passed as an intent extra, so PropertyTrackerPO has to be Serializable or
					// Parcelable.
					intent.putExtra("PROPERTY_INFO", po);
					startActivityForResult(intent, REQUEST_EDIT);
				}
			});
			return convertView;
		}
	}
}
