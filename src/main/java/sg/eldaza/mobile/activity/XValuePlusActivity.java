/*
 * Shows the user's valuation requests as two paged lists, sale and rent, fetched from the server,
 * each through its own adapter, with a keyword search, a delete mode and a button to create a new
 * request. setViews wires the controls and adapters, and every reload goes through
 * refreshListView. Its response handler either replaces or extends the current tab's list,
 * depending on the loadMoreSale or loadMoreRent flag and that tab's page counter. When FROM_TYPE
 * equals FROM_TYPE_REQUEST_SRX_VALUATION the screen becomes a picker with only the sale list, and
 * tapping a row opens payment instead of the detail screen. onActivityResult reloads the lists
 * when child screens return, or finishes with RESULT_OK once a payment flow reports success.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ClearableAutoCompleteTextView;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.domain.ValuationRequestPo;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class XValuePlusActivity extends BaseActivity
{
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult: a
	 * payment result of RESULT_OK ends this screen, while create and detail results trigger a
	 * reload.
	 */
	private static int CREATE_NEW_X_VALUE_REQUEST = 13;

	private static int MAKE_PAYMENT_REQUEST = 7;

	private static int NEW_X_VALUE_REQUEST_DETAIL = 19;

	public static String FROM_TYPE_VIEW_X_VALUE = "VIEW_X_VALUE";

	public static String FROM_TYPE_REQUEST_SRX_VALUATION = "REQUEST_SRX_VALUATION";

	/**
	 * Mode taken from the launching intent's "FROM_TYPE" extra. It is static, so every instance of
	 * this activity shares it, and it is compared against FROM_TYPE_REQUEST_SRX_VALUATION both in
	 * setViews and in the row click handler.
	 */
	private static String FROM_TYPE;

	ViewGroup tabBar;

	ViewGroup actionBarLayout;

	Button btnDelete;

	ImageView imageViewSearch;

	ClearableAutoCompleteTextView textViewKeyWord;

	TextView textViewTabSale;

	TextView textViewTabRent;

	ListView xValueListingRentListView;

	ListView xValueListingSaleListView;

	XValuePlusAdapter xvaluePlusSaleAdapter;

	XValuePlusAdapter xvaluePlusRentAdapter;

	TextView textMainTitle;

	boolean isInEditMode = false;

	/**
	 * Also acts as the append-or-replace switch. False means the next non-empty response replaces
	 * the list and turns the flag back on. True means pages are appended and further scrolling may
	 * fetch more. It goes false again when an appended page comes back empty.
	 */
	boolean loadMoreSale = true;

	boolean loadMoreRent = true;

	/**
	 * Backing lists shared by reference with the adapters, so a removal done inside an adapter's
	 * delete also changes these lists.
	 */
	private final List<XValuationRequestPo> saleRequests = new ArrayList<XValuationRequestPo>();

	private final List<XValuationRequestPo> rentRequests = new ArrayList<XValuationRequestPo>();

	boolean isSale = true;

	/**
	 * One-based page numbers sent as "page". They reset to 1 whenever a list is rebuilt and
	 * advance only in the load-more listeners while more pages are expected.
	 */
	Integer salePageNo = 1;

	Integer rentPageNo = 1;

	Button btnGetXValue;

	@Override
	int getRootLayout()
	{
		return R.layout.activity_xvalue_plus;
	}

	@Override
	void getParametersFromIntent()
	{
		FROM_TYPE = getIntent().getStringExtra("FROM_TYPE");

	}

	@Override
	void setViews()
	{
		tabBar = (ViewGroup) findViewById(R.id.tabBar);
		actionBarLayout = (ViewGroup) findViewById(R.id.layout_actionBar);
		xValueListingRentListView = (ListView) findViewById(R.id.listView_XValuePlusRent);
		xValueListingSaleListView = (ListView) findViewById(R.id.listView_XValuePlusSale);
		textViewKeyWord = (ClearableAutoCompleteTextView) findViewById(R.id.textview_keyword);
		imageViewSearch = (ImageView) findViewById(R.id.searchImageView);
		// Search acts on the visible tab only. The page goes back to 1 and the load-more flag to
		// false so the response replaces the list instead of appending to it, and edit mode is
		// left with the button label restored.
		imageViewSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isSale)
				{
					salePageNo = 1;
					loadMoreSale = false;
					isInEditMode = false;
					xvaluePlusSaleAdapter.setEditMode(false);
					xvaluePlusSaleAdapter.notifyDataSetChanged();
					btnDelete.setText(XValuePlusActivity.this.getString(R.string.delete));
					refreshListView();
				}
				else
				{
					rentPageNo = 1;
					isInEditMode = false;
					loadMoreRent = false;
					xvaluePlusRentAdapter.setEditMode(false);
					xvaluePlusRentAdapter.notifyDataSetChanged();
					btnDelete.setText(XValuePlusActivity.this.getString(R.string.delete));
					refreshListView();
				}

			}
		});

		textViewTabRent = (TextView) findViewById(R.id.textViewTab2);
		textViewTabSale = (TextView) findViewById(R.id.textViewTab1);

		textMainTitle = (TextView) findViewById(R.id.textView_title);
		textViewTabSale.setText("Sale");
		textViewTabRent.setText("Rent");

		btnGetXValue = (Button) findViewById(R.id.btnGetXValue);
		// Opens the create screen with the current tab passed as "isSale"; a RESULT_OK reply makes
		// onActivityResult reset both tabs and reload.
		btnGetXValue.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(XValuePlusActivity.this, RequestXValuePlusActivity.class);
				i.putExtra("FROM TYPE", "XVALUE_PLUS");
				i.putExtra("isSale", isSale);
				startActivityForResult(i, CREATE_NEW_X_VALUE_REQUEST);
			}
		});

		btnDelete = (Button) findViewById(R.id.btnDelete);
		// The button's own label holds the edit-mode state. While it reads the delete string, a
		// tap turns on row delete buttons for the current tab only, forces the other tab's off,
		// and relabels the button cancel. The next tap turns the current tab's back off and
		// restores the label.
		btnDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (btnDelete.getText().equals(XValuePlusActivity.this.getString(R.string.delete)))
				{
					if (isSale)
					{
						xvaluePlusSaleAdapter.setEditMode(true);
						xvaluePlusSaleAdapter.notifyDataSetChanged();

						xvaluePlusRentAdapter.setEditMode(false);
						xvaluePlusRentAdapter.notifyDataSetChanged();
					}
					else
					{
						xvaluePlusRentAdapter.setEditMode(true);
						xvaluePlusRentAdapter.notifyDataSetChanged();

						xvaluePlusSaleAdapter.setEditMode(false);
						xvaluePlusSaleAdapter.notifyDataSetChanged();
					}
					btnDelete.setText(XValuePlusActivity.this.getString(R.string.cancel));
				}
				else
				{
					if (isSale)
					{
						xvaluePlusSaleAdapter.setEditMode(false);
						xvaluePlusSaleAdapter.notifyDataSetChanged();
					}
					else
					{
						xvaluePlusRentAdapter.setEditMode(false);
						xvaluePlusRentAdapter.notifyDataSetChanged();
					}
					btnDelete.setText(XValuePlusActivity.this.getString(R.string.delete));
				}
			}
		});

		// Sale is the initial tab, matching isSale starting true; the underline background marks
		// the selected tab and resource 0 removes it.
		textViewTabSale.setBackgroundResource(R.drawable.textunderline);
		textViewTabRent.setBackgroundResource(0);
		// Switching tabs uses the same reset as search, then swaps which list view is visible. The
		// old rows stay on screen until the response replaces them.
		textViewTabSale.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				textViewTabSale.setBackgroundResource(R.drawable.textunderline);
				textViewTabRent.setBackgroundResource(0);
				isSale = true;
				salePageNo = 1;
				loadMoreSale = false;
				isInEditMode = false;
				xvaluePlusSaleAdapter.setEditMode(false);
				xvaluePlusSaleAdapter.notifyDataSetChanged();
				btnDelete.setText(XValuePlusActivity.this.getString(R.string.delete));
				xValueListingRentListView.setVisibility(View.GONE);
				xValueListingSaleListView.setVisibility(View.VISIBLE);

				refreshListView();
			}
		});

		// Mirror of the sale tab handler for rent, using rentPageNo, loadMoreRent and the rent
		// adapter.
		textViewTabRent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				textViewTabSale.setBackgroundResource(0);
				textViewTabRent.setBackgroundResource(R.drawable.textunderline);
				isSale = false;
				rentPageNo = 1;
				isInEditMode = false;
				xvaluePlusRentAdapter.setEditMode(false);
				xvaluePlusRentAdapter.notifyDataSetChanged();
				loadMoreRent = false;
				btnDelete.setText(XValuePlusActivity.this.getString(R.string.delete));
				xValueListingRentListView.setVisibility(View.VISIBLE);
				xValueListingSaleListView.setVisibility(View.GONE);

				refreshListView();
			}
		});

		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Returning by this arrow reports RESULT_CANCELED to the caller.
				setResult(RESULT_CANCELED);
				onBackPressed();
			}
		});

		// Loads page 1 of the sale tab, since isSale starts true. Because loadMoreSale starts
		// true, an empty first page shows the no-more-results toast rather than the no-result one,
		// and a non-empty one is added to the still-empty list without a clear.
		refreshListView();
		// Picker mode hides the tab bar, rent list and action bar, and only the sale adapter and
		// its load-more listener are set up.
		if (FROM_TYPE.equals(FROM_TYPE_REQUEST_SRX_VALUATION))
		{
			textMainTitle.setText("Pick a X-Value Plus\u2122");
			tabBar.setVisibility(View.GONE);
			xValueListingRentListView.setVisibility(View.GONE);
			actionBarLayout.setVisibility(View.GONE);
			xvaluePlusSaleAdapter = new XValuePlusAdapter(this, saleRequests, true);
			xValueListingSaleListView.setAdapter(xvaluePlusSaleAdapter);
			xvaluePlusSaleAdapter.notifyDataSetChanged();

			((LoadMoreListView) xValueListingSaleListView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
			{
				// Paging rule for the load-more listeners: while the flag is true, the page number
				// advances and refreshListView appends the next page; otherwise the footer spinner
				// is closed at once so it does not hang.
				@Override
				public void onLoadMore()
				{
					if (isInEditMode)
					{
						((LoadMoreListView) xValueListingSaleListView).onLoadMoreComplete();
					}
					else
					{
						if (loadMoreSale)
						{
							salePageNo++;
							refreshListView();
						}
						else
						{
							((LoadMoreListView) xValueListingSaleListView).onLoadMoreComplete();
						}
					}
				}
			});
		}
		else
		{
			// Normal mode: both adapters wrap the activity's own lists, and each list view gets a
			// load-more listener that advances only its own page counter.
			tabBar.setVisibility(View.VISIBLE);
			actionBarLayout.setVisibility(View.VISIBLE);
			xvaluePlusSaleAdapter = new XValuePlusAdapter(this, saleRequests, true);
			xvaluePlusRentAdapter = new XValuePlusAdapter(this, rentRequests, false);
			xValueListingSaleListView.setAdapter(xvaluePlusSaleAdapter);
			xvaluePlusSaleAdapter.notifyDataSetChanged();

			((LoadMoreListView) xValueListingSaleListView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
			{
				@Override
				public void onLoadMore()
				{
					if (isInEditMode)
					{
						((LoadMoreListView) xValueListingSaleListView).onLoadMoreComplete();
					}
					else
					{
						if (loadMoreSale)
						{
							salePageNo++;
							refreshListView();
						}
						else
						{
							((LoadMoreListView) xValueListingSaleListView).onLoadMoreComplete();
						}
					}
				}
			});

			xValueListingRentListView.setAdapter(xvaluePlusRentAdapter);
			xvaluePlusRentAdapter.notifyDataSetChanged();
			((LoadMoreListView) xValueListingRentListView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
			{
				@Override
				public void onLoadMore()
				{
					if (isInEditMode)
					{
						((LoadMoreListView) xValueListingRentListView).onLoadMoreComplete();
					}
					else
					{
						if (loadMoreRent)
						{
							rentPageNo++;
							refreshListView();
						}
						else
						{
							((LoadMoreListView) xValueListingRentListView).onLoadMoreComplete();
						}
					}
				}
			});
		}

	}

	/**
	 * Fetches one page of 10 for the current tab, filtered by the keyword box text. Both tab
	 * labels get their totals from the reply, but only the current tab's results are parsed. Trace
	 * for sale: a new search (page 1, flag false) returning 10 rows clears the list, adds them and
	 * sets the flag true. Scrolling requests page 2, and 3 returned rows are appended for 13. An
	 * empty page 3 sets the flag false with the no-more toast, so later scrolls fetch nothing.
	 */
	private void refreshListView()
	{
		String searchText = textViewKeyWord.getText().toString();

		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("action", "getXValues");
		// "S" or "R" selects the market, and the page number comes from the counter of that same
		// tab, so the two never mix.
		parameters.put("saleOrRent", isSale ? "S" : "R");
		parameters.put("page", isSale ? salePageNo + "" : rentPageNo + "");
		parameters.put("perPage", "10");
		parameters.put("search", searchText);

		new SimpleRequestResponseTask(XValuePlusActivity.this, PackageUtil.getBaseUrl(XValuePlusActivity.this) + "/common/sveMobile.agent", parameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
		{
			@Override
			public void handleResponse(JSONObject json) throws Exception
			{
				// Both the "sale" and "rental" objects and their "total" strings are read on every
				// reply, so a reply missing either makes getJSONObject throw before any list is
				// touched.
				JSONObject jsonSale = json.getJSONObject("sale");
				JSONObject jsonRent = json.getJSONObject("rental");
				String totalSaleCount = jsonSale.getString("total");
				String totalRentCount = jsonRent.getString("total");

				textViewTabSale.setText("Sale (" + totalSaleCount + ")");
				textViewTabRent.setText("Rent (" + totalRentCount + ")");

				// For the sale tab the footer spinner is closed first, then the "results" string
				// is parsed by Gson into a list of XValuationRequestPo.
				if (isSale)
				{
					((LoadMoreListView) xValueListingSaleListView).onLoadMoreComplete();
					Type collectionType = new TypeToken<List<XValuationRequestPo>>()
					{
					}.getType();
					List<XValuationRequestPo> requestsAll = new Gson().fromJson(jsonSale.getString("results"), collectionType);
					// An empty page while appending only stops paging and keeps the existing rows;
					// an empty page while replacing clears the list and reports no result.
					if (requestsAll == null || requestsAll.size() == 0)
					{
						if (loadMoreSale)
						{
							loadMoreSale = false;
							UIUtil.showToast(XValuePlusActivity.this, XValuePlusActivity.this.getString(R.string.noMoreResult));
						}
						else
						{
							UIUtil.showToast(XValuePlusActivity.this, XValuePlusActivity.this.getString(R.string.noResult));
							saleRequests.clear();
							xvaluePlusSaleAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						// Arriving with the flag false means this is page 1 of a new query, so the
						// old rows are dropped before the new ones are added.
						if (!loadMoreSale)
						{
							saleRequests.clear();
							loadMoreSale = true;
						}
						saleRequests.addAll(requestsAll);
						xvaluePlusSaleAdapter.notifyDataSetChanged();
					}

				}
				else
				{
					// Same rules as the sale branch, applied to rentRequests, loadMoreRent and the
					// rent adapter.
					Type collectionType = new TypeToken<List<XValuationRequestPo>>()
					{
					}.getType();

					List<XValuationRequestPo> requestsAll = new Gson().fromJson(jsonRent.getString("results"), collectionType);
					if (requestsAll == null || requestsAll.size() == 0)
					{
						if (loadMoreRent)
						{
							loadMoreRent = false;
							UIUtil.showToast(XValuePlusActivity.this, XValuePlusActivity.this.getString(R.string.noMoreResult));
						}
						else
						{
							UIUtil.showToast(XValuePlusActivity.this, XValuePlusActivity.this.getString(R.string.noResult));
							rentRequests.clear();
							xvaluePlusRentAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						if (!loadMoreRent)
						{
							rentRequests.clear();
							loadMoreRent = true;
						}
						rentRequests.addAll(requestsAll);
						xvaluePlusRentAdapter.notifyDataSetChanged();
					}
				}
			}
		})
		{
			// On cancel or failure the spinners of both list views are closed, since the request
			// may have come from either tab; the rent list view is null-checked first.
			@Override
			protected void onCancelled(Void result)
			{
				((LoadMoreListView) xValueListingSaleListView).onLoadMoreComplete();

				if (xValueListingRentListView != null)
				{
					((LoadMoreListView) xValueListingRentListView).onLoadMoreComplete();
				}
				super.onCancelled(result);
			}

			@Override
			protected void actionOnFailure()
			{
				((LoadMoreListView) xValueListingSaleListView).onLoadMoreComplete();

				if (xValueListingRentListView != null)
				{
					((LoadMoreListView) xValueListingRentListView).onLoadMoreComplete();
				}

				super.actionOnFailure();
			};

		}.setCloseWhenError(false).setCheckResponse(false).execute();
	}

	/**
	 * Payment success passes RESULT_OK up and closes this screen. A created or changed request
	 * resets both tabs to page 1 with their flags false, so the next reply replaces the current
	 * tab's list. Result code 1 from the detail screen opens the valuation request listing
	 * instead, and a cancelled detail screen leaves the lists untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == MAKE_PAYMENT_REQUEST && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
		else if (requestCode == CREATE_NEW_X_VALUE_REQUEST && resultCode == RESULT_OK)
		{
			salePageNo = 1;
			rentPageNo = 1;
			loadMoreSale = false;
			loadMoreRent = false;
			refreshListView();
		}
		else if (requestCode == NEW_X_VALUE_REQUEST_DETAIL && resultCode == RESULT_OK)
		{
			salePageNo = 1;
			rentPageNo = 1;
			loadMoreSale = false;
			loadMoreRent = false;
			refreshListView();
		}
		else if (requestCode == NEW_X_VALUE_REQUEST_DETAIL && resultCode == 1)
		{
			Intent newIntent = new Intent(this, ValuationRequestListingActivity.class);
			startActivityForResult(newIntent, 12);
		}
		else if (requestCode == NEW_X_VALUE_REQUEST_DETAIL && resultCode == RESULT_CANCELED)
		{
			// detail screen closed without changes; nothing to reload
		}
		else
		{
			// Any other pairing, such as a cancelled create or payment screen, or a return from
			// the listing opened with code 12, also reloads from page 1.
			salePageNo = 1;
			rentPageNo = 1;
			loadMoreSale = false;
			loadMoreRent = false;
			refreshListView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Row holder stored as the row view's tag. getView looks up and refills every view on each
	 * call, so a recycled row keeps nothing from its previous item.
	 */
	static class XValuePlusHolder
	{
		ViewGroup bottomContainer;

		TextView textName;

		TextView textListingPrice;

		TextView textAddress;

		TextView textSize;

		TextView textExtraArea;

		TextView textRequestDate;

		TextView textXValue;

		TextView textXValueHeader;

		TextView textPropertyType;

		TextView textRenovation;

		TextView textRefNo;

		Button btnDelete;

		ImageView arrowIndicator;

	}

	/**
	 * Adapter over one of the activity's lists. isSaleAdp decides which detail type a row opens,
	 * and isEditModeX decides whether rows show their delete button. getItem and getItemId return
	 * null and 0, so rows are read from the list by position.
	 */
	private class XValuePlusAdapter extends BaseAdapter
	{
		private Context context;

		private List<XValuationRequestPo> list;

		private boolean isSaleAdp;

		private boolean isEditModeX = false;

		/**
		 * This constructor leaves the list null, for which getCount reports 0.
		 */
		public XValuePlusAdapter(Context context)
		{
			this.context = context;
		}

		public XValuePlusAdapter(Context context, List<XValuationRequestPo> requestPos, boolean isSale)
		{
			this.context = context;
			list = requestPos;
			isSaleAdp = isSale;
		}

		@Override
		public int getCount()
		{
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final XValuePlusHolder holder;
			if (convertView == null)
			{
				holder = new XValuePlusHolder();
				convertView = View.inflate(context, R.layout.x_value_plus_row, null);
				convertView.setTag(holder);
			}
			else
				holder = (XValuePlusHolder) convertView.getTag();
			final XValuationRequestPo valuationRequest = list.get(position);
			holder.textName = (TextView) convertView.findViewById(R.id.textViewName);
			if (!StringUtil.isNullOrEmpty(valuationRequest.projectName))
			{
				holder.textName.setText(valuationRequest.projectName);
				holder.textName.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.textName.setVisibility(View.GONE);
			}
			// An empty request date leaves the view visible with blank text, unlike the name row,
			// which is hidden.
			holder.textRequestDate = (TextView) convertView.findViewById(R.id.textView_requestDate);
			if (!StringUtil.isNullOrEmpty(valuationRequest.dateRequestedReadable))
			{
				holder.textRequestDate.setText("Requested on: " + valuationRequest.dateRequestedReadable);
			}
			else
			{
				holder.textRequestDate.setText("");
			}

			// The address, property type and size rows are hidden rather than left blank when
			// their value is null or empty.
			holder.textAddress = (TextView) convertView.findViewById(R.id.textView_address);
			String address;
			if (StringUtil.isNullOrEmpty(valuationRequest.fullAddress))
				address = "";
			else address = valuationRequest.fullAddress;
			if (StringUtil.isNullOrEmpty(address))
			{
				holder.textAddress.setText(null);
				holder.textAddress.setVisibility(View.GONE);
			}
			else
			{
				holder.textAddress.setText(address);
				holder.textAddress.setVisibility(View.VISIBLE);
			}

			holder.textPropertyType = (TextView) convertView.findViewById(R.id.textView_propertyType);

			String type = valuationRequest.propertyType;
			if (StringUtil.isNullOrEmpty(type))
			{
				holder.textPropertyType.setText(null);
				holder.textPropertyType.setVisibility(View.GONE);
			}
			else
			{
				holder.textPropertyType.setText(type);
				holder.textPropertyType.setVisibility(View.VISIBLE);
			}

			holder.textSize = (TextView) convertView.findViewById(R.id.textViewSize);
			// The size string must parse as a double. The text pairs the raw square-feet figure
			// with the result of StringUtil.sqftToSqm, grouped with no decimals. If that call gave
			// 111.48 for "1200", the row would read "1200", the sqft label, " | 111", the sqm
			// label, then "(S)".
			final String size = valuationRequest.sizeSqft;
			if (StringUtil.isNullOrEmpty(size))
			{
				holder.textSize.setText(null);
				holder.textSize.setVisibility(View.GONE);
			}
			else
			{
				holder.textSize.setText(size + " " + context.getString(R.string.sqft) + " | " + new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(size))) + " " + context.getString(R.string.sqm) + " (S)");
				holder.textSize.setVisibility(View.VISIBLE);
			}

			// A value of "0" counts as absent and falls through to the next source. For example,
			// srxValuationPrice "0" and xValuePlus "850000" give "$850,000" under the X-Value Plus
			// header; with all three absent, both texts stay empty. The "$" in the pattern is a
			// literal prefix.
			String xValue = "";
			String xValueHeader = "";
			// the SRX valuation price takes precedence over X-Value Plus, which takes precedence over X-Value
			if (!StringUtil.isNullOrEmpty(valuationRequest.srxValuationPrice) && !valuationRequest.srxValuationPrice.equals("0"))
			{
				xValue = new DecimalFormat("$###,###").format(Double.parseDouble(valuationRequest.srxValuationPrice));
				xValueHeader = "X-Valuation Price\u2122";
			}
			else if (!StringUtil.isNullOrEmpty(valuationRequest.xValuePlus) && !valuationRequest.xValuePlus.equals("0"))
			{
				xValue = new DecimalFormat("$###,###").format(Double.parseDouble(valuationRequest.xValuePlus));
				xValueHeader = "X-Value Plus\u2122 ";
			}
			else if (!StringUtil.isNullOrEmpty(valuationRequest.xValue) && !valuationRequest.xValue.equals("0"))
			{
				xValue = new DecimalFormat("$###,###").format(Double.parseDouble(valuationRequest.xValue));
				xValueHeader = "X-Value\u2122 ";
			}

			// The listing price uses the same rule: empty or "0" shows nothing.
			String listingValue = "";
			if (!StringUtil.isNullOrEmpty(valuationRequest.listingPrice) && !valuationRequest.listingPrice.equals("0"))
			{
				listingValue = new DecimalFormat("$###,###").format(Double.parseDouble(valuationRequest.listingPrice));
			}

			holder.textXValue = (TextView) convertView.findViewById(R.id.textViewXValuePrice);
			holder.textXValue.setText(xValue);

			holder.textXValueHeader = (TextView) convertView.findViewById(R.id.textViewXValuePriceHeader);
			holder.textXValueHeader.setText(xValueHeader);

			holder.textListingPrice = (TextView) convertView.findViewById(R.id.textViewListingPrice);
			holder.textListingPrice.setText(listingValue);

			holder.textExtraArea = (TextView) convertView.findViewById(R.id.textViewExtraArea);

			// The property type is mapped to a research sub-type number. For HDB types, pesSize is
			// parsed as an integer and shown in square metres via NumberUtil; otherwise the raw
			// string is shown in square feet.
			if (!StringUtil.isNullOrEmpty(valuationRequest.pesSize) && !valuationRequest.pesSize.equals("0"))
			{
				holder.textExtraArea.setVisibility(View.VISIBLE);
				String propertyTypeNumber = CommonUtil.getCDResearchSubPropertyTypeString(valuationRequest.propertyType);
				Boolean isHDB = isPropertyHdb(propertyTypeNumber);

				if (isHDB)
				{
					holder.textExtraArea.setText("Ext Area: " + NumberUtil.convertToSqM(Integer.parseInt(valuationRequest.pesSize)) + " Sqm");
				}
				else
				{
					holder.textExtraArea.setText("Ext Area: " + valuationRequest.pesSize + " Sqft");
				}

			}
			else
			{
				holder.textExtraArea.setVisibility(View.GONE);
			}

			holder.textRenovation = (TextView) convertView.findViewById(R.id.textViewRenovation);
			if (!StringUtil.isNullOrEmpty(valuationRequest.renovationCost) && !valuationRequest.renovationCost.equals("0"))
			{
				holder.textRenovation.setVisibility(View.VISIBLE);
				holder.textRenovation.setText("Renovation: " + new DecimalFormat("$###,###").format(Double.parseDouble(valuationRequest.renovationCost)));
			}
			else
			{
				holder.textRenovation.setVisibility(View.GONE);
			}

			holder.textRefNo = (TextView) convertView.findViewById(R.id.textViewRefNo);
			// Reference number shown in bold through Html.fromHtml; "0" counts as no reference.
			if (!StringUtil.isNullOrEmpty(valuationRequest.srxValuationRequestId) && !valuationRequest.srxValuationRequestId.equals("0"))
			{
				holder.textRefNo.setText(Html.fromHtml("Ref #:<b>" + valuationRequest.srxValuationRequestId + "</b>"));
			}
			else
			{
				holder.textRefNo.setText("");
			}
			holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
			// In edit mode the row button asks for confirmation. On yes, deleteXValue receives the
			// request id and the position captured when this row was bound.
			if (isEditModeX)
			{
				holder.btnDelete.setVisibility(View.VISIBLE);
				holder.btnDelete.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						new AlertDialog.Builder(XValuePlusActivity.this).setMessage("Are you sure you want to delete?").setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								int positionToDelete = position;
								deleteXValue(valuationRequest.requestId, positionToDelete);
							}
						}).show();
					}
				});
			}
			else
			{
				holder.btnDelete.setVisibility(View.GONE);
			}

			// In picker mode a row opens payment under MAKE_PAYMENT_REQUEST, so its success closes
			// this screen through onActivityResult. Otherwise the detail screen opens with this
			// adapter's sale or rent type, and its result reloads or redirects.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (FROM_TYPE.equals(FROM_TYPE_REQUEST_SRX_VALUATION))
					{
						Intent intent = new Intent(XValuePlusActivity.this, ValuationPaymentActivity.class);
						intent.putExtra("valuationRequestId", valuationRequest.srxValuationRequestId);
						intent.putExtra("ValuationRequest", valuationRequest);
						intent.putExtra("priceCharge", "");
						startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
					}
					else if (isSaleAdp)
					{
						Intent i = new Intent(XValuePlusActivity.this, NewXValueActivity.class);
						i.putExtra("FROM_TYPE", NewXValueActivity.FROM_TYPE_X_VALUE_SALE);
						i.putExtra("VALUATION_REQUEST", valuationRequest);
						startActivityForResult(i, NEW_X_VALUE_REQUEST_DETAIL);
					}
					else
					{
						Intent i = new Intent(XValuePlusActivity.this, NewXValueActivity.class);
						i.putExtra("FROM_TYPE", NewXValueActivity.FROM_TYPE_X_VALUE_RENT);
						i.putExtra("VALUATION_REQUEST", valuationRequest);
						startActivityForResult(i, NEW_X_VALUE_REQUEST_DETAIL);
					}
				}
			});

			return convertView;
		}

		/**
		 * Sends the request id as submitSrxValuationRequest. When the reply carries
		 * "valuationRequest", its fields are copied into a new XValuationRequestPo, with the
		 * server's id as srxValuationRequestId, and the photo upload screen opens under
		 * MAKE_PAYMENT_REQUEST, so its RESULT_OK also finishes this activity.
		 */
		private void submitSRXValuationRequest(String requestID, final XValuationRequestPo valuationRequest)
		{
			Map<String, String> parameters = new HashMap<String, String>();

			parameters.put("action", "submitSrxValuationRequest");
			parameters.put("requestId", requestID);

			new SimpleRequestResponseTask(XValuePlusActivity.this, PackageUtil.getBaseUrl(XValuePlusActivity.this) + "/common/sveMobile.agent", parameters, "Success",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
			{
				@Override
				public void handleResponse(JSONObject json) throws Exception
				{
					if (json.has("valuationRequest"))
					{
						SrxValuationRequestPO po = new Gson().fromJson(json.getString("valuationRequest"), SrxValuationRequestPO.class);

						XValuationRequestPo xValuationRequestPo = new XValuationRequestPo();
						xValuationRequestPo.projectName = po.projectName;
						xValuationRequestPo.fullAddress = po.fullAddress;
						xValuationRequestPo.sizeSqft = po.sizeSqft;
						xValuationRequestPo.renovationCost = po.renovationCost;
						xValuationRequestPo.renovationYear = po.renovationYear;
						xValuationRequestPo.pesSize = po.pesSize;
						xValuationRequestPo.srxValuationRequestId = po.id;
						Intent intent = new Intent(context, ValuationPhotoUploadActivity.class);
						intent.putExtra("ValuationRequest", xValuationRequestPo);
						startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
					}
					System.out.println("json submitSrxValuationRequest" + json.toString());
				}
			}).setCloseWhenError(false).setCheckResponse(true).execute();
		}

		/**
		 * Passes the automatic price for sale or the automatic rent otherwise, and sets includePes
		 * true only for "YES" in any case. It uses startActivity, so nothing returns to
		 * onActivityResult.
		 */
		private void goToViewSimilarTransactions(ValuationRequestPo request, boolean isSale)
		{
			Intent intent = new Intent(context, ValuationViewSimilarTransactionsActivity.class);
			intent.putExtra("valuationId", request.getId());
			intent.putExtra("address", request.getAddress());
			intent.putExtra("valuationPrice", isSale ? request.getAutoPrice() : request.getAutoRent());
			intent.putExtra("size", request.getSize());
			intent.putExtra("streetId", request.getStreetId());
			intent.putExtra("pesSize", request.getPesSize());
			intent.putExtra("includePes", "YES".equalsIgnoreCase(request.getIncludePES()));
			intent.putExtra("isHdb", request.isHdb());
			intent.putExtra("leaseCommence", request.getLeaseCommence());
			intent.putExtra("isSale", isSale);
			intent.putExtra("rentId", request.getRentId());
			context.startActivity(intent);
		}

		/**
		 * Deletes on the server, then removes the row at position from the adapter's list, which
		 * is one of the activity's own lists, and redraws. A position of -1 skips the removal but
		 * still redraws.
		 */
		private void deleteXValue(String id, final int position)
		{
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("id", id);
			new SimpleRequestResponseTask(XValuePlusActivity.this, PackageUtil.getBaseUrl(XValuePlusActivity.this) + "/common/sveMobile.agent?action=deleteRequest", parameters, "result",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
			{
				@Override
				public void handleResponse(JSONObject json) throws Exception
				{
					if (position != -1)
						list.remove(position);
					notifyDataSetChanged();
				}
			}).setCloseWhenError(false).setResponseCheckingSituation(1).execute();
		}

		/**
		 * Only stores the flag; callers follow with notifyDataSetChanged so rows rebind and show
		 * or hide their delete buttons.
		 */
		public void setEditMode(boolean editMode)
		{
			isEditModeX = editMode;
		}

		/**
		 * A null or empty sub-type counts as not HDB; otherwise it must parse as an integer before
		 * CommonUtil.isHDB decides.
		 */
		private boolean isPropertyHdb(String cdResearchSubType)
		{
			if (StringUtil.isNullOrEmpty(cdResearchSubType))
				return false;
			return CommonUtil.isHDB(Integer.parseInt(cdResearchSubType));
		}
	}
}
