/*
 * Shows a list of saved alert records, one row per element of the alerts list, with a ViewHolder
 * cached in each row's tag. getView fills a row from its record and then wires three actions.
 * Tapping the preview image opens MyAlertViewAlertsActivity with the record and the matching
 * listings taken from jsonArray at the same position. The delete button asks the owning activity
 * to delete by id, and tapping the basic-info area expands or collapses the additional-info panel.
 * expandedPosition and previousExpandedView track the expanded row, and showDelete swaps the
 * preview image for the delete panel in rows bound while it is set.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;

import sg.eldaza.mobile.activity.MyAlertActivity;
import sg.eldaza.mobile.activity.MyAlertViewAlertsActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.AgentConnectUserNetworkPO;

public class MyAlertAdapter extends BaseAdapter {
	/**
	 * Owning activity. It serves as the Context for inflation and intents and as the target of
	 * deleteAlertAction.
	 */
	private MyAlertActivity context;
	private List<AgentConnectUserNetworkPO> alerts;
	/**
	 * Read by position alongside alerts, so element i must describe the same alert as
	 * alerts.get(i).
	 */
	private JSONArray jsonArray;
	private boolean showDelete;
	/**
	 * Panel of the row expanded last; it is collapsed on the next basic-info tap in any row.
	 */
	private View previousExpandedView = null;
	/**
	 * Position whose panel is open, or -1 when none is. It is keyed by position, not by view, so
	 * it survives row recycling.
	 */
	private int expandedPosition = -1;

	public MyAlertAdapter(MyAlertActivity context,
			List<AgentConnectUserNetworkPO> alert,
			JSONArray jsonArrayNotificationPOs) {
		this.context = context;
		this.alerts = alert;
		this.jsonArray = jsonArrayNotificationPOs;
		showDelete = false;
	}

	@Override
	public int getCount() {
		// The list given to the constructor must not be null; its size is the row count.
		return alerts.size();
	}

	/**
	 * getItem and getItemId return constants; rows are identified only by position.
	 */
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
		ViewHolder viewholder;
		// Inflates and looks up child views only for a fresh row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With attachToRoot set to false, the list attaches the row itself.
			convertView = inflater.inflate(R.layout.my_alert_row, parent, false);
			viewholder = new ViewHolder();
			viewholder.textViewAlertTitle = (TextView) convertView
					.findViewById(R.id.TextView_AlertTitle);
			viewholder.textViewNew = (TextView) convertView
					.findViewById(R.id.TextView_New);
			viewholder.textViewNetwork = (TextView) convertView
					.findViewById(R.id.TextView_Network);
			viewholder.textViewPropertyType = (TextView) convertView
					.findViewById(R.id.TextView_PropertyType);
			viewholder.textViewDateAdded = (TextView) convertView
					.findViewById(R.id.TextView_DateAdded);
			viewholder.textViewAsking = (TextView) convertView
					.findViewById(R.id.TextView_Asking);
			viewholder.textViewAskingMax = (TextView) convertView
					.findViewById(R.id.TextView_AskingMax);
			viewholder.textViewPsf = (TextView) convertView
					.findViewById(R.id.TextView_Psf);
			viewholder.textViewPsfMax = (TextView) convertView
					.findViewById(R.id.TextView_PsfMax);
			viewholder.textViewBuilt = (TextView) convertView
					.findViewById(R.id.TextView_Built);
			viewholder.textViewBuiltMax = (TextView) convertView
					.findViewById(R.id.TextView_BuiltMax);
			viewholder.textViewBedrooms = (TextView) convertView
					.findViewById(R.id.TextView_Bedrooms);
			viewholder.textViewBedroomsMax = (TextView) convertView
					.findViewById(R.id.TextView_BedroomsMax);
			viewholder.linearLayoutBasicInfo = (LinearLayout) convertView
					.findViewById(R.id.LinearLayout_basicInfo);
			viewholder.linearLayoutAdditionalInfo = (LinearLayout) convertView
					.findViewById(R.id.LinearLayout_AdditionalInfo);
			viewholder.linearLayoutDelete = (LinearLayout) convertView
					.findViewById(R.id.LinearLayout_delete);
			viewholder.imageViewPreview = (ImageView) convertView
					.findViewById(R.id.ImageView_Preview);
			viewholder.deleteButton = (Button) convertView
					.findViewById(R.id.button_delete);
			viewholder.textViewTenure = (TextView) convertView
					.findViewById(R.id.TextView_Tenure);
			viewholder.textViewTypeOfArea = (TextView) convertView
					.findViewById(R.id.TextView_TypeOfArea);
			viewholder.textViewTypeOfRental = (TextView) convertView
					.findViewById(R.id.TextView_TypeOfRental);
			viewholder.linearlayoutRentalInfo = (LinearLayout) convertView
					.findViewById(R.id.LinearLayout_RentalInfo);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// Every value, visibility and listener below is set on each call, because a recycled row
		// still carries the previous record's state.
		final AgentConnectUserNetworkPO alertPO = alerts.get(position);
		String networkName = alertPO.getNetworkName();
		if (StringUtil.isNullOrEmpty(networkName)) {
			// INVISIBLE rather than GONE keeps the title's space, so the row layout does not
			// shift.
			viewholder.textViewAlertTitle.setVisibility(View.INVISIBLE);
		} else {
			viewholder.textViewAlertTitle.setText(alertPO.getNetworkName());
			viewholder.textViewAlertTitle.setVisibility(View.VISIBLE);
		}
		viewholder.textViewNetwork.setText(alertPO.getSearchType());
		viewholder.textViewPropertyType.setText(alertPO.getCdResearchSubtypes());
		viewholder.textViewDateAdded.setText(alertPO.getDateUpd());

		// New

		if ("YES".equalsIgnoreCase(alertPO.getUnread())) {
			// Only an unread value of YES, in any letter case, shows the New label.
			viewholder.textViewNew.setVisibility(View.VISIBLE);
		} else {
			viewholder.textViewNew.setVisibility(View.INVISIBLE);
		}

		viewholder.textViewAsking.setText(alertPO.getAsking());
		viewholder.textViewAskingMax.setText(alertPO.getAskingMax());
		viewholder.textViewPsf.setText(alertPO.getPsf());
		viewholder.textViewPsfMax.setText(alertPO.getPsfMax());
		viewholder.textViewBuilt.setText(alertPO.getBuilt());
		viewholder.textViewBuiltMax.setText(alertPO.getBuiltMax());
		viewholder.textViewBedrooms.setText(alertPO.getBedrooms());
		viewholder.textViewBedroomsMax.setText(alertPO.getBedroomsMax());

		viewholder.textViewTenure.setText(alertPO.getTenureType());
		viewholder.textViewTypeOfArea.setText(alertPO.getTypeOfArea());

		if ("Rent".equalsIgnoreCase(alertPO.getType())) {
			// room rental info only applies to rent alerts
			viewholder.linearlayoutRentalInfo.setVisibility(View.VISIBLE);
		} else {
			// Any type other than Rent, compared case-insensitively and including null, removes
			// the panel from the layout.
			viewholder.linearlayoutRentalInfo.setVisibility(View.GONE);
		}

		// The text is set for every type; the panel's visibility alone decides whether it shows.
		viewholder.textViewTypeOfRental.setText(alertPO.getRoomRental());

		// position and alertPO are captured on each bind, so the listener acts on the record this
		// row currently shows.
		viewholder.imageViewPreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						MyAlertViewAlertsActivity.class);
				// The record travels as an extra, so AgentConnectUserNetworkPO must be
				// Serializable or Parcelable for this call to compile.
				intent.putExtra("AgentConnectUserNetworkPO", alertPO);

				try {
					// Reads the listingNotificationPOsRevised array from the JSON object at this
					// row's position and passes it as a string. A missing key, a non-array value,
					// a null jsonArray or an index past its end all land in the catch.
					intent.putExtra("listingJSONArray",
							((JSONArray) jsonArray.getJSONObject(position)
									.get("listingNotificationPOsRevised")).toString());
				} catch (Exception e) {
					new ExceptionHandler(context, e).run();
				}
				// Also runs after the catch, so the activity opens even when the listings extra
				// could not be added.
				context.startActivity(intent);
			}
		});

		viewholder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deletion is left to the activity; this adapter's list is not changed here.
				context.deleteAlertAction(alertPO.getId());
			}
		});

		// In rows bound while delete mode is on, the delete panel shows and the preview is GONE;
		// otherwise it is the reverse, so exactly one of the two is visible.
		if (isShowDelete()) {
			viewholder.linearLayoutDelete.setVisibility(View.VISIBLE);
			viewholder.imageViewPreview.setVisibility(View.GONE);
		} else {
			viewholder.linearLayoutDelete.setVisibility(View.GONE);
			viewholder.imageViewPreview.setVisibility(View.VISIBLE);
		}

		handleActionDropdown(position, convertView, viewholder);
		return convertView;
	}

	// Dropdown expand/collapse animation
	private void handleActionDropdown(final int position, View convertView,
			ViewHolder viewholder) {
		// The panel toggled by this listener belongs to this row view. Rows are recycled, so the
		// listener is replaced on every bind.
		final View viewDropDown = viewholder.linearLayoutAdditionalInfo;

		viewholder.linearLayoutBasicInfo
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Collapses the panel expanded last before handling the tap.
						if (previousExpandedView != null) {
							UIUtil.collapse(previousExpandedView);
						}

						// Tapping a different row makes it the expanded one. Tapping the expanded
						// row again resets the state to null and -1.
						if (expandedPosition != position) {
							previousExpandedView = viewDropDown;
							expandedPosition = position;
						} else {
							previousExpandedView = null;
							expandedPosition = -1;
						}

						// handle drop down animation
						if (viewDropDown != null) {
							// The direction follows the panel's current visibility: GONE expands,
							// any other value collapses.
							if (viewDropDown.getVisibility() == View.GONE) {
								UIUtil.expand(viewDropDown);
							} else {
								UIUtil.collapse(viewDropDown);
							}
						}
					}
				});

		// set initialize state
		if (expandedPosition == position) {
			// Sets the panel without animation. Only the expandedPosition row starts open, so a
			// recycled view bound to a new position does not carry over another row's open panel.
			viewDropDown.setVisibility(View.VISIBLE);
		} else {
			viewDropDown.setVisibility(View.GONE);
		}
	}

	public boolean isShowDelete() {
		return showDelete;
	}

	/**
	 * Does not refresh rows; visible rows change only when getView runs again, for example after
	 * notifyDataSetChanged().
	 */
	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	private static class ViewHolder {
		private TextView textViewAlertTitle;
		private TextView textViewNew;
		private TextView textViewNetwork;
		private TextView textViewPropertyType;
		private TextView textViewDateAdded;
		private TextView textViewAsking;
		private TextView textViewAskingMax;
		private TextView textViewPsf;
		private TextView textViewPsfMax;
		private TextView textViewBuilt;
		private TextView textViewBuiltMax;
		private TextView textViewBedrooms;
		private TextView textViewBedroomsMax;
		private TextView textViewTenure;
		private TextView textViewTypeOfArea;
		private TextView textViewTypeOfRental;
		private LinearLayout linearLayoutBasicInfo;
		private LinearLayout linearLayoutAdditionalInfo;
		private LinearLayout linearLayoutDelete;
		private LinearLayout linearlayoutRentalInfo;
		private ImageView imageViewPreview;
		private Button deleteButton;

	}
}
