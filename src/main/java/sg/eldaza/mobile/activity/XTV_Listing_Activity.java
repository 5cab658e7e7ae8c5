/*
 * Shows a paged list of video news items fetched from the server, with a category filter dialog
 * and a keyword search overlay. setViews builds both lists and adapters, wires the listeners and
 * requests page 0. Each list request goes through receiveDataForPropertyNews into a
 * RetrievePropertyNews task, whose result handlePropertyNewsResponse either replaces or appends to
 * xtvList. Keyword searches run a SimpleRequestResponseTask whose response fills searchedVideoList
 * through handlePropertyNewsKeyworkSearch. The listeners and handlers share currentPage,
 * currentCategory and isSearching, so a category change resets paging and searching turns
 * load-more off.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.XTVListAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.domain.PropertyNewsPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class XTV_Listing_Activity extends BaseActivity {
	XTVListAdapter adapter;
	Button categoryButton;
	ProgressDialog pDialog;
	PropertyNews_Category currentCategory;
	/**
	 * Zero-based page index; load-more increments it and a category change resets it to 0.
	 */
	int currentPage;
	int numPerPage;
	String [] categoryArray;
	ArrayList<PropertyNewsPO> xtvList;
	ArrayList<PropertyNewsPO> searchedVideoList;
	
	XTVListAdapter searchAdapter;
	AutoCompleteTextView searchTextView;
	RelativeLayout searchLayout;
	ListView searchListView;
	TextView noResultTextView;
	/**
	 * While true, load-more requests are ignored so only the search results list is active.
	 */
	boolean isSearching = false;
	/**
	 * Mirrors the search field's text through the TextWatcher, so it becomes "" whenever
	 * showNormalState clears the field.
	 */
	String searchText;
	LoadMoreListView xtvListView;
	
	AutoChangeBackgroundButton backButton;
	AutoChangeBackgroundButton searchButton;
	AutoChangeBackgroundButton cancelButton;

	/**
	 * Holds each RetrievePropertyNews task started by receiveDataForPropertyNews.
	 */
	ArrayList<AsyncTask> tasks;
     
	public enum PropertyNews_Channel {
		Channel_all,
		Channel_xTv,
		Channel_propertyNews;

		/**
		 * Maps a channel to the server's "channel" parameter; Channel_all yields null, which the
		 * HashMap stores as a null value.
		 */
		public static String getChannelValue(PropertyNews_Channel channel) {
			String channelValue = null;
			switch(channel) {
				case Channel_all: channelValue = null; break;
				case Channel_xTv: channelValue = "XTV"; break;
				case Channel_propertyNews: channelValue = "MCR"; break;
			}
			return channelValue;
		}
	}

	public static enum PropertyNews_Category {
		Category_all,
		Category_pricing,
		Category_hdb_resale,
		Category_private_resale,
		Category_new_launches,
		Category_hdb_rent,
		Category_private_rent,
		PropertyNews_Category;
		
		/**
		 * Gives the server category id; ids 1 to 6 line up with the positions used by
		 * newCategorySelected and the category dialog, while Category_all yields null.
		 */
		public static Integer getCategotyValue(PropertyNews_Category category) {
			Integer categotyValue = null;
			switch(category) {
			case Category_all: categotyValue = null; break;
			case Category_pricing: categotyValue = 1; break;
			case Category_hdb_resale: categotyValue = 2; break;
			case Category_private_resale: categotyValue = 3; break;
			case Category_new_launches: categotyValue = 4; break;
			case Category_hdb_rent: categotyValue = 5; break;
			case Category_private_rent: categotyValue = 6; break;
			}
			return categotyValue;
		}
	}
	
	public XTV_Listing_Activity () {
		xtvList = null;
		searchedVideoList = null;
		isSearching = false;
		searchText = "";
		// Page size for list requests; keyword searches use their own fixed limit of 50.
		numPerPage = 10;
		
		tasks = new ArrayList<AsyncTask>();
	}
	
	@Override
	int getRootLayout() {
		return R.layout.xtv_main_layout;
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
		// Resets paging and category before the first request so the list starts at page 0 with no
		// category filter.
		currentPage = 0;
		currentCategory = PropertyNews_Category.Category_all;
		xtvList = new ArrayList<PropertyNewsPO>();
		searchedVideoList = new ArrayList<PropertyNewsPO>();
		adapter = new XTVListAdapter(this, xtvList);
		searchAdapter = new XTVListAdapter(this, searchedVideoList);
		
		categoryButton = (Button) findViewById(R.id.categotyButton);
		backButton = (AutoChangeBackgroundButton) findViewById(R.id.backButton);
		searchButton = (AutoChangeBackgroundButton) findViewById(R.id.imgBtnSearch);
		xtvListView = (LoadMoreListView) findViewById(R.id.xtvListView);
		searchListView = (ListView) findViewById(R.id.searchListView);
		cancelButton = (AutoChangeBackgroundButton) findViewById(R.id.cancelButton);
		searchTextView = (AutoCompleteTextView) findViewById(R.id.et_search_bar);
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		noResultTextView = (TextView) findViewById(R.id.noResultTextView);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// currentCategory is Category_all here, so getCategoryString returns the fixed "All
		// Categories" label.
		categoryButton.setText(getCategoryString());
		categoryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The category id doubles as the dialog row to highlight, e.g. Category_hdb_resale
				// gives id 2 and highlights row 2; Category_all has no id, so row 0 is passed
				// instead.
				if(currentCategory != PropertyNews_Category.Category_all)
					showCategory(PropertyNews_Category.getCategotyValue(currentCategory));
				else 
					showCategory(0);
				
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSearchState();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showNormalState();
			}
		});
		
		searchTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchText = searchTextView.getText().toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action with non-blank text starts a search; the
				// untrimmed text is sent, and returning false leaves other actions to default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					if (!StringUtil.isNullOrEmpty(v.getText().toString().trim()))
					{
						searchPropertyNewsWithKeyword(PropertyNews_Channel.Channel_xTv, PropertyNews_Category.Category_all, v.getText().toString());
						return true;
					}
				}

				return false;
			}
		});
		
		xtvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
				// Guards against clicks while the list is empty; every item's shown flag is
				// cleared before the clicked item is sent as JSON in the "videoItem" extra.
				if (xtvList.size() > 0) {
					for (int i = 0; i < xtvList.size(); i++) {
						xtvList.get(i).setIsShown(false);
					}

					String videoJson = new Gson().toJson(adapter.getItem(position));
					Intent intent = new Intent(XTV_Listing_Activity.this, XTVVideoActivity.class);
					intent.putExtra("videoItem", videoJson);
					startActivity(intent);
				}
			}
		});
		
		xtvListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Outside search the next page is appended (isLoadMore true, so no progress
				// dialog); in search mode the footer is just reset, since search results are not
				// paged.
				if(!isSearching) {
					currentPage++;
					receiveDataForPropertyNews(PropertyNews_Channel.Channel_xTv, currentCategory, numPerPage, currentPage, true);
				} else {
					xtvListView.onLoadMoreComplete();
				}
			}
		});
		
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
				if (searchedVideoList.size() > 0) {
					for (int i = 0; i < searchedVideoList.size(); i++) {
						searchedVideoList.get(i).setIsShown(false);
					}

					String videoJson = new Gson().toJson(searchAdapter.getItem(position));
					Intent intent = new Intent(XTV_Listing_Activity.this, XTVVideoActivity.class);
					intent.putExtra("videoItem", videoJson);
					startActivity(intent);
				}
			}
		});
		
		xtvListView.setAdapter(adapter);
		searchListView.setAdapter(searchAdapter);
		// First fetch is a fresh load, so it shows the progress dialog and replaces the list.
		receiveDataForPropertyNews(PropertyNews_Channel.Channel_xTv, currentCategory, numPerPage, currentPage, false);
		
		// If isSearching is already set, the search overlay is restored with the saved text;
		// otherwise normal state also clears any search results.
		if(isSearching) {
			showSearchState();
			searchTextView.setText(searchText);
		} else {
			showNormalState();
		}
	}
	
	/**
	 * Opens a full-screen, transparent, untitled dialog listing the category names, with
	 * currentPosition highlighted; picking a row highlights it, applies the category and
	 * dismisses.
	 */
	private void showCategory(int currentPosition) {
		String [] categoryArray = getResources().getStringArray(R.array.propertyNews_Categories);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.propertynews_category_option);
		
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(colorDrawable);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		dialog.getWindow().setAttributes(lp);
		
		Button categoryCancelBtn = (Button) dialog.findViewById(R.id.catogoryCancelBtn);
		ListView categoryListView = (ListView) dialog.findViewById(R.id.categotyListView);
		
		categoryCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		final PropertyNewsCategoryArrayAdapter categoryAdapter = new PropertyNewsCategoryArrayAdapter(this, categoryArray, currentPosition);
		categoryListView.setAdapter(categoryAdapter);
		
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				categoryAdapter.setSelectedPosition(position);
				categoryAdapter.notifyDataSetChanged();
				// The row position is the category index, e.g. row 4 selects Category_new_launches
				// and labels the button with the array's fifth string.
				newCategorySelected(position, categoryArray[position]);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Maps a dialog row to a category, updates the button label and reloads from page 0 as a fresh
	 * load; row 0 and any out-of-range position fall back to Category_all with the fixed "All
	 * Categories" label.
	 */
	public void newCategorySelected(int position,String categoryString) {
        switch (position) {
        case 0: // All Categories
        	categoryButton.setText("All Categories");
        	currentCategory = PropertyNews_Category.Category_all;
            break;
        case 1: // Pricing 
        	categoryButton.setText(categoryString);
        	currentCategory = PropertyNews_Category.Category_pricing;
            break;
        case 2: // HDB Resale 
        	categoryButton.setText(categoryString);
        	currentCategory = PropertyNews_Category.Category_hdb_resale;
            break;
        case 3: // Private Resale
        	categoryButton.setText(categoryString);
        	currentCategory = PropertyNews_Category.Category_private_resale;
            break;
        case 4: // New Launches
        	categoryButton.setText(categoryString);
        	currentCategory = PropertyNews_Category.Category_new_launches;
            break;
        case 5: // HDB Rent 
        	categoryButton.setText(categoryString);
        	currentCategory = PropertyNews_Category.Category_hdb_rent;
            break;
        case 6: // Private Rent 
        	categoryButton.setText(categoryString);
        	currentCategory = PropertyNews_Category.Category_private_rent;
            break;
        default:
        	categoryButton.setText("All Categories");
        	currentCategory = PropertyNews_Category.Category_all;
        }
        currentPage = 0;
        // isLoadMore false makes the response replace xtvList and scroll back to the top.
        receiveDataForPropertyNews(PropertyNews_Channel.Channel_xTv, currentCategory, numPerPage, currentPage, false);
    }
	
	/**
	 * Leaves search mode: shows the main list, hides the search views, clears the query and
	 * keyboard, and empties the search results.
	 */
	private void showNormalState() {
		isSearching = false;
		xtvListView.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		searchListView.setVisibility(View.GONE);
		noResultTextView.setVisibility(View.GONE);
		searchTextView.setText("");
		hideKeyboard();
		// Clearing the backing list and notifying the adapter means a later search starts from an
		// empty view.
		searchedVideoList.clear();
		searchAdapter.notifyDataSetChanged();
	}
	
	/**
	 * noResultTextView keeps its last visibility here; handlePropertyNewsKeyworkSearch sets it
	 * once results arrive.
	 */
	private void showSearchState() {
		isSearching = true;
		xtvListView.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
		searchListView.setVisibility(View.VISIBLE);
		showKeyBoard();
	}
	
	private void showKeyBoard() {
		searchTextView.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchTextView, InputMethodManager.SHOW_IMPLICIT);
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)this.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
	}
	
	protected String getCategoryString() {
		// Walks the categories in order and picks the matching array label; Category_all, or any
		// other value, falls through to "All Categories".
		return currentCategory == PropertyNews_Category.Category_pricing ? categoryArray[1] : 
			currentCategory == PropertyNews_Category.Category_hdb_resale ? categoryArray[2] :
			currentCategory == PropertyNews_Category.Category_private_resale ? categoryArray[3] :
			currentCategory == PropertyNews_Category.Category_new_launches ? categoryArray[4] :
			currentCategory == PropertyNews_Category.Category_hdb_rent ? categoryArray[5] :
			currentCategory == PropertyNews_Category.Category_private_rent ? categoryArray[6] : "All Categories";
	}
	
	/**
	 * Searches by title in the given channel, always requesting one page of up to 50 items from
	 * page 0; the response is handed to handlePropertyNewsKeyworkSearch.
	 */
	protected void searchPropertyNewsWithKeyword(PropertyNews_Channel channel, PropertyNews_Category category, String keyword) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadOnlineCommunicationsWithOptionalSearch");
		parameters.put("title", keyword);
		parameters.put("channel", PropertyNews_Channel.getChannelValue(channel));
		parameters.put("limit", String.valueOf(50));
		parameters.put("page", String.valueOf(0));
  
   		SimpleRequestResponseTask.SimpleRequestResponseTaskInterface delegate = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

   			@Override
   			public void handleResponse(JSONObject json) throws Exception {
   				handlePropertyNewsKeyworkSearch(json);
   			}
   		};
   		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.LOAD_PROPERTYNEWS, parameters, "result", delegate).execute();
		
	}
	
	/**
	 * Builds the list request and starts a RetrievePropertyNews task, which later calls
	 * handlePropertyNewsResponse with isLoadMore.
	 */
	protected void receiveDataForPropertyNews(PropertyNews_Channel channel, int [] categories, int limit, int page, boolean isLoadMore) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadOnlineCommunicationsWithOptionalSearch");
		// category ids as a comma-separated list without brackets or spaces
		parameters.put("id", Arrays.toString(categories).replace("[", "").replace("]", "").replace(" ", ""));
		System.out.println("Categories string - " + Arrays.toString(categories).replace("[", "").replace("]", ""));
		parameters.put("channel", PropertyNews_Channel.getChannelValue(channel));
		parameters.put("limit", String.valueOf(limit));
		parameters.put("page", String.valueOf(page));
		AsyncTask<Void, Void, Void> task = new RetrievePropertyNews(this, PackageUtil.getBaseUrl(this) + Constants.LOAD_PROPERTYNEWS, parameters, isLoadMore).execute();
		tasks.add(task);
	}
	
	protected void receiveDataForPropertyNews(PropertyNews_Channel channel, PropertyNews_Category category, int limit, int page, boolean isLoadMore) {
		int [] categories;
		// Category_all sends an empty id list, which receiveDataForPropertyNews turns into an
		// empty "id" value; any other category sends its single id.
		if (category == PropertyNews_Category.Category_all)
			categories = new int[0];
		else 
			categories = new int [] {PropertyNews_Category.getCategotyValue(category)};
		receiveDataForPropertyNews(channel, categories, limit, page, isLoadMore);
	}
	
	/**
	 * Posts the request off the UI thread and passes the parsed JSON, or null on any failure, back
	 * to handlePropertyNewsResponse on the UI thread.
	 */
	protected class RetrievePropertyNews extends AsyncTask<Void, Void, Void> {

		private Context context;
		private String url;
		private Map<String, String> parameters;		
		private JSONObject json;
		private boolean isLoadMore;
		
		public RetrievePropertyNews(Context context, String url, Map<String, String> parameters, boolean isLoadMore) {
    		this.context = context;
    		this.url = url;
    		this.parameters = parameters;
    		this.isLoadMore = isLoadMore;
    	}
		
		@Override
		protected void onPreExecute() {
			// Only fresh loads show the blocking progress dialog; load-more relies on the list's
			// own footer.
			if(!isLoadMore) {
				CharSequence loadingTitle = "Please wait...";
                CharSequence loadingMsg = "Retrieving data ...";
	            pDialog = ProgressDialog.show(this.context, loadingTitle, loadingMsg, false);
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				json = JSONHTTPPoster.doPost(context, url, parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			handlePropertyNewsResponse(isLoadMore, json);
		}
	}
	
	/**
	 * A null response changes nothing; otherwise results are cleared first, so a parse failure
	 * leaves an empty list and shows the no-result text.
	 */
	protected void handlePropertyNewsKeyworkSearch(JSONObject json) {
		if (json != null) {
			searchedVideoList.clear();
			try {
				java.lang.reflect.Type listType = new TypeToken<List<PropertyNewsPO>>(){}.getType();  
				ArrayList<PropertyNewsPO> videoList= new Gson().fromJson(json.getString("result"), listType);
				searchedVideoList.addAll(videoList);
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			searchAdapter.notifyDataSetChanged();
			hideKeyboard();
			// Shows either the no-result message or the results list, never both.
			if (searchedVideoList.size() == 0) {
				if(noResultTextView != null) noResultTextView.setVisibility(View.VISIBLE); 
				if(searchListView != null) searchListView.setVisibility(View.GONE);
			} else {
				if(noResultTextView != null) noResultTextView.setVisibility(View.GONE);
				if(searchListView != null) searchListView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Fresh loads replace xtvList, load-more appends to it; a null response hides the list.
	 */
	protected void handlePropertyNewsResponse(boolean isLoadMore, JSONObject json) {
		try {
			if (json != null) {
				if(!isLoadMore)
					xtvList.clear();
				java.lang.reflect.Type listType = new TypeToken<List<PropertyNewsPO>>(){}.getType();  
				ArrayList<PropertyNewsPO> videoList= new Gson().fromJson(json.getString("result"), listType);
				xtvList.addAll(videoList);
				adapter.notifyDataSetChanged();
				
				if(xtvListView != null) {
					xtvListView.setVisibility(View.VISIBLE);
					// Only fresh, non-empty loads scroll back to the top, so appending a page
					// keeps the user's scroll position.
					if(!isLoadMore && xtvList.size() > 0) {
						xtvListView.smoothScrollToPosition(0);
					}
					// Resets the load-more footer so another page can be requested.
					xtvListView.onLoadMoreComplete();
				}
			} else {
				Log.e("OnPostExecute", "No json - RetrieveXTV");
				if(xtvListView != null) xtvListView.setVisibility(View.GONE);
			}
		} catch (JSONException | JsonSyntaxException e) {
			e.printStackTrace();
		} finally {
			// Runs even when parsing fails, so the progress dialog from a fresh load is always
			// closed here.
			if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
		
			tasks.remove(this);
		}
	}
	
	/**
	 * Supplies the category dialog's rows from a string array and colours the selected row
	 * blue_light and all other rows white.
	 */
	public class PropertyNewsCategoryArrayAdapter extends BaseAdapter {

			private Context context;
			private String [] categoryArray;
			private int selectedPosition;
			
			public void setSelectedPosition(int value) {
				selectedPosition = value;
			}
			
			public PropertyNewsCategoryArrayAdapter(Context context, String [] array, int initialPosition) {
				this.context = context;
				this.categoryArray = array;
				selectedPosition = initialPosition;
			}
			
			@Override
			public int getCount() {
				return categoryArray.length;
			}

			@Override
			public String getItem(int position) {
				return categoryArray[position];
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0; callers use the position instead.
				return 0;
			}
			
			class ViewHolder {
				TextView rowTextView;
			}
			
			private ViewHolder viewHolder;
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (convertView == null) {  
					// A new row is inflated only when no recycled view is offered; its TextView is
					// cached in the tag so recycled rows skip findViewById.
					viewHolder = new ViewHolder();
				    convertView = inflater.inflate(R.layout.row_item, parent, false);
				    viewHolder.rowTextView = (TextView) convertView.findViewById(R.id.textView1);
				    convertView.setTag(viewHolder);
				} else {
				    viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.rowTextView.setText(getItem(position));
				if(position == selectedPosition) {
					viewHolder.rowTextView.setTextColor(context.getResources().getColor(R.color.blue_light));
				} else {
					viewHolder.rowTextView.setTextColor(context.getResources().getColor(R.color.white));
				}
				return convertView;
			}
		}
}
