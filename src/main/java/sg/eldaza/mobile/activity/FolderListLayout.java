package sg.eldaza.mobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.FolderListAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.NotesDao;
import sg.eldaza.mobile.domain.AgentFolders;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Folder list view. It reads its data from the hosting activity's views and preferences, so it
 * only works inside a BaseActivity that also implements FolderListInterface.
 */
@SuppressLint("DrawAllocation")
public class FolderListLayout extends LinearLayout {

	protected static String ACTION_AGENT_CONNECT_FIND_TAGS_BY_USER = "findTagsByUser";
	protected static String ACTION_AGENT_CONNECT_ADD_NEW_TAG = "addNewTag";
	protected static final String PARAM_CLIENT_NAME = "clientName";

	protected static final String PARAM_APP_NAME = "appName";
	protected static final String PARAM_REMARKS = "remarks";
	public List<AgentFolders> folderList = new ArrayList<AgentFolders>();

	public FolderListAdapter adapter;
	public ListView listView;

	private BaseActivity baseActivity;
	private AgentFolders folder;

	private RelativeLayout topMenuLayout;
	private RelativeLayout bottomMenuLayout;

	private String gotoFolderFrom;
	public int startIndex = 0;
	private FolderListInterface folderListInterface;
	private MultiSectionsAdapter2 multiAdapter;

	private Context context;
	public List<Map<String, Integer>> listingIdMapBadgeNum;

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String newFolderTagId;
	private String newFolderClientName;
	public boolean isShowNextImage;

	/**
	 * The context is cast to both BaseActivity and FolderListInterface, so inflating this view
	 * under any other context throws ClassCastException.
	 */
	public FolderListLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.baseActivity = (BaseActivity) context;
		this.context = context;
		this.folderListInterface = (FolderListInterface) context;
		listingIdMapBadgeNum = new ArrayList<Map<String, Integer>>();
	}

	/**
	 * Runs on every layout pass. The preference value, list view and menu layouts stay null until
	 * the first layout has happened.
	 */
	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
		gotoFolderFrom = PreferenceManager.getDefaultSharedPreferences(baseActivity).getString("fromwhere", "");
		listView = getListView();

		listView.setOnItemClickListener(folderListInterface);
		topMenuLayout = (RelativeLayout) baseActivity.findViewById(R.id.relativeLayout_topMenu);
		bottomMenuLayout = (RelativeLayout) baseActivity.findViewById(R.id.linearlayout_bottomMenu);
	}

	/**
	 * Requests one page of up to 10 folders from startIndex and appends them to folderList without
	 * clearing it. setAdapter must have been called before the response arrives, or
	 * notifyDataSetChanged throws.
	 */
	public void loadFolders(final boolean showNextImage) {
		isShowNextImage = showNextImage;
		final String url = PackageUtil.getBaseUrl(getContext()) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		final Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "findTagsWithCodesByUser");
		parametersMap.put("startIndex", String.valueOf(startIndex));
		parametersMap.put("numOfResults", String.valueOf(10));

		new SimpleRequestResponseTask(this.baseActivity, url, parametersMap, "agentFolders", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@SuppressWarnings("unchecked")
			public void handleResponse(final JSONObject json) throws Exception {
				JSONArray data = (JSONArray) json.get("agentFolders");

				for (int i = 0; i < data.length(); i++) {
					folder = baseActivity.getJacksonObjMapper().readValue(data.getJSONObject(i).toString(), AgentFolders.class);

					folderList.add(folder);
					// After the loop, the new-folder fields hold the last folder of this page.
					// They are left unchanged when the page is empty.
					if (i == data.length() - 1) {
						newFolderClientName = folder.getClientName();
						newFolderTagId = folder.getId();
					}

					Type collectionType_event = new TypeToken<List<ListingPO>>() {
					}.getType();
					final List<ListingPO> itemList = new Gson().fromJson(data.getJSONObject(i).getString("shortlist"), collectionType_event);
					// Each thread counts the unread notes of its own folder
					final String folderId = folder.getId();
					// The thread uses the final folderId and itemList because the field folder is
					// overwritten on the next loop pass before the thread may run.
					new Thread() {
						public void run() {
							int folderBadgeNum = 0;
							Map<String, Integer> mapBadge = new HashMap<String, Integer>();
							// An empty shortlist skips opening the database but still records a
							// badge of 0 for the folder.
							if (itemList.size() > 0) {
								NotesDao notesDao = new NotesDao(context);
								notesDao.open();
								for (int y = 0; y < itemList.size(); y++) {
									ListingPO listingPO = itemList.get(y);
									SsmMessagesPO messagePO;
									try {
										messagePO = notesDao.getLatestMessageFromDB(listingPO.getId());
										// A listing counts as unread when it has a
										// notesLastUpdated value that is newer than the latest
										// stored message, or when it has no stored message. An
										// unparseable date skips that listing.
										if (!StringUtil.isNullOrEmpty(listingPO.getNotesLastUpdated())
												&& isAfterDateSent(messagePO, format.parse(listingPO.getNotesLastUpdated()))) {
											folderBadgeNum++;

										}
									} catch (ParseException e) {
										e.printStackTrace();
									}

								}
								notesDao.close();
							}
							mapBadge.put(folderId, folderBadgeNum);
							// Each folder adds one single-entry map. Entries arrive in thread
							// completion order and may be added after the adapter refresh below.
							listingIdMapBadgeNum.add(mapBadge);
						}

					}.start();

				}
				Log.v("folderList = ", String.valueOf(folderList));
				multiAdapter.notifyDataSetChanged();

				// Add more
				if (data.length() == 0 && startIndex != 0) {
					multiAdapter.updateOrAddSection("loadMore", null, false, null);
					multiAdapter.notifyDataSetChanged();
				}
			}
		}).setProgressDialogCancallable(false).setShowProgressBar(true).execute();
	}

	public List<AgentFolders> getFolderList() {
		return folderList;
	}

	public void setFolderList(final List<AgentFolders> folderList) {
		this.folderList = folderList;
	}

	public void addNewFolder(final boolean showNextImage) {
		showAlertboxWithEditbox(baseActivity.getString(R.string.folder_addFolder), baseActivity.getString(R.string.folder_enterFolderName), showNextImage);
	}

	public void addFolderAction(final String folderName, final boolean showNextImage) {
		String url = PackageUtil.getBaseUrl(this.getContext()) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		final Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("action", "addNewTagWithCode");
		postMap.put(PARAM_CLIENT_NAME, folderName);
		new SimpleRequestResponseTask(baseActivity, url, postMap, "successMessage", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(final JSONObject json) throws Exception {

				// Paging is reset and the list cleared, so the reload starts from the first page
				// instead of appending the same folders again.
				startIndex = 0;
				folderList.clear();
				loadFolders(showNextImage);
			}
		}).execute();
	}

	/**
	 * The entered text is passed on unchecked, so an empty name is still sent.
	 */
	public void showAlertboxWithEditbox(final String title, final String mymessage, final boolean showNextImage) {
		final EditText input = new EditText(baseActivity);
		new AlertDialog.Builder(baseActivity).setTitle(title).setMessage(mymessage).setView(input).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {
				String newFolderName = input.getText().toString();
				addFolderAction(newFolderName, showNextImage);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {
				// cancel when click "Cancel".
			}
		}).show();
	}

	/**
	 * Returns true when there is no stored message or time is strictly after its sent date. For
	 * example, 10:00:05 against 10:00:00 gives true, and equal times give false. An unparseable
	 * dateSent also gives true.
	 */
	private boolean isAfterDateSent(final SsmMessagesPO po, final Date time) {
		boolean result = true;
		if (po != null) {
			Date sentDate;
			try {
				sentDate = format.parse(po.getDateSent());
				if (!time.after(sentDate)) {
					result = false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Both menu layouts are only assigned in onLayout.
	 */
	public void showTopMenu() {
		topMenuLayout.setVisibility(View.VISIBLE);
	}

	public void showBottomMenu() {
		bottomMenuLayout.setVisibility(View.VISIBLE);
	}

	public void showDelete() {
		adapter.setShowDelete(true);
		adapter.notifyDataSetChanged();
	}

	public void hideDelete() {
		adapter.setShowDelete(false);
		adapter.notifyDataSetChanged();
	}

	public void setAdapter(final MultiSectionsAdapter2 multiAdapter) {
		this.multiAdapter = multiAdapter;
	}

	/**
	 * The list is looked up in the activity, not among this layout's children.
	 */
	public ListView getListView() {
		listView = (ListView) baseActivity.findViewById(R.id.listview_folders);
		return listView;
	}
}
