/*
 * Supplies zero or one row: a section title inflated from the given layout, or from
 * DEFAULT_SECTION_TITLE_LAYOUT when the layout is null or 0. The inflated layout may contain two
 * optional parts, which are filled only if present. An information icon is shown when icon text
 * was passed to the four-argument constructor. A price-filter area, when tapped, asks a hosting
 * SearchTransactionsResultProjectsActivity to pick a price range for the isSale mode. The
 * constructors differ only in which of isSale, priceFilter and the icon text they set; the rest
 * keep their field defaults.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchTransactionsResultProjectsActivity;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;

/**
 * Adapter showing a single section title row, optionally with an information icon
 * and a price filter.
 *
 */
public class SimpleSectionTitleAdapter extends BaseAdapter {

	public static final int DEFAULT_SECTION_TITLE_LAYOUT = R.layout.simplesectiontitle;

	private Context context;
	private String title;
	private int layoutRes;
	/**
	 * Passed to selectAskingPriceRange on price-filter taps; only the five-argument constructor
	 * changes it from false.
	 */
	private Boolean isSale=false;
	/**
	 * Label for the price-filter text; the other constructors keep this default, and a null or
	 * empty value leaves whatever text the layout already has.
	 */
	public String priceFilter="Any to Any";
	
	/**
	 * Non-empty means the information icon is shown; only the four-argument constructor sets it,
	 * so it is null otherwise.
	 */
	private String iconRentOrSaleInfo;
	public SimpleSectionTitleAdapter(Context context, String title, Integer layout,Boolean sale,String priceFilter) {

		this.context = context;
		this.title = title;
		// A null or 0 layout means the default title layout, so callers can pass 0 to ask for it.
		if (layout == null || layout == 0) {
			layout = DEFAULT_SECTION_TITLE_LAYOUT;
		}
		this.isSale=sale;
		this.layoutRes = layout;
		this.priceFilter = priceFilter;
	}
	
	
	public SimpleSectionTitleAdapter(Context context, String title, Integer layout,String showIconForSaleOrRent) {
		
		this.context = context;
		this.title = title;
		if (layout == null || layout == 0) {
			layout = DEFAULT_SECTION_TITLE_LAYOUT;
		}
		this.iconRentOrSaleInfo = showIconForSaleOrRent;
		this.layoutRes = layout;
	}
	
	public SimpleSectionTitleAdapter(Context context, String title, Integer layout) {
		
		this.context = context;
		this.title = title;
		if (layout == null || layout == 0) {
			layout = DEFAULT_SECTION_TITLE_LAYOUT;
		}
		this.layoutRes = layout;
	}
	
	public SimpleSectionTitleAdapter(Context context, String title) {
		// Delegates to the three-argument constructor, so the icon stays hidden, isSale is false
		// and priceFilter keeps its default.
		this(context, title, DEFAULT_SECTION_TITLE_LAYOUT);
	}

	@Override
	public int getCount() {
		// With a null or empty title the adapter reports no rows, so the section takes no space at
		// all.
		return StringUtil.isNullOrEmpty(title) ? 0 : 1;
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
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutRes, parent,	false);
		}

		TextView textViewTitle = (TextView) convertView.findViewById(R.id.textView_row);
		textViewTitle.setText(title);
		
		ImageView iconImage = (ImageView) convertView.findViewById(R.id.informationIcon);
		// findViewById returns null when layoutRes lacks the icon, so layouts without it skip this
		// block instead of failing.
		if(iconImage!=null){
			if(!StringUtil.isNullOrEmpty(iconRentOrSaleInfo)){
				iconImage.setVisibility(View.VISIBLE);
				iconImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UIUtil.getAlertDialog(context, null, context.getString(R.string.soldOrRentTransactions)).show();
					}
				});
			}
			else{
				// GONE rather than INVISIBLE, so the icon takes no room when no icon text was
				// given.
				iconImage.setVisibility(View.GONE);
			}
		}
		ViewGroup layoutPriceFilter = (ViewGroup) convertView.findViewById(R.id.pricefilterLayout);
		if(layoutPriceFilter!=null){
			// Shown whenever the layout contains the area, regardless of which constructor was
			// used.
			layoutPriceFilter.setVisibility(View.VISIBLE);
			layoutPriceFilter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("context "+context.getApplicationInfo());
					// Does nothing unless the context is that activity; isSale tells it whether to
					// pick a sale or a rent price range.
					if(context instanceof SearchTransactionsResultProjectsActivity)
					((SearchTransactionsResultProjectsActivity)context).selectAskingPriceRange(isSale);
				}
			});
			
			TextView textViewPriceFilter = (TextView) convertView.findViewById(R.id.textViewPriceFilter);
			// Only a non-empty filter overwrites the label, e.g. the default "Any to Any" is
			// written when no other filter was set.
			if (textViewPriceFilter != null && !StringUtil.isNullOrEmpty(priceFilter)){
					textViewPriceFilter.setText(priceFilter);
				}
		}
		return convertView;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
