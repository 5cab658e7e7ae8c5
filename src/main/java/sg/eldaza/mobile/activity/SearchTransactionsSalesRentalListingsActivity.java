/*
 * Shows sale and rental listings for one search as two tabs that swap fragments in a single
 * container. getParametersFromIntent takes the search criteria from the intent and zeroes its
 * radius. setViews wires the tabs, the back control and the sort controls, then opens the sale
 * tab. Both tab methods share the same criteria object and set its sale flag before handing it to
 * a new fragment. The isSale flag decides which fragment's sort menu opens.
 */
package sg.eldaza.mobile.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;

public class SearchTransactionsSalesRentalListingsActivity extends BaseActivity {
	
	private FragmentManager fm;
	private TextView salesTV, rentalTV;
	/**
	 * Tracks which tab was last chosen so the sort controls reach the matching fragment; starts
	 * true because setViews opens the sale tab.
	 */
	private boolean isSale = true;
	private ViewByListingsFragment salesListingsFragment;
	private ViewByListingsFragment rentalListingsFragment;
	HomeSearchCriteriaPO po;
	
	@Override
	int getRootLayout() {
		return R.layout.transactions_sales_rental_listings;
	}

	@Override
	void getParametersFromIntent() {
		po = (HomeSearchCriteriaPO) getIntent().getExtras().get("searchCriteria");
		// Both fragments receive this same criteria object, so the zero radius applies to sale and
		// rental listings alike.
		po.setRadiusInKm("0");			// Overwrite radius
	}

	@Override
	void setViews() {
		// Initialize FragmentManager
		fm = getFragmentManager();
		// Looks up fragments already attached under the tags used when adding them, so a recreated
		// activity reuses them; otherwise both stay null until their tab is first shown.
		salesListingsFragment = (ViewByListingsFragment) fm.findFragmentByTag("salesListings");
		rentalListingsFragment = (ViewByListingsFragment) fm.findFragmentByTag("rentalListings");
		
		TextView textView = (TextView) findViewById(R.id.textView_title);
		textView.setText("Sale/Rental Listings");
		
		salesTV = (TextView) findViewById(R.id.textView_sales_listings1);
		rentalTV = (TextView) findViewById(R.id.textView_rental_listings1);
		
		salesTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSale = true;
				showSalesListings();
			}
		});
		rentalTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSale = false;
				showRentalListings();
			}
		});
		
		ImageView imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		final TextView textViewSort = (TextView) findViewById(R.id.textViewSort);
		final ImageView imageViewSort = (ImageView) findViewById(R.id.titleBarAction);
		// Both sort controls do the same thing: open the active tab's popup, anchored on the sort
		// icon, and do nothing if that tab's fragment has not been created yet.
		imageViewSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSale) {
					if (salesListingsFragment != null) {
						salesListingsFragment.showPopupMenu(imageViewSort);
					}
				} else {
					if (rentalListingsFragment != null) {
						rentalListingsFragment.showPopupMenu(imageViewSort);
					}
				}
			}
		});
		textViewSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSale) {
					if (salesListingsFragment != null) {
						salesListingsFragment.showPopupMenu(imageViewSort);
					}
				} else {
					if (rentalListingsFragment != null) {
						rentalListingsFragment.showPopupMenu(imageViewSort);
					}
				}
			}
		});
		// Opens on the sale tab; this reads po, so the criteria must already have been taken from
		// the intent.
		showSalesListings();
		
	}
	
	private void showSalesListings() {
		System.out.println("research Sub Type " +  po.getCdResearchSubTypes());
		
		salesTV.setBackgroundColor(getResources().getColor(R.color.tab_blue));
		salesTV.setTextColor(getResources().getColor(R.color.white));
		rentalTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
		rentalTV.setTextColor(getResources().getColor(R.color.textBlue));
		
		// A fragment is built only once; the sale flag is set to true on the shared criteria just
		// before it is stored as the fragment's argument.
		if (salesListingsFragment == null) {
			salesListingsFragment = new ViewByListingsFragment();
			Bundle b = new Bundle();
			po.setIsSale("true");
			b.putSerializable("SearchCriteria", po);
			salesListingsFragment.setArguments(b);;
		}
		
		// Example: on first open the container is empty, so sales is added; tapping Rental then
		// hides sales and adds rental; tapping Sales again hides rental and shows the already
		// added sales fragment.
		FragmentTransaction ft = fm.beginTransaction();
		// No fragment in the container yet, need to add it
		if (fm.findFragmentById(R.id.tinny_fragment1) == null) {
			// Add salesListingsFragment
			ft.add(R.id.tinny_fragment1, salesListingsFragment, "salesListings").commit();
		} else {
			// Hide currently showing fragment
			if (rentalListingsFragment != null && rentalListingsFragment.isAdded()) {
				ft.hide(rentalListingsFragment);
			}
			// Show salesListingsFragment
			if (!salesListingsFragment.isAdded()) {
				ft.add(R.id.tinny_fragment1, salesListingsFragment, "salesListings");
			} else {
				ft.show(salesListingsFragment);
			}
			ft.commit();
		}
	}
	/**
	 * Mirrors showSalesListings with the tab colours swapped, the sale flag set to false and the
	 * rentalListings tag.
	 */
	private void showRentalListings() {
		rentalTV.setBackgroundColor(getResources().getColor(R.color.tab_blue));
		rentalTV.setTextColor(getResources().getColor(R.color.white));
		salesTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
		salesTV.setTextColor(getResources().getColor(R.color.textBlue));
		
		if (rentalListingsFragment == null) {
			rentalListingsFragment = new ViewByListingsFragment();
			Bundle b = new Bundle();
			po.setIsSale("false");
			b.putSerializable("SearchCriteria", po);
			rentalListingsFragment.setArguments(b);;
		}
		
		FragmentTransaction ft = fm.beginTransaction();
		// No fragment in the container yet, need to add it
		if (fm.findFragmentById(R.id.tinny_fragment1) == null) {
			// Add rentalListingsFragment
			ft.add(R.id.tinny_fragment1, rentalListingsFragment, "rentalListings").commit();
		} else {
			// Hide currently showing fragment
			if (salesListingsFragment != null && salesListingsFragment.isAdded()) {
				ft.hide(salesListingsFragment);
			}
			// Show rentalListingsFragment
			if (!rentalListingsFragment.isAdded()) {
				ft.add(R.id.tinny_fragment1, rentalListingsFragment, "rentalListings");
			} else {
				ft.show(rentalListingsFragment);
			}
			ft.commit();
		}
	}

}
