/*
 * Binds each map in listItems to a listing row showing image, name, price, an optional valuation
 * looked up by refId, size in sqft and sqm, and bedroom count, and tracks which rows are ticked
 * for download. Ticking a row's checkbox writes checkBoxState at that position, adds or removes
 * the row's projectId in projectIds, and asks a MyClientProjectListingsActivity host to refresh
 * its selected list. A delete posts listing ids to the server through SimpleRequestResponseTask.
 * listItems, checkBoxState and the list view change only inside the reply handler. Both delete
 * paths cast context to MyClientProjectListingsActivity to read clientName and tagId, so the host
 * must be that activity.
 */
package sg.eldaza.mobile.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.MyClientProjectListingsActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ProjectListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;
	/**
	 * Holder for whichever row getView is binding at the moment; each call reassigns it, so it
	 * refers to the current row only during that call.
	 */
	private ListItemView listItemView = null; // to be used in getView
	private Context context;
	/**
	 * getView reads this on every call, so changing it and then calling notifyDataSetChanged
	 * switches all rows between the download checkbox and the arrow.
	 */
	public boolean isShowCheckBox = false;
	/**
	 * Each map holds refId-to-value entries. While this list is empty, every row shows
	 * "Loading..." in the value field.
	 */
	private List<Map<String, String>> listingIdMapXValue;
	private String listingId;
	public ImageLoader imageLoader;

	private String projectId;
	/**
	 * Because this is a list, the same id can be held more than once, and List.remove drops only
	 * the first match.
	 */
	public List<String> projectIds; // to collect list of selected project ids
	public int del_pos;
	/**
	 * One flag per row index. Deleting a single listing shifts the later flags down one place so
	 * they stay aligned with listItems.
	 */
	public boolean[] checkBoxState;

	public ProjectListViewAdapter(Context context, List<Map<String, Object>> listItems,
			List<Map<String, String>> listingIdMapXValue) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.listingIdMapXValue = listingIdMapXValue;
		this.imageLoader = new ImageLoader(context, "projectlist");

		// Sized once here to the initial row count. getView and the single-delete handler both
		// index it by row position.
		checkBoxState = new boolean[listItems.size()];

		// for project ids
		projectIds = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public List<Map<String, Object>> getListItems() {
		return listItems;
	}

	/**
	 * Reuses the ListItemView stored in a recycled row's tag, or inflates and caches a new one. It
	 * then rebinds every field from listItems.get(position) and installs fresh listeners that
	 * capture this position, because a recycled row may have shown another item before.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.search_listing_result_row, parent, false);

			// Badge icon
			listItemView.badge = (RelativeLayout) convertView.findViewById(R.id.relLayout_badge);

			// Image of Project
			listItemView.projectImage = (ImageView) convertView.findViewById(R.id.imageProperty);

			// Name of Project
			listItemView.projectName = (TextView) convertView.findViewById(R.id.labelPropertyName);

			// Sale Or Rent
			listItemView.projectSaleOrRent = (TextView) convertView.findViewById(R.id.labelForSR);

			// Price
			listItemView.askingPrice = (TextView) convertView.findViewById(R.id.labelForSRPrice);

			// X-Value label
			listItemView.xValueLabel = (TextView) convertView.findViewById(R.id.labelXValue);

			// X-Value price
			listItemView.xValue = (TextView) convertView.findViewById(R.id.labelForXValue);

			// Property / SQFT
			listItemView.size = (TextView) convertView.findViewById(R.id.labelSQFT);

			// Property / Number of Bedrooms
			listItemView.bedroom = (TextView) convertView.findViewById(R.id.labelNumOfBedrooms);

			// Expired listing checked
			listItemView.expiredListing = (TextView) convertView.findViewById(R.id.textView_tag);

			// Delete button
			listItemView.delete = (AutoChangeBackgroundButton) convertView.findViewById(R.id.imgButtonDeleteShortlist);

			// Download Icon
			listItemView.cb_download = (CheckBox) convertView.findViewById(R.id.checkBox_DownloadProject);

			// Arrow Icon
			listItemView.arrow = (ImageView) convertView.findViewById(R.id.imageViewTopRightArrow);

			convertView.setTag(listItemView);

			// Applied on both the new-row and recycled-row paths, so every bound row follows the
			// current isShowCheckBox.
			if (isShowCheckBox) {
				listItemView.cb_download.setVisibility(View.VISIBLE);
				listItemView.arrow.setVisibility(View.GONE);

			} else {
				listItemView.cb_download.setVisibility(View.GONE);
				listItemView.arrow.setVisibility(View.VISIBLE);
			}

		} else {
			listItemView = (ListItemView) convertView.getTag();

			if (isShowCheckBox) {
				listItemView.cb_download.setVisibility(View.VISIBLE);
				listItemView.arrow.setVisibility(View.GONE);
			} else {
				listItemView.cb_download.setVisibility(View.GONE);
				listItemView.arrow.setVisibility(View.VISIBLE);
			}

		}

		// Expired icon
		if (listItems.get(position).get("liveInd").equals("false")) {
			listItemView.expiredListing.setVisibility(View.VISIBLE);
		} else {
			listItemView.expiredListing.setVisibility(View.GONE);
		}

		// New icon
		if (listItems.get(position).get("hasLatestNote").equals("true")) {
			listItemView.badge.setVisibility(View.VISIBLE); // New
		} else {
			listItemView.badge.setVisibility(View.GONE);
		}

		// Project image
		URI mUri = null;
		// Any failure here, including a missing imageURL, is only logged. mUri then stays null and
		// no image is requested for this row.
		try {
			mUri = new URI(listItems.get(position).get("imageURL").toString());
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (mUri != null) {
			// imageURL is treated as a path and appended to the base URL from PackageUtil.
			this.imageLoader.DisplayImage(PackageUtil.getBaseUrl(context) + mUri.toString(), listItemView.projectImage, true);
		}

		// Set text for the Label

		// Project name
		listItemView.projectName.setText((String) listItems.get(position).get("projectName"));

		// Rent or Sale field
		if (listItems.get(position).get("projectSaleOrRent").equals("R")) {
			listItemView.projectSaleOrRent.setText("For Rent:");
		} else {
			listItemView.projectSaleOrRent.setText("For Sale:");
		}

		// Price field
		Double askingPriceMoney = StringUtil.parseSimpleMoneyString(listItems.get(position).get("askingPrice").toString());
		// A null or zero parsed price shows the viewToOffer text. Otherwise DecimalFormat
		// "$###,###" groups thousands and rounds away the cents, so 1250000.6 becomes $1,250,001.
		listItemView.askingPrice
				.setText(askingPriceMoney == null || askingPriceMoney == 0 ? context.getString(R.string.viewToOffer)
						: new DecimalFormat("$###,###").format(askingPriceMoney));

		// X-value field
		if (listingIdMapXValue.size() == 0) {
			// An empty lookup list is treated as values still loading. The visibility of the value
			// and its label is left as it was.
			listItemView.xValue.setText("Loading...");
		} else {
			// Every map is scanned. A key matches when it equals the row's refId, and the last
			// matching entry wins. A value of "0" or "" hides both the label and the value. A row
			// with no match shows no value.
			listItemView.xValue.setText("");
			for (int i = 0; i < listingIdMapXValue.size(); i++) {
				for (Map.Entry<String, String> m : listingIdMapXValue.get(i).entrySet()) {
					String key = m.getKey();
					if (key.equals(listItems.get(position).get("refId").toString())) {
						if (!m.getValue().equals("0") && !m.getValue().equals("")) {
							listItemView.xValue.setVisibility(View.VISIBLE);
							listItemView.xValueLabel.setVisibility(View.VISIBLE);
							listItemView.xValue.setText("$" + StringUtil.addCommasToNumber(m.getValue()));

						} else {
							listItemView.xValue.setVisibility(View.GONE);
							listItemView.xValueLabel.setVisibility(View.GONE);
							listItemView.xValue.setText("");
						}
					}
				}
			}
		}

		// size is either one value or several parts joined by "|". In the joined case, only the
		// first part containing "sqft" (in any case) is used. If no part contains it, sizeSqf ends
		// up empty.
		String sizeSqf = "";
		String sizeSqft = "";
		String sizeString = listItems.get(position).get("size").toString();
		if (sizeString.contains("|")) {
			String[] sizestrings = sizeString.split("\\|");

			for (String s : sizestrings) {
				if (!StringUtil.isNullOrEmpty(s)) {
					if (s.toLowerCase().contains("sqft")) {
						sizeSqft = s;

						break;
					}
				}
			}
			// Only digits and dots are kept, so "1,200 sqft" becomes "1200".
			sizeSqf = sizeSqft.replaceAll("[^0-9.]", "");
		} else {
			sizeSqf = sizeString.replaceAll("[^0-9.]", "");
		}
		int sizeSqftSqm = 0;
		// Only stripped strings shorter than five characters that are not just dots get the sqft /
		// sqm form, so "1200" shows as "1,200 sqft / ... sqm". "12000", "1200.5" and a range such
		// as "800-1200" (stripped to "8001200") fall back to the raw size text, pipes included.
		if (sizeSqf.length() < 5 && !sizeSqf.matches("\\.+")) {
			if (!StringUtil.isNullOrEmpty(sizeSqf)) {
				sizeSqftSqm = (int) Math.round(StringUtil.sqftToSqm(Double.valueOf(sizeSqf)));
			} else {
				// An empty stripped size is shown as the converted value of 0.
				sizeSqftSqm = (int) StringUtil.sqftToSqm(0d);
			}

			System.out.println("sizeSqf" + sizeSqf);
			System.out.println("sizeSqm" + sizeSqftSqm);

			// Short numeric size: show it in sqft and converted to sqm
			String projectSize = StringUtil.addCommasToNumber(sizeSqf) + " sqft" + " / "
					+ StringUtil.addCommasToNumber(String.valueOf(sizeSqftSqm)) + " sqm";

			// Size field
			listItemView.size.setText(projectSize);

		} else {
			// If size contains other values
			listItemView.size.setText(sizeString);
		}

		// Update Bedroom list
		String rooms = (String) listItems.get(position).get("room");

		if (rooms.equals("1")) {
			listItemView.bedroom.setVisibility(View.VISIBLE);
			listItemView.bedroom.setText(rooms + " Bedroom");
		} else if (rooms.equals("NA")) {
			listItemView.bedroom.setVisibility(View.GONE);
		} else {
			listItemView.bedroom.setVisibility(View.VISIBLE);
			listItemView.bedroom.setText(rooms + " Bedrooms");
		}

		// The listingId is read from listItems only when OK is pressed, not when the listener is
		// set.
		listItemView.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("Delete")
						.setMessage("Are you sure you want to delete this listing?");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listingId = listItems.get(position).get("listingId").toString();
						try {
							deleteListingFromFolder(listingId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The row leaves listItems when the server reply arrives.
					}
				});

				builder.setNegativeButton("Cancel", null);
				Dialog dialog = builder.create();
				dialog.show();
			}
		});

		final CheckBox downloadCheckBox = listItemView.cb_download;
		// The tick comes from checkBoxState rather than from the recycled view, so a reused row
		// shows the state of its own position.
		downloadCheckBox.setChecked(checkBoxState[position]);
		// A click listener is used instead of a checked-change listener, so the setChecked call
		// above does not add or remove ids by itself.
		downloadCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downloadCheckBox.isChecked()) {
					checkBoxState[position] = true;

					projectId = listItems.get(position).get("projectId").toString();
					projectIds.add(projectId);
					Log.v("projectIds = ", String.valueOf(projectIds));

				} else {
					checkBoxState[position] = false;

					// Unticking removes only the first matching projectId from projectIds.
					projectId = listItems.get(position).get("projectId").toString();
					projectIds.remove(projectId);
					Log.v("projectIds = ", String.valueOf(projectIds));
				}

				// refresh the label button to show the selected count
				if (context instanceof MyClientProjectListingsActivity) {
					((MyClientProjectListingsActivity) context).updateSelectedList();
				}

			}
		});

		return convertView;

	}

	/**
	 * Caches the child views of one inflated row in its tag, so recycled rows skip findViewById.
	 */
	public final class ListItemView { // custom view
		public RelativeLayout badge;
		public ImageView projectImage;
		public TextView projectName;
		public TextView projectSaleOrRent;
		public TextView askingPrice;
		public TextView xValueLabel;
		public TextView xValue;
		public TextView size;
		public TextView bedroom;
		public TextView expiredListing;
		public AutoChangeBackgroundButton delete;
		public CheckBox cb_download;
		public ImageView arrow;
		public View spacingView;
	}

	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}

	/**
	 * getView reads the replacement array at every row position, so it needs at least as many
	 * entries as listItems.
	 */
	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}

	// Adds the project ids of all list items to the selection
	public void setProjectIDs() {
		// Appends every row's projectId without clearing first and leaves checkBoxState untouched,
		// so boxes keep their current ticks.
		for (int i = 0; i < listItems.size(); i++) {
			projectId = listItems.get(i).get("projectId").toString();
			projectIds.add(projectId);
		}
	}

	// For removing project IDs
	public void removeProjectIDs() {
		// Only the ids are cleared; checkBoxState still holds the old ticks.
		projectIds.clear();
	}

	// For deleting single listing
	private void deleteListingFromFolder(final String listingId) throws JSONException {
		// The server takes shortlistIds as a JSON array of listing ids, which here has one
		// element.
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(listingId);
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "removeShortlistsFromFolder");
		parametersMap.put("clientName", ((MyClientProjectListingsActivity) context).clientName);
		parametersMap.put("shortlistIds", jsonArray.toString());
		parametersMap.put("agentConnectTagId", ((MyClientProjectListingsActivity) context).tagId);
		String url = PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		// The task gets the URL, the parameters and the key "successMessage", shows the pleaseWait
		// and removing texts while loading, and passes the reply to handleResponse.
		new SimpleRequestResponseTask(context, url, parametersMap, "successMessage",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject result) throws Exception {
						// org.json's getString throws if the reply lacks successMessage, so the
						// alert and removal below run only when that key is present.
						result.getString("successMessage");

						((BaseActivity) context).showAlertDialog(context.getString(R.string.app_name),
								context.getString(R.string.myoffice_listingRemoved));

						// Only the first row with this listingId is removed.
						for (int i = 0; i < listItems.size(); i++) {
							if (listItems.get(i).get("listingId").toString().equals(listingId)) {
								// A ticked row's projectId leaves projectIds before the row goes,
								// so the host's selected count drops with it.
								if (checkBoxState[i]) {
									projectIds.remove(listItems.get(i).get("projectId").toString());
									if (context instanceof MyClientProjectListingsActivity) {
										((MyClientProjectListingsActivity) context).updateSelectedList();
									}
								}
								// Shifts the flags after i down by one and clears the last slot,
								// keeping checkBoxState aligned with the shortened listItems. For
								// example, flags [F,T,T] with i = 0 become [T,T,F].
								System.arraycopy(checkBoxState, i + 1, checkBoxState, i, checkBoxState.length - i - 1);
								checkBoxState[checkBoxState.length - 1] = false;
								listItems.remove(i);
								break;
							}
						}

						notifyDataSetChanged();
					}
				}).setLoadingTitleMessage(context.getString(R.string.pleaseWait), context.getString(R.string.removing))
				.execute();

	}

	// For deleting all selected listing
	public void deleteAllListingFromFolder() throws JSONException {
		// For each selected projectId, finds the first row with that projectId, records that row's
		// index in the same slot of listItemLocationToRemove, and adds its listingId to the
		// request.
		if (projectIds != null) {
			JSONArray jsonArray = new JSONArray();
			final int listItemLocationToRemove[] = new int[projectIds.size()];
			// -1 marks a selected id with no matching row; the reply handler skips such entries.
			Arrays.fill(listItemLocationToRemove, -1);

			// looping through selected project ids
			for (int i = 0; i < projectIds.size(); i++) {
				String projectId = projectIds.get(i);
				System.out.println("projectId selected " + projectId);

				// looping through the project found in listings
				for (int j = 0; j < listItems.size(); j++) {
					Map<String, Object> map = listItems.get(j);

					// Cast to String, so projectId values must be Strings here. Rows with a null
					// or empty projectId never match.
					String projectIdToCompare = (String) map.get("projectId");
					System.out.println("projectIdToCompare " + projectIdToCompare);

					if (StringUtil.isNullOrEmpty(projectIdToCompare)) {
						continue;
					} else {
						// check if project id found in listings = selected
						// project id

						if (projectIdToCompare.equals(projectId)) {
							String listingId = map.get("listingId").toString();
							listItemLocationToRemove[i] = j;
							System.out.println("listingID " + listingId);
							jsonArray.put(listingId);
							break;
						}

					}
				}
			}

			// Same request as the single delete, but carrying every matched listingId. It is still
			// sent when nothing matched, with an empty shortlistIds array.
			Map<String, String> parametersMap = new HashMap<String, String>();
			parametersMap.put("action", "removeShortlistsFromFolder");
			parametersMap.put("clientName", ((MyClientProjectListingsActivity) context).clientName);
			parametersMap.put("shortlistIds", jsonArray.toString());
			parametersMap.put("agentConnectTagId", ((MyClientProjectListingsActivity) context).tagId);
			String url = PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing2.cobroke";
			new SimpleRequestResponseTask(context, url, parametersMap, "successMessage",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

						@Override
						public void handleResponse(JSONObject result) throws Exception {
							result.getString("successMessage");

							((BaseActivity) context).showAlertDialog(context.getString(R.string.app_name),
									context.getString(R.string.myoffice_listingRemoved));

							// Remove from the highest index down so earlier removals don't shift later ones
							int[] sortedLocations = listItemLocationToRemove.clone();
							Arrays.sort(sortedLocations);
							// For example, locations [4,-1,1] sort to [-1,1,4]. Index 4 and then
							// index 1 are removed, and -1 is skipped.
							for (int i = sortedLocations.length - 1; i >= 0; i--) {
								if (sortedLocations[i] < 0) {
									continue;
								}
								listItems.remove(sortedLocations[i]);
								System.out.println("listItems lenght" + listItems.size());
								System.out.println("listItemLocation to remove " + sortedLocations[i]);
								System.out.println("projectIds size " + projectIds.size());
							}

							// projectIds and checkBoxState are left as they are here. The host's
							// listing count is refreshed after the redraw.
							notifyDataSetChanged();

							if (context instanceof MyClientProjectListingsActivity) {
								((MyClientProjectListingsActivity) context).upldatelistingCount();
							}
						}
					}).setLoadingTitleMessage(context.getString(R.string.pleaseWait), context.getString(R.string.removing))
					.execute();
		}
	}
}
