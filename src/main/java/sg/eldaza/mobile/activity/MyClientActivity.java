/*
 * Lists the user's client folders, with a single "load more" row after them, and lets the user
 * open a folder, delete folders and add a client by code. Both rows come from one
 * MultiSectionsAdapter2: the "folders" section is a FolderListAdapter built from the
 * FolderListLayout's folder data, and the "loadMore" section is the inner LoadMoreAdapter. Paging
 * state lives in the layout's startIndex, which load-more advances by 10 and a successful delete
 * resets to 0. Each server call here posts to the same cobroke endpoint and differs only in its
 * "action" value. setViews also, when no encrypted user id is stored, asks the server to encrypt
 * the plain id and saves the result.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.FolderListAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.HashMapStringChain;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentFolders;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyClientActivity extends BaseActivity implements FolderListInterface {

	private FolderListLayout folderListLayout;
	protected static String ACTION_AGENT_CONNECT_REMOVE_TAG="removeTag";
	public MultiSectionsAdapter2 multiAdapter;
	private FolderListAdapter folderAdapter;
	private Button addButton;
	private Button deleteButton;
	private Button cancelButton;
	private LoadMoreListener loadMoreListener;
	protected static final String PARAM_CLIENT_NAME = "clientName";
	public int times=0;
	@Override
	int getRootLayout() {
		return R.layout.my_client;
	}

	@Override
	void getParametersFromIntent() {

	}

	@Override
	void setViews() {
		times=times+1;
		folderListLayout = (FolderListLayout) findViewById(R.id.folder_list);

		folderListLayout.loadFolders(true);

		RelativeLayout bottomMenuLayout = (RelativeLayout) findViewById(R.id.linearlayout_bottomMenu);
		bottomMenuLayout.setVisibility(View.VISIBLE);

		addButton = (Button) findViewById(R.id.button_add);

		deleteButton = (Button) findViewById(R.id.button_delete);

		cancelButton = (Button) findViewById(R.id.button_cancel);
		String encryptedUserId=UserDao.getEncryptedUserId(this);
		final String userId=UserDao.getUserId(this);
		// Runs only while no encrypted id is stored. The request skips response checking, shows no
		// progress bar, suppresses exceptions, does not close the screen on error and runs on the
		// priority executor. A failure therefore just leaves the id empty, and the request is sent
		// again the next time setViews finds it empty.
		if(StringUtil.isNullOrEmpty(encryptedUserId)){
			String url = PackageUtil.getBaseUrl(this) + "/mobile/android/login.mobile3";
			new SimpleRequestResponseTask(this, url, new HashMapStringChain().fill("action", "doCommonEncryption").fill("toBeEncrypted", userId),
					"encrypted", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				@Override
				public void handleResponse(JSONObject jsonObject) throws Exception {
					// The jsonObject.has check keeps a reply without "encrypted" from overwriting
					// the stored id.
					if(jsonObject != null && jsonObject.has("encrypted")) {
						String encryptedUserId = jsonObject.getString("encrypted");
						UserDao.setEncryptedUserId(MyClientActivity.this, encryptedUserId);
					}
				}
			}).setCheckResponse(false).setCloseWhenError(false)
			.setShowProgressBar(false).setSuppressException(true)
			.executeOnExecutor(SimpleRequestResponseTask.getPriorityExecutor());
		}
		
		multiAdapter = new MultiSectionsAdapter2(this);

		// The folder adapter is built from the layout's folderList, badge map and next-image flag.
		// loadFolders above has already started filling them.
		folderAdapter = new FolderListAdapter(this, folderListLayout.folderList, folderListLayout.isShowNextImage, folderListLayout.listingIdMapBadgeNum);
		multiAdapter.updateOrAddSection("folders", null, false, folderAdapter);

		loadMoreListener = new LoadMoreListener() {
			@Override
			public void loadMore() {
				// Each tap moves the page window by 10: startIndex 0 becomes 10, then 20, before
				// the next page is requested.
				folderListLayout.startIndex += 10;
				folderListLayout.loadFolders(true);
			}
		};
		multiAdapter.updateOrAddSection("loadMore", null, false, new LoadMoreAdapter(this, loadMoreListener));

		// The same adapter is handed to the layout and set on its ListView, so both refer to one
		// adapter.
		folderListLayout.setAdapter(multiAdapter);
		folderListLayout.getListView().setAdapter(multiAdapter);

		findViewById(R.id.imageView_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void addNewFolder(View view) {
		folderListLayout.addNewFolder(true);
	}

	@Override
	public void hideFolderListView(View view) {

	}

	@Override
	public void showFolderListView() {

	}

	/**
	 * Delete mode swaps Add and Delete for Cancel. notifyDataSetChanged on the section adapter
	 * makes the folder rows redraw with their delete controls.
	 */
	public void showDelete(View view){
		folderAdapter.setShowDelete(true);
		multiAdapter.notifyDataSetChanged();
		addButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
	}
	/**
	 * Reverses showDelete: it leaves delete mode and brings back Add and Delete.
	 */
	public void cancelDelete(View view){
		
		folderAdapter.setShowDelete(false);
		multiAdapter.notifyDataSetChanged();
		addButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
	}
	/**
	 * Uses the clicked position directly as an index into the folder list. It saves sharedStatus
	 * and tagId in default shared preferences with apply(), which writes asynchronously, and
	 * passes client name, agentCode and position as extras to the listings screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
		String tagId=((AgentFolders) folderListLayout.getFolderList().get(position)).getId();
		String clientName=((AgentFolders) folderListLayout.getFolderList().get(position)).getClientName();
		String agentCode=((AgentFolders) folderListLayout.getFolderList().get(position)).getUserCode();
		String sharedStatus=   ((AgentFolders) folderListLayout.getFolderList().get(position)).getSharedStatus();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("sharedStatus",sharedStatus);
		editor.putString("tagId", tagId);
		editor.apply();
		Intent intent = new Intent(this, MyClientProjectListingsActivity.class);
		intent.putExtra(PARAM_CLIENT_NAME, clientName); 
		intent.putExtra("agentCode", agentCode);
		intent.putExtra("position", position);
		startActivity(intent);
	}
	/**
	 * The argument is sent as agentConnectTagId. On success the list is rebuilt from the first
	 * page: startIndex goes to 0, the list is cleared and reloaded, delete mode ends, and the
	 * load-more section gets a fresh adapter. The server's successMessage is then shown in an
	 * alert.
	 */
	@Override
	public void deleteFolder(String folderName) {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "removeTagWithUserCode");
		parametersMap.put("agentConnectTagId",folderName);

		new SimpleRequestResponseTask(this, url, parametersMap, "successMessage", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject jsonObject) throws Exception {
				String data=jsonObject.getString("successMessage");
				folderListLayout.startIndex=0;
				folderListLayout.folderList.clear();
				folderListLayout.loadFolders(true);
				folderAdapter.setShowDelete(false);
				multiAdapter.updateOrAddSection("loadMore", null, false, new LoadMoreAdapter(MyClientActivity.this, loadMoreListener));
				multiAdapter.notifyDataSetChanged();
				addButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				showAlertDialog(getString(R.string.app_name), data);
			}

		}).setLoadingTitleMessage(getString(R.string.pleaseWait), getString(R.string.removing)).execute();
	}

	/**
	 * The positive button carries the cancel label and does nothing. The negative button carries
	 * the confirm label and sends the typed code for validation.
	 */
	public void enterClientCode(View view){
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name))
				.setMessage("Please Enter Client Code")
				.setView(input)
				.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						final String clientCode= input.getText().toString();
						Map<String, String> parametersMap = new HashMap<String, String>();
						parametersMap.put("action", "validateClientCode");
						parametersMap.put("userCode",clientCode);
						new SimpleRequestResponseTask(MyClientActivity.this, PackageUtil.getBaseUrl(MyClientActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parametersMap, "successMessage", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
							@Override
							public void handleResponse(JSONObject jsonObject) throws Exception {
								// An empty successMessage means the code was rejected. Otherwise
								// the client is added, and folders are reloaded at once and again
								// when the add request completes, because addClientToFolder runs
								// asynchronously.
								if(StringUtil.isNullOrEmpty(jsonObject.get("successMessage").toString())){
									UIUtil.getAlertDialog(MyClientActivity.this, "Error", "Please check your client code!").show();
								} else {
									addClientToFolder(clientCode);
									folderListLayout.loadFolders(true);
								}
							}
						}).execute();

					}
				}).show();
	}

	private void addClientToFolder(final String clientCode) {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "addClientWithUserCode");
		parametersMap.put("userCode",clientCode);

		new SimpleRequestResponseTask(this, url, parametersMap, "successMessage", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject jsonObject) throws Exception {
				folderListLayout.loadFolders(true);
			}
		}).execute();
	}

	private interface LoadMoreListener {
		public void loadMore();
	}
	/**
	 * Always reports a count of exactly one, the load-more row. It reuses convertView when given
	 * and attaches a new click listener on each getView call, so the row calls whichever listener
	 * the adapter was built with.
	 */
	private class LoadMoreAdapter extends SimpleBaseAdapter {
		private LoadMoreListener listener;
		private Context context;

		public LoadMoreAdapter(Context context, LoadMoreListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(context, R.layout.valuation_requests_row_load_more, null);

			TextView textViewLoadMore = (TextView) convertView.findViewById(R.id.textView_loadMore);
			if (textViewLoadMore != null) {
				textViewLoadMore.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.loadMore();
					}
				});
			}

			return convertView;
		}
	}

}
