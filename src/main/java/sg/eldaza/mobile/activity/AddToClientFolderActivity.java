/*
 * Lets the user pick one of their client folders and add the listing IDs received in the launching
 * intent to it. setViews builds the folder list, a two-section adapter (folders, then a load-more
 * row) and the back and new-folder controls. A tap on a folder row, when delete mode is off, posts
 * the IDs to the server through SimpleRequestResponseTask, and the reply opens a dialog that
 * either jumps to that client's listings or closes this screen. deleteFolder posts a removal
 * request to the same endpoint, reloads the folders and resets the action bar.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.FolderListAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.AgentFolders;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class AddToClientFolderActivity extends BaseActivity implements FolderListInterface {
	private ActionsLinearLayout actions;
	private FolderListLayout folderList;
	private ImageView imgBack;
	private FolderListAdapter folderAdapter;
	private String listingIds;
	private TextView textViewTitle;
	public MultiSectionsAdapter2 multiAdapter;
	private ViewGroup viewGroupNewFolder;

	@Override
	int getRootLayout() {
		return R.layout.add_listings_to_client_folder;
	}

	@Override
	void getParametersFromIntent() {
		// The value is kept as the single string it arrives as and is later sent unchanged as
		// listingPropertyId.
		listingIds = getIntent().getExtras().getString("listingIds");
	}

	@Override
	void setViews() {
		folderList = (FolderListLayout) findViewById(R.id.folderlistlayout);
		multiAdapter = new MultiSectionsAdapter2(this);
		folderList.loadFolders(true);
		actions = (ActionsLinearLayout) findViewById(R.id.add_listings_to_folder_actions);
		textViewTitle = (TextView) findViewById(R.id.titleTextView);
		textViewTitle.setText("Add To Client Folder");
		imgBack = (ImageView) findViewById(R.id.backButton);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		viewGroupNewFolder=(ViewGroup) findViewById(R.id.layout_new_folder);
		viewGroupNewFolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				folderList.addNewFolder( false);
				
			}
		});
		// The adapter reads the layout's own folder list, next-arrow flag and badge map, so the
		// folders the layout loads are the ones this adapter shows.
		folderAdapter = new FolderListAdapter(this, folderList.folderList,
				folderList.isShowNextImage, folderList.listingIdMapBadgeNum);
		multiAdapter.updateOrAddSection("folders", null, false, folderAdapter);
		folderList.setAdapter(multiAdapter);
		folderList.getListView().setAdapter(multiAdapter);
		// onItemClick asks folderList.adapter whether delete mode is on, so this field must point
		// at the same adapter placed in the multi-section adapter.
		folderList.adapter = folderAdapter;
		ValuationRequestsActivity.LoadMoreAdapter loadMore = new ValuationRequestsActivity.LoadMoreAdapter(this,
				new ValuationRequestsActivity.LoadMoreListener() {
					@Override
					public void loadMore() {
						// Each request moves the window forward by ten folders, so startIndex goes
						// 0, 10, 20 and so on before the reload.
						folderList.startIndex += 10;
						folderList.loadFolders( true);
					}
				});
		multiAdapter.updateOrAddSection("loadMore", null, false, loadMore);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only taps on the folder list view count, and only while delete mode is off, so a tap
		// made while deleting never adds listings.
		if (parent.getId() == R.id.listview_folders) {
			if (!folderList.adapter.isShowDelete()) {
				// The click position is used directly as an index into the layout's folder list.
				final AgentFolders folder = (AgentFolders) folderList
						.getFolderList().get(position);
				addListingsToFolder(folder.getId(), folder.getClientName()
						.toString());

			}
		}

	}

	/**
	 * These FolderListInterface callbacks are left empty here; new folders are created through
	 * folderList.addNewFolder from the new-folder row and the add action.
	 */
	@Override
	public void addNewFolder(View view) {
		
	}

	@Override
	public void showFolderListView() {

	}

	@Override
	public void hideFolderListView(View view) {
		

	}

	@Override
	public void deleteFolder(String folderName) {
		String url = PackageUtil.getBaseUrl(this)
				+ "/mobile/cobroke/postCobrokeListing2.cobroke";

		// Formulate the parameters
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "removeTagWithUserCode");
		// The value passed in as folderName is sent as the folder's tag id.
		parametersMap.put("agentConnectTagId", folderName);

		new SimpleRequestResponseTask(this, url, parametersMap,
				"successMessage", getString(R.string.pleaseWait),
				getString(R.string.removing),
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {

						String data = json.getString("successMessage");
						// The list is reloaded before the alert is shown, so the removed folder
						// drops out of the list behind the message.
						folderList.loadFolders( true);
						showAlertDialog(getString(R.string.app_name),
								data);
						// Every action item is made visible and then the last one is hidden. With
						// add then cancel, that leaves only add showing. With no items, nothing
						// is hidden.
						int l =actions.getActionItems() == null ? 0 : actions.getActionItems().size();
						for(int i=0;i<l;i++){
							actions.getActionItems().get(i).setVisible(true);
						}
						if (l > 0) {
							actions.getActionItems().get(l-1).setVisible(false);
						}
						
						actions.drawActionBar();

					}
				}).execute();

	}

	/**
	 * Builds a two-item action bar: "Create New Folder" starts out visible and "Cancel" starts out
	 * hidden. Cancel hides itself, shows add again, redraws the bar and leaves delete mode.
	 */
	private void configureActions() {
		final ActionsLinearLayout.ActionItem add = new ActionsLinearLayout.ActionItem(null, "Create New Folder", true,
				null);
		final ActionsLinearLayout.ActionItem cancel = new ActionsLinearLayout.ActionItem(null, "Cancel", false,
				null);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel.setVisible(false);
				add.setVisible(true);
				actions.drawActionBar();

				folderList.hideDelete();
			}
		});
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				folderList.addNewFolder( false);
			}
		});
		// Items are added as add then cancel, and deleteFolder's reset relies on cancel being the
		// last item so that it is the one hidden.
		actions.addActionItem(add);
		actions.addActionItem(cancel);
		actions.drawActionBar();

	}

	private void addListingsToFolder(String tagId, String clientName) {
		String url = PackageUtil.getBaseUrl(this)
				+ "/mobile/cobroke/postCobrokeListing2.cobroke";

		// Formulate the parameters
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "shortlistItemsToFolder");
		parametersMap.put("clientName", clientName);
		// Every listing ID from the intent goes into the chosen folder in this one request.
		parametersMap.put("listingPropertyId", listingIds);
		parametersMap.put("agentConnectTagId", tagId);

		new SimpleRequestResponseTask(this, url, parametersMap,
				"successMessage",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(
								AddToClientFolderActivity.this);
						confirmationDialogBuilder.setTitle("Shared");
						confirmationDialogBuilder
								.setMessage(getString(R.string.myclient_listing_added_successfully));
						// With cancel turned off, the dialog can only be closed through one of its
						// two buttons.
						confirmationDialogBuilder.setCancelable(false);
						confirmationDialogBuilder.setNegativeButton(
								R.string.go_to_myclient,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
														Intent intent = new Intent(
													AddToClientFolderActivity.this,
													MyClientProjectListingsActivity.class);
											// The chosen tag id is handed to the next screen
											// through default shared preferences, while the client
											// name travels as an intent extra.
											SharedPreferences sp = PreferenceManager
													.getDefaultSharedPreferences(AddToClientFolderActivity.this);
											SharedPreferences.Editor editor = sp
													.edit();
											editor.putString("tagId",
													tagId);
											// apply() writes the preference in the background, but
											// the in-memory value is updated at once, so the
											// started activity can already read it.
											editor.apply();
											intent.putExtra("clientName",
													clientName);
											startActivity(intent);

									}
								});
						confirmationDialogBuilder.setPositiveButton(
								R.string.continueSearch, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Continuing the search closes this screen and returns to
										// the one that launched it.
										finish();

									}
								});

						confirmationDialogBuilder.create().show();
					}
				}).execute();

	}
}
