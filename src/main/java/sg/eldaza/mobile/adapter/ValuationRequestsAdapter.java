/*
 * Lists valuation requests as collapsible rows. Each row shows a summary in its top container:
 * submission date, address, type, size in sqft and sqm, and the sale and rent values. A hidden
 * bottom container under it holds buttons that open the similar-transactions screen for sale or
 * rent. Tapping a top container toggles its own bottom container and collapses any other open one
 * among the rows on screen. The host's AdapterInterface handles deletes, decides whether delete
 * buttons show, and can name one request id to expand once. Rows are reused, so getView resets
 * listeners, visibility and bottom-container contents on every bind.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import sg.eldaza.mobile.activity.ProjectPhotoActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.ValuationViewSimilarTransactionsActivity;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ViewState;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.ValuationRequestPo;
import sg.eldaza.mobile.image.ImageLoader;

public class ValuationRequestsAdapter extends BaseAdapter {

	//UI
	private Context context;
	/**
	 * Held by reference from the caller, not copied; may be null, in which case getCount reports
	 * no rows.
	 */
	private List<ValuationRequestPo> requests;
	/**
	 * One loader per adapter, created with the "listing" argument; it displays row photos and
	 * cancels a pending display when a reused row has no photo.
	 */
	private ImageLoader imageLoader;
	
	//Misc
	private AdapterInterface callBack;

	/**
	 * callBack must be non-null, because getView asks it for the view state and the preselected id
	 * on every bind.
	 */
	public ValuationRequestsAdapter(Context context, List<ValuationRequestPo> requests, AdapterInterface callBack) {
		this.context = context;
		this.requests = requests;
		this.callBack = callBack;
		
		this.imageLoader = new ImageLoader(context, "listing");
	}
	
	@Override
    public int getCount() {
    	return requests == null ? 0 : requests.size();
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
    public View getView(int position, View view, final ViewGroup parent) {
		// Rows are recycled by the list, so the layout is inflated only when no old row is
		// offered.
		if (view == null) {
			view = View.inflate(context, R.layout.valuation_requests_row_common, null);
		}
		
		// Clears any handler on a reused row's root; taps are handled by the inner views wired
		// below.
		view.setOnClickListener(null);

		//Setup view
		final View viewConvertViewFinal = view;
		final ValuationRequestPo request = requests.get(position);
		final RelativeLayout relativeLayoutTopContainer = (RelativeLayout)view.findViewById(R.id.relativeLayout_topContainer);
		// The top container is reset on every bind so a reused row never carries an earlier state.
		relativeLayoutTopContainer.setBackgroundColor(context.getResources().getColor(R.color.tab_background_selected));
		// Lookups go through the captured row root at click time, so they find whatever views that
		// row holds when tapped.
		relativeLayoutTopContainer.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				View viewBottomContainer = viewConvertViewFinal.findViewById(R.id.linearLayout_bottomContainer);
				ImageView imageViewIndicator = (ImageView)viewConvertViewFinal.findViewById(R.id.imageView_arrowIndicator);
				// GONE means collapsed; the arrow icon is switched in step with the container.
				if (viewBottomContainer.getVisibility() == View.GONE) {
					UIUtil.expand(viewBottomContainer);
					imageViewIndicator.setImageResource(R.drawable.indicator_down);
				} else {
					UIUtil.collapse(viewBottomContainer);
					imageViewIndicator.setImageResource(R.drawable.indicator_detail);
				}
				
				//Collapse others
				ListView listView = (ListView)parent;
				// Children are indexed from zero at the first visible position, so with positions
				// 5 to 8 on screen, position 7 is child 2.
				for (int position = listView.getFirstVisiblePosition(); position <= listView.getLastVisiblePosition(); position++) {
					View viewBottemContainer = listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.linearLayout_bottomContainer);
					ImageView imageViewIndicator2 = (ImageView)listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.imageView_arrowIndicator);
					// The tapped row's own container is skipped by reference comparison, and rows
					// without a bottom container are ignored.
					if (viewBottomContainer != viewBottemContainer && viewBottemContainer != null && viewBottemContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewBottemContainer);
						imageViewIndicator2.setImageResource(R.drawable.indicator_detail);
					}
				}
            }
		});

		//Date
		TextView textViewRequestDate = (TextView)view.findViewById(R.id.textView_requestDate);
		// getDate().getTime() is a string of epoch milliseconds, parsed into a Date and shown as
		// day/month/year; a non-numeric string throws NumberFormatException.
		textViewRequestDate.setText(context.getString(R.string.valuationReqeusts_dateSubmitted) + ": " + DateUtil.convert(new Date(Long.parseLong(request.getDate().getTime())), "dd/MM/yyyy"));
		
		// Project image
		ImageView imageViewProject = (ImageView)view.findViewById(R.id.imageView_project);
		// With no photo, the placeholder is shown and any display requested for this reused
		// ImageView by an earlier bind is cancelled.
		if (StringUtil.isNullOrEmpty(request.getPhotoUrl())) {
			imageViewProject.setOnClickListener(null);
			imageViewProject.setImageResource(R.drawable.srx);
			imageLoader.cancelLoadImage(imageViewProject);
		} else {
			// The photo screen receives a ProjectPO filled only with the address as name and the
			// street id; when isHdb is true, the photo type, block and encrypted project id are
			// added.
			imageViewProject.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ProjectPO project = new ProjectPO();
					project.setName(request.getAddress());
					project.setCrunchResearchStreetId(request.getStreetId());
					Intent intent = new Intent(ValuationRequestsAdapter.this.context, ProjectPhotoActivity.class);
					intent.putExtra("ProjectPO", project);
					if (request.isHdb()) {
						intent.putExtra("photoType", "hdb");
						intent.putExtra("block", request.getBlock());
						intent.putExtra("encryptedProjectId", request.getEncryptedProjectId());
					}
					ValuationRequestsAdapter.this.context.startActivity(intent);
				}
			});
			// Only spaces are escaped, as %20; other characters are passed through unchanged.
			imageLoader.DisplayImage(request.getPhotoUrl().replaceAll(" ", "%20"), imageViewProject);
		}

		//Address
		TextView textViewAddress = (TextView)view.findViewById(R.id.textView_address);
		String address = request.getAddress();
		// Empty address, type and size fields are hidden with GONE so they take no space in the
		// row.
		if (StringUtil.isNullOrEmpty(address)) {
			textViewAddress.setText(null);
			textViewAddress.setVisibility(View.GONE);
		} else {
			textViewAddress.setText(address);
			textViewAddress.setVisibility(View.VISIBLE);
		}
		
		//Type
		TextView textViewPropertyType = (TextView)view.findViewById(R.id.textView_propertyType);
		String type = request.getType();
		if (StringUtil.isNullOrEmpty(type)) {
			textViewPropertyType.setText(null);
			textViewPropertyType.setVisibility(View.GONE);
		} else {
			textViewPropertyType.setText(type);
			textViewPropertyType.setVisibility(View.VISIBLE);
		}
		// The colour distinguishes requests where isHdb is true; the valuation line below uses the
		// same pair of colours.
		if (request.isHdb()) {
			textViewPropertyType.setTextColor(context.getResources().getColor(R.color.yellow));
		} else {
			textViewPropertyType.setTextColor(context.getResources().getColor(R.color.aqua));
		}
		
		//Size
		TextView textViewSize = (TextView)view.findViewById(R.id.textView_size);
		String size = request.getSize();
		if (StringUtil.isNullOrEmpty(size)) {
			textViewSize.setText(null);
			textViewSize.setVisibility(View.GONE);
		} else {
			// Size is read as square feet, and the square-metre figure is formatted with grouping
			// and no decimals, so 1234.6 shows as "1,235". A non-numeric size throws
			// NumberFormatException.
			textViewSize.setText(size + " " + context.getString(R.string.sqft) + " / " + new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(size))) + " " + context.getString(R.string.sqm));
			textViewSize.setVisibility(View.VISIBLE);
		}
		
		TextView textViewSystemValuation = (TextView)view.findViewById(R.id.textView_systemValuation);
		textViewSystemValuation.setTextColor(request.isHdb() ? context.getResources().getColor(R.color.yellow) : context.getResources().getColor(R.color.aqua));
		String saleValue = "";
		// A value counts only when it is non-empty and not the literal "0"; otherwise its part
		// stays empty.
		if ( !StringUtil.isNullOrEmpty(request.getAutoPrice())&& !request.getAutoPrice().equals("0")) {
			// For example "850000" becomes "$850,000" followed by the sale label in brackets.
			saleValue = new DecimalFormat("$###,###").format(Double.parseDouble(request.getAutoPrice())) + " (" + context.getString(R.string.sale) + ")";
		}
		String rentValue = "";
		if ( !StringUtil.isNullOrEmpty(request.getAutoRent()) && !request.getAutoRent().equals("0")) {
			rentValue = new DecimalFormat("$###,###").format(Double.parseDouble(request.getAutoRent())) + " (" + context.getString(R.string.rent) + ")";
		}
		// The label is underlined through HTML and rendered by Html.fromHtml when set.
		String textXValue = "<u>" + context.getString(R.string.xValue) + "</u>*:";
		// Sale 850000 with rent 3200 gives "$850,000 (sale label) / $3,200 (rent label)". Rent
		// alone is joined with a single space because no "$" is present yet, and with neither
		// value the not-available text is used.
		if (StringUtil.isNullOrEmpty(saleValue) && StringUtil.isNullOrEmpty(rentValue)) {
			textXValue += " " + context.getString(R.string.notAvailable);
		} else {
			if (!StringUtil.isNullOrEmpty(saleValue)) {
				textXValue += " " + saleValue;
			}
			if (!StringUtil.isNullOrEmpty(rentValue)) {
				textXValue += ( textXValue.contains("$") ? " / " : " ") + rentValue;
			}
		}
		textViewSystemValuation.setText(Html.fromHtml(textXValue));
		// Tapping the valuation line shows its definition in a dialog.
		textViewSystemValuation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.getAlertDialogBuilder(context)
					.setTitle(R.string.xValueTm)
					.setMessage(R.string.valuationRequests_xValueDefinition)
					.setPositiveButton(R.string.ok, null)
					.create().show();
			}
		});
		
		//X Value Disclaimer
		TextView textViewXValueDisclaimer = (TextView)view.findViewById(R.id.textView_disclaimer);
		textViewXValueDisclaimer.setText(Html.fromHtml("<u>" + context.getString(R.string.disclaimer) + "</u>"));
		textViewXValueDisclaimer.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View arg0) {
				UIUtil.getAlertDialogBuilder(context)
					.setTitle(R.string.disclaimer)
					.setMessage(R.string.valuationRequests_xValueDisclaimer)
					.setPositiveButton(R.string.ok, null)
					.create().show();
            }
		});

		//Button delete
		Button buttonDelete = (Button)view.findViewById(R.id.button_delete);
		// Delete passes the request id to the host; the button shows only while the host reports
		// ViewState.DELETE.
		buttonDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onDeleteRequest(request.getId());
			}
		});
		if (this.callBack.getViewState() == ViewState.DELETE) {
			buttonDelete.setVisibility(View.VISIBLE);
		} else {
			buttonDelete.setVisibility(View.GONE);
		}

		//Image view
		ImageView imageViewIndicator = (ImageView)view.findViewById(R.id.imageView_arrowIndicator);
		// The arrow is reset to the collapsed icon because a reused row may still show the
		// expanded one.
		imageViewIndicator.setImageResource(R.drawable.indicator_detail);
		imageViewIndicator.setVisibility(View.VISIBLE);

		//Setup status action
		LinearLayout linearLayoutBottomContainer = (LinearLayout)view.findViewById(R.id.linearLayout_bottomContainer);
		// The container is hidden and emptied before setViewForStatusPending inflates fresh
		// buttons; without removeAllViews a reused row would gain another set of buttons on each
		// bind.
		linearLayoutBottomContainer.setVisibility(View.GONE);
		linearLayoutBottomContainer.removeAllViews();
		linearLayoutBottomContainer.setTag(null);
		setViewForStatusPending(view, request);

		//Auto select
		if (!StringUtil.isNullOrEmpty(callBack.getRequestIdSelected())) {
			if (callBack.getRequestIdSelected().equals(request.getId())) {
				relativeLayoutTopContainer.performClick();
				callBack.clearRequestIdSelected();
			}
		}
		return view;
    }
	
	/**
	 * Display action for pending 
	 * 
	 * @param view
	 * @param request
	 */
	private void setViewForStatusPending(View view, final ValuationRequestPo request) {
		// The button layout is inflated into the bottom container as its root, so it is attached
		// at once and the container itself is returned for the lookups below.
		ViewGroup viewBottomContainer = (ViewGroup)view.findViewById(R.id.linearLayout_bottomContainer);
		View viewRow = View.inflate(context, R.layout.valuation_requests_row_pending_not_submitted, viewBottomContainer);
		
		// View sale
		View viewSale = viewRow.findViewById(R.id.button_viewSale);
		// Each button checks its value again when tapped and shows a not-available alert instead
		// of opening the screen. A missing or "0" value makes the button INVISIBLE, which keeps
		// its space in the row.
		viewSale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!StringUtil.isNullOrEmpty(request.getAutoPrice()) && !request.getAutoPrice().equals("0")) {
					goToViewSimilarTransactions(request, true);
				} else {
					UIUtil.getAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.notAvailable)).show();
				}
			}
		});
		viewSale.setVisibility(StringUtil.isNullOrEmpty(request.getAutoPrice()) || request.getAutoPrice().equals("0") ? View.INVISIBLE : View.VISIBLE);
		
		// View rent
		View viewRent = viewRow.findViewById(R.id.button_viewRent);
		viewRent.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				if (!StringUtil.isNullOrEmpty(request.getAutoRent()) && !request.getAutoRent().equals("0")) {
					goToViewSimilarTransactions(request, false);
				} else {
					UIUtil.getAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.notAvailable)).show();
				}
            }
		});
		viewRent.setVisibility(StringUtil.isNullOrEmpty(request.getAutoRent()) || request.getAutoRent().equals("0") ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Go to view similar transaction
	 * 
	 * @param request
	 * @param isSale
	 */
	private void goToViewSimilarTransactions(ValuationRequestPo request, boolean isSale) {
		// valuationPrice carries the sale or the rent figure according to isSale. includePes is
		// true only for a case-insensitive "YES", so a null flag gives false.
		Intent intent = new Intent(context, ValuationViewSimilarTransactionsActivity.class);
		intent.putExtra("valuationId", request.getId());
		intent.putExtra("address", request.getAddress());
		intent.putExtra("valuationPrice", (isSale ? request.getAutoPrice() : request.getAutoRent()));
		intent.putExtra("size", request.getSize());
		intent.putExtra("streetId", request.getStreetId());
		intent.putExtra("pesSize", request.getPesSize());
		intent.putExtra("includePes", ("YES".equalsIgnoreCase(request.getIncludePES())));
		intent.putExtra("isHdb", request.isHdb());
		intent.putExtra("leaseCommence", request.getLeaseCommence());
		intent.putExtra("isSale", isSale);
		intent.putExtra("rentId", request.getRentId());
		context.startActivity(intent);
	}
	
	/**
	 * Host side of the adapter. getRequestIdSelected names a row to expand automatically, and
	 * clearRequestIdSelected must reset it so the expansion happens once.
	 */
	public interface AdapterInterface {
		void onDeleteRequest(String requestId);
		ViewState getViewState();
		String getRequestIdSelected();
		void clearRequestIdSelected();
	}

}
