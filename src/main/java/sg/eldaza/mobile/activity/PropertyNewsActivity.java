/*
 * Shows a paged list of property news fetched from the server, with a category filter dialog and a
 * separate keyword search mode. setViews wires the views and listeners and starts the first fetch;
 * receiveDataForPropertyNews builds the request parameters and runs a RetrievePropertyNews task,
 * whose onPostExecute passes the JSON to handlePropertyNewsResponse, which replaces or appends to
 * newsList depending on isLoadMore. currentPage and currentCategory are shared state: a category
 * change resets the page to 0, load-more increments it, and a failed load-more steps it back.
 * Keyword search goes through SimpleRequestResponseTask and fills searchNewsList, shown by a
 * second adapter in its own list view. Tapping an item in either list serializes that whole list
 * to JSON and opens the pager at the tapped position.
 */
package sg.eldaza.mobile.activity;

import static sg.eldaza.mobile.activity.XTV_Listing_Activity.PropertyNews_Category.Category_all;
import static sg.eldaza.mobile.activity.XTV_Listing_Activity.PropertyNews_Category.Category_hdb_rent;
import static sg.eldaza.mobile.activity.XTV_Listing_Activity.PropertyNews_Category.Category_hdb_resale;
import static sg.eldaza.mobile.activity.XTV_Listing_Activity.PropertyNews_Category.Category_new_launches;
import static sg.eldaza.mobile.activity.XTV_Listing_Activity.PropertyNews_Category.Category_pricing;
import static sg.eldaza.mobile.activity.XTV_Listing_Activity.PropertyNews_Category.Category_private_rent;
import static sg.eldaza.mobile.activity.XTV_Listing_Activity.PropertyNews_Category.Category_private_resale;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.PropertyNewsListAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.component.ScaleImageView;
import sg.eldaza.mobile.domain.PropertyNewsPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

/**
 * Activity holding two news lists, one paged by category and one for search results, each backed
 * by its own adapter and item-click handler.
 */
public class PropertyNewsActivity extends BaseActivity {
    String[] categoryArray;
	Button categoryButton;
	AutoChangeBackgroundButton   backButton,

	cancelButton, searchButton;
	LoadMoreListView newslistView;
	ListView searchListView;
	AutoCompleteTextView searchTextView;
	TextView            noResultTextView;
	RelativeLayout searchLayout;
	ScaleImageView bigImage;
	ScrollView bigImageScrollView;
	/**
	 * Handed to the main adapter once in setViews and afterwards only mutated in place with clear
	 * and addAll, followed by notifyDataSetChanged.
	 */
	ArrayList<PropertyNewsPO> newsList ;
	/**
	 * Search results, mutated in place the same way as newsList and emptied again whenever the
	 * normal state is restored.
	 */
	ArrayList<PropertyNewsPO> searchNewsList ;
	/**
	 * Shown by RetrievePropertyNews only for non-load-more requests and dismissed in the finally
	 * block of handlePropertyNewsResponse.
	 */
	protected ProgressDialog                pDialog;
	PropertyNewsListAdapter adapter;
	PropertyNewsListAdapter searchAdapter;
	/**
	 * Zero-based page index sent as the "page" parameter.
	 */
	int currentPage;
	/**
	 * Sent as the "limit" parameter; setViews overwrites it by screen size, and sizes other than
	 * normal, large and xlarge keep 10.
	 */
	int numPerPage = 10;
	
	/**
	 * Category of the main list; it decides the "id" parameter of every main-list request,
	 * including load-more ones.
	 */
	XTV_Listing_Activity.PropertyNews_Category currentCategory;
	private ImageLoader imageLoader;
	/**
	 * Each property-news fetch is added here when started and removed in its onPostExecute, so the
	 * list holds the requests still in flight.
	 */
	protected ArrayList<AsyncTask>  tasks = new ArrayList<AsyncTask>();

	@Override
	int getRootLayout() {
		return R.layout.activity_property_news;
	}

	@Override
	void getParametersFromIntent() {

	}

	@Override
	void setViews() {
		newsList = null;
		searchNewsList = null;
		currentPage = 0;
		currentCategory = XTV_Listing_Activity.PropertyNews_Category.Category_all;
		searchNewsList = new ArrayList<PropertyNewsPO>();
		newsList = new ArrayList<PropertyNewsPO>();
		// The size class comes from masking screenLayout with SCREENLAYOUT_SIZE_MASK; for example
		// a large-screen device gets 15 items per page.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {			
			numPerPage = 10;
		}
		else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			numPerPage = 15;
		}
		else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			numPerPage = 20;
		}
		categoryButton = (Button) findViewById(R.id.categotyButton);
		backButton = (AutoChangeBackgroundButton) findViewById(R.id.backButton);
		searchButton = (AutoChangeBackgroundButton) findViewById(R.id.imgBtnSearch);
		cancelButton = (AutoChangeBackgroundButton) findViewById(R.id.cancelButton);
		searchTextView = (AutoCompleteTextView) findViewById(R.id.et_search_bar);
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		noResultTextView  = (TextView) findViewById(R.id.noResultTextView);
		newslistView  = (LoadMoreListView) findViewById(R.id.newsListView);
		// Stays hidden until a response leaves newsList non-empty.
		newslistView.setVisibility(View.GONE);
		searchListView = (ListView) findViewById(R.id.searchListView);
		imageLoader = new ImageLoader(this, "others");
		bigImageScrollView  =  (ScrollView) findViewById(R.id.scrollView_bigImage);
		bigImage =  (ScaleImageView) findViewById(R.id.imageView_bigImage);
		// Hidden until a fresh first page arrives whose first item has an image URL.
		bigImage.setVisibility(View.GONE);

		categoryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("show Category++++++++++++++++++++++++++++++++++++++++++++");
				// The category value itself is used as the row index to highlight in the dialog,
				// and Category_all maps to row 0.
				if(currentCategory != XTV_Listing_Activity.PropertyNews_Category.Category_all ){
					showCategory(XTV_Listing_Activity.PropertyNews_Category.getCategotyValue(currentCategory));
				}else{
					showCategory(0);
				}
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchState();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNormalState();
			}
		});
		searchTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Only the IME search action with non-blank text starts a search; otherwise false
				// is returned so the editor handles the action itself.
				if (actionId == EditorInfo.IME_ACTION_SEARCH && !StringUtil.isNullOrEmpty(v.getText().toString().trim())) {
					// Search always targets the property-news channel with Category_all and sends
					// the untrimmed text.
					searchPropertyNewsWithKeyword(PropertyNewsPO.PropertyNews_Channel.Channel_propertyNews, XTV_Listing_Activity.PropertyNews_Category.Category_all,v.getText().toString());
					result = true;
				}
				return result;
			}
		});
		adapter = new PropertyNewsListAdapter(PropertyNewsActivity.this,newsList, false);
		newslistView.setAdapter(adapter);

		searchAdapter = new PropertyNewsListAdapter(PropertyNewsActivity.this,searchNewsList,true );
		searchListView.setAdapter(searchAdapter);

		//OnItemClickListener for newsList
		newslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Guards against opening the pager with an empty list; the full list goes as JSON
				// in "newsItemList" and the tapped position as "startPage".
				if(newsList.size() > 0){
					Gson gson = new Gson();
					String newsListJson = gson.toJson(newsList);
					final Intent i = new Intent(PropertyNewsActivity.this, PropertyNewsPagerActivity.class);
					i.putExtra("newsItemList", newsListJson);
					i.putExtra("startPage", position);
					startActivity(i);
				}
			}

		});

		//OnLoadMoreListener for newslistView
		newslistView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page is incremented before the request; handlePropertyNewsResponse
				// decrements it again if the response is missing or unparseable.
				currentPage ++;
				receiveDataForPropertyNews(PropertyNewsPO.PropertyNews_Channel.Channel_propertyNews,currentCategory,numPerPage,currentPage,true);
			}
		});
		//ImageBackground Dynamic changed
		newslistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Scrolls the header image at half speed while the first row is on screen. With
				// firstVisibleItem 0, scrolly is just -top of that row, so a row top of -120 gives
				// scrolly 120 and an image offset of 60.
				if(firstVisibleItem == 0) { //first item in the listview
					View c = view.getChildAt(0);
					int scrolly = -c.getTop() + view.getFirstVisiblePosition() * c.getHeight();
					bigImageScrollView.scrollTo(0, scrolly/2);
				}
			}
		});

		// Opens the pager over the search results in the same way as the main list.
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(searchNewsList.size() > 0){
					Gson gson = new Gson();
					String newsListJson = gson.toJson(searchNewsList);
					final Intent i = new Intent(PropertyNewsActivity.this, PropertyNewsPagerActivity.class);
					i.putExtra("newsItemList", newsListJson);
					i.putExtra("startPage", position);
					startActivity(i);
				}
			}
		});


		// First fetch: page 0, all categories, not a load-more, so the progress dialog is shown
		// and the list is replaced.
		receiveDataForPropertyNews(PropertyNewsPO.PropertyNews_Channel.Channel_propertyNews,XTV_Listing_Activity.PropertyNews_Category.Category_all,numPerPage,currentPage,false);
	}



	/**
	 * Builds a title-less dialog listing the category labels from resources, with the row at
	 * currentPosition highlighted.
	 */
	private void showCategory(int currentPosition) {
		final String[] categoryArray = getResources().getStringArray(R.array.propertyNews_Categories);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.propertynews_category_option);
		// A transparent window background plus MATCH_PARENT and FILL_PARENT sizes make the dialog
		// cover the whole window.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		dialog.getWindow().setAttributes(lp);

		Button categoryCancelBtn 	= (Button)dialog.findViewById(R.id.catogoryCancelBtn);
		ListView categoryListView 	= (ListView)dialog.findViewById(R.id.categotyListView);
		categoryCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final PropertyNewsCategoryArrayAdapter categoryAdapter = new PropertyNewsCategoryArrayAdapter(PropertyNewsActivity.this,categoryArray,currentPosition);
		categoryListView.setAdapter(categoryAdapter);
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Updates the highlight, applies the chosen category and reloads, then closes the
				// dialog.
				categoryAdapter.setSelectedPosition(position);
				categoryAdapter.notifyDataSetChanged();
				newCategorySelected(position,categoryArray[position]);
				dialog.dismiss();
			}
		});
		dialog.show();
	}




	
	/**
	 * Maps a dialog row to a category; row 0 and any unknown row fall back to Category_all with
	 * the fixed label "All Categories", while other rows show their own label. For example row 2
	 * selects Category_hdb_resale.
	 */
	public void newCategorySelected(int position,String categoryString){
		switch (position){
		case 0:
			categoryButton.setText("All Categories");
			currentCategory = Category_all;
			break;
		case 1:
			categoryButton.setText(categoryString);
			currentCategory = Category_pricing;
			break;
		case 2:
			categoryButton.setText(categoryString);
			currentCategory = Category_hdb_resale;
			break;
		case 3:
			categoryButton.setText(categoryString);
			currentCategory = Category_private_resale;
			break;
		case 4:
			categoryButton.setText(categoryString);
			currentCategory = Category_new_launches;
			break;
		case 5:
			categoryButton.setText(categoryString);
			currentCategory = Category_hdb_rent;
			break;
		case 6:
			categoryButton.setText(categoryString);
			currentCategory = Category_private_rent;
			break;
		default:
			categoryButton.setText("All Categories");
			currentCategory = Category_all;
			break;
		}

		// Resetting to page 0 with isLoadMore false makes a successful response replace the list
		// and refresh the header image.
		currentPage = 0;
		receiveDataForPropertyNews(PropertyNewsPO.PropertyNews_Channel.Channel_propertyNews,currentCategory, numPerPage, currentPage, false);
	}
	
	/**
	 * Returns from search mode: restores the main list and header image, hides the search widgets,
	 * and clears the query, the keyboard and the search results.
	 */
	private void showNormalState() {
		newslistView.setVisibility(View.VISIBLE);
		bigImageScrollView.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		searchListView.setVisibility(View.GONE);
		noResultTextView.setVisibility(View.GONE);
		searchTextView.setText("");
		hideKeyboard();
		searchNewsList.clear();
		searchAdapter.notifyDataSetChanged();
	}

	private void showSearchState() {
		newslistView.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the header image's layout space while searching.
		bigImageScrollView.setVisibility(View.INVISIBLE);

		searchLayout.setVisibility(View.VISIBLE);
		searchListView.setVisibility(View.VISIBLE);
		showKeyBoard();
	}
	
	private void showKeyBoard() {
		searchTextView.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchTextView, InputMethodManager.SHOW_IMPLICIT);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);	
	}


	
	
	/**
	 * Keyword search against the same endpoint as the main list, with no "id" parameter, so no
	 * category filter is sent.
	 */
	protected void searchPropertyNewsWithKeyword(PropertyNewsPO.PropertyNews_Channel channel, XTV_Listing_Activity.PropertyNews_Category category, final String keyword) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadOnlineCommunicationsWithOptionalSearch");
		parameters.put("title", keyword);
		parameters.put("channel", PropertyNewsPO.PropertyNews_Channel.getChannelValue(channel));
		// Fixed at 50 results from page 0, so search has no paging.
		parameters.put("limit", String.valueOf(50));	// more for search
		parameters.put("page", String.valueOf(0));		// always search from the starting page
		new SimpleRequestResponseTask(PropertyNewsActivity.this, PackageUtil.getBaseUrl(PropertyNewsActivity.this) + Constants.LOAD_PROPERTYNEWS, parameters, "result", true, new SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				handlePropertyNewsKeyworkSearch(json);
			}
		}).execute();
	}

	/**
	 * A null response leaves the previous results and visibility untouched.
	 */
	protected void handlePropertyNewsKeyworkSearch(JSONObject json) {
		if (json != null) {
			// Cleared before parsing, so a JSONException leaves the list empty and falls through
			// to the no-result state.
			searchNewsList.clear();
			try {
				Type collectionType_event = new TypeToken<List<PropertyNewsPO>>() {}.getType();
				ArrayList<PropertyNewsPO> propertyList = (ArrayList<PropertyNewsPO>) new GsonBuilder().create().fromJson(json.getString("result"), collectionType_event);
				searchNewsList.addAll(propertyList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			searchAdapter.notifyDataSetChanged();
			hideKeyboard();
			// Zero results show the no-result text in place of the list; otherwise the list is
			// shown and the text hidden.
			if (searchNewsList.size() == 0) {
				if (noResultTextView != null) {
					noResultTextView.setVisibility(View.VISIBLE);
				}
				if (searchListView != null) {
					searchListView.setVisibility(View.GONE);
				}
			} else {
				if (noResultTextView != null) {
					noResultTextView.setVisibility(View.GONE);
				}
				if (searchListView != null) {
					searchListView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Converts a single category into the array form: Category_all becomes an empty array and any
	 * other category a one-element array holding its category value.
	 */
	protected void receiveDataForPropertyNews(PropertyNewsPO.PropertyNews_Channel channel, XTV_Listing_Activity.PropertyNews_Category category, int limit, int page,boolean isLoadMore) {
		int categories[] = null;
		if(category == Category_all){
			categories = new int[0];
		}else{
			categories = new int[1];
			categories[0] = XTV_Listing_Activity.PropertyNews_Category.getCategotyValue(category);
		}
		receiveDataForPropertyNews(channel, categories, limit, page, isLoadMore);
	}
	
	
	protected void receiveDataForPropertyNews(PropertyNewsPO.PropertyNews_Channel channel, int categories[], int limit, int page, boolean isLoadMore) {
		// get the property news list
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadOnlineCommunicationsWithOptionalSearch");
		// Arrays.toString with brackets and spaces stripped turns {3} into "3", {1, 4} into "1,4"
		// and an empty array into an empty string.
		parameters.put("id",      Arrays.toString(categories).replace("[", "").replace("]","").replace(" ",""));
		System.out.println("Categories string - " + Arrays.toString(categories).replace("[", "").replace("]",""));
		parameters.put("channel", PropertyNewsPO.PropertyNews_Channel.getChannelValue(channel));
		parameters.put("limit", String.valueOf(limit));
		parameters.put("page", String.valueOf(page));
		// execute returns the task itself, which is kept in tasks until its onPostExecute removes
		// it.
		AsyncTask<Void, Void, Void> task = new RetrievePropertyNews(PropertyNewsActivity.this,
				PackageUtil.getBaseUrl(PropertyNewsActivity.this) + Constants.LOAD_PROPERTYNEWS,
				parameters, isLoadMore).execute();
		tasks.add(task);
	}

	/**
	 * Runs on the UI thread with the result of RetrievePropertyNews; isLoadMore decides between
	 * replacing and appending, and every outcome calls onLoadMoreComplete and dismisses any
	 * progress dialog.
	 */
	public void handlePropertyNewsResponse(boolean isLoadMore,JSONObject json) {
		try {			
			// A null json means the background post failed or returned nothing. A first-page
			// failure hides the list, while a failed load-more keeps it and steps the page back.
			if(json != null ){
				// A fresh load clears before parsing, so if parsing then fails the list ends
				// empty.
				if(!isLoadMore){
					newsList.clear();
				}				
				Type collectionType_event = new TypeToken<List<PropertyNewsPO>>() {
				}.getType();
				ArrayList<PropertyNewsPO> propertyList = (ArrayList<PropertyNewsPO>) new GsonBuilder()
						.create().fromJson(json.getString("result"), collectionType_event);
				newsList.addAll(propertyList);
				
				// An empty result never makes the list visible, so an empty fresh page keeps
				// whatever visibility the list had.
				if(newsList.size()>0){
					newslistView.setVisibility(View.VISIBLE);
				}			    			
				adapter.notifyDataSetChanged();
				// For a fresh load, scroll to the top and rebuild the header image from the first
				// item's image URL.
				if (!isLoadMore) {		
					bigImage.setVisibility(View.GONE);		
					newslistView.smoothScrollToPosition(0);
				
					try {
						if(newsList.size()>0 && !StringUtil.isNullOrEmpty(newsList.get(0).getImageUrl()))	{
							bigImage.setVisibility(View.VISIBLE);	
							System.out.println("big image - " + newsList.get(0).getImageUrl().replace(" ", "%20"));
							// Spaces are replaced with %20 so that the URI constructor accepts the
							// URL.
							URI uri = new URI(newsList.get(0).getImageUrl().replace(" ", "%20"));		
							imageLoader.DisplayImage(uri.toString(), bigImage, true);
						}
					} catch (URISyntaxException e1) {
						// A URL that still fails to parse leaves the header image hidden.
						bigImage.setVisibility(View.GONE);	
						e1.printStackTrace();
					}			
				}			
				newslistView.onLoadMoreComplete();
			}else	{
				Log.e("OnPostExecute", "No json - RetrievePropertyNews");
				// A failed load-more steps the page back so the next load-more asks for the same
				// page again; a failed fresh load hides the list.
				if (isLoadMore) {
					currentPage--;
				} else {
					newslistView.setVisibility(View.GONE);
				}
				newslistView.onLoadMoreComplete();
			}
		} catch (JSONException | JsonSyntaxException e) {
			e.printStackTrace();
			// Parsing errors also step a load-more page back; the adapter is notified because a
			// fresh load has already cleared the list.
			if (isLoadMore) {
				currentPage--;
			}
			adapter.notifyDataSetChanged();
			newslistView.onLoadMoreComplete();
		} finally {
			// Runs on every path, closing the dialog opened by onPreExecute for fresh loads.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}
	
	/**
	 * Posts the request on a background thread and hands the JSON, or null, back to
	 * handlePropertyNewsResponse on the UI thread.
	 */
	protected class RetrievePropertyNews extends AsyncTask<Void, Void, Void> {
		private JSONObject json;
		private Context context;
		private String url;
		private Map<String, String> parameters;
		private boolean isLoadMore;

		public RetrievePropertyNews(Context context, String url, Map<String, String> parameters, boolean isLoadMore) {
			this.context = context;
			this.url = url;
			this.parameters = parameters;
			this.isLoadMore = isLoadMore;
		}

		@Override
		protected void onPreExecute() {
			// Load-more requests run without a progress dialog; fresh loads show a non-cancelable
			// one.
			if (!isLoadMore) {
				String loadingTitle = "Please wait...";
				String loadingMsg = "Retrieving data ...";
				pDialog = ProgressDialog.show(context, loadingTitle, loadingMsg, false);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {				
				// Any exception leaves json null, which the handler treats as a failed request.
				json = JSONHTTPPoster.doPost(context, url, parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void resultV) {
			// Removing itself first keeps tasks limited to requests still running.
			tasks.remove(this);
			handlePropertyNewsResponse(isLoadMore, json);
		}
	}

	/**
	 * List adapter for the category dialog; the row at selectedPosition is drawn in blue_light and
	 * all others in white.
	 */
	public class PropertyNewsCategoryArrayAdapter extends BaseAdapter {
		private Context context;
		private String[] categoryArray;
		private int selectedPosition = 0;
		public void setSelectedPosition(int value){
			this.selectedPosition = value;
		}
		public PropertyNewsCategoryArrayAdapter(Context context, String[] objects,int initialPosition) {
			this.context = context;
			categoryArray = objects;
			this.selectedPosition = initialPosition;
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
			// Every row reports id 0, so callers rely on position rather than id.
			return 0;
		}

		class ViewHolder {
			TextView rowTextView;
		}

		/**
		 * Reused for each getView call; it only holds the holder of the row being bound.
		 */
		private ViewHolder viewHolder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// New rows are inflated and tagged with a holder; recycled rows reuse the holder from
			// their tag, so the text color must be set on every call.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.row_item, parent,
						false);
				viewHolder.rowTextView = (TextView) convertView
						.findViewById(R.id.textView1);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.rowTextView.setText(getItem(position));	
			
			if(position == selectedPosition){
				viewHolder.rowTextView.setTextColor(context.getResources().getColor(R.color.blue_light));
			}else{
				viewHolder.rowTextView.setTextColor(context.getResources().getColor(R.color.white));
			}
			return convertView;
		}
	}

	


}
