/*
 * Base activity that places a subclass's layout inside a shared navigation drawer and starts
 * calculator activities from the drawer's list. onCreate calls createNavDrawer, which sets the
 * drawer layout, swaps the content_frame placeholder for the view inflated from getRootView() and
 * fills the drawer list from a string array resource. A click on a list item passes its position
 * to selectItem, which sets the title from the same array and launches the matching activity.
 * openDrawer and onPrepareOptionsMenu use fields that only createNavDrawer assigns, so they must
 * not run before it.
 */
package sg.eldaza.mobile.calculators;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import sg.eldaza.mobile.activity.ABSDCalculatorActivity;
import sg.eldaza.mobile.activity.CapitalGainCalculatorActivity;
import sg.eldaza.mobile.activity.MortgageAffordabilityCalculator;
import sg.eldaza.mobile.activity.MortgageServicingRatioCalculatorActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.RentalYieldGainCalculatorActivity;
import sg.eldaza.mobile.activity.SimpleCalculatorActivity;
import sg.eldaza.mobile.activity.TotalDebtServiceRatioCalculatorActivity;

public abstract class CalculatorDrawerMenu extends Activity {
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] actTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		createNavDrawer(savedInstanceState);
	}

	protected void createNavDrawer(Bundle savedInstanceState) {
		setContentView(R.layout.common_drawer_layout);

		// replace the placeholder content frame with the subclass layout
		View contentView = findViewById(R.id.content_frame);
		// Saving the index before removing the placeholder lets the inflated view take the
		// placeholder's exact position among its siblings.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		int index = parent.indexOfChild(contentView);
		parent.removeView(contentView);
		// Passing parent with attachToRoot false gives the new view the parent's layout params
		// without attaching it, and addView on the next line attaches it once.
		contentView = getLayoutInflater().inflate(getRootView(), parent, false);
		parent.addView(contentView, index);

		mTitle = mDrawerTitle = "SRX Calculators";
		// The order of this array must match the switch in selectItem, since the same position
		// both picks the title and picks the activity, for example 0 for the simple calculator and
		// 6 for mortgage affordability.
		actTitles = getResources().getStringArray(R.array.calculators_array);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout
				.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// set a custom adapter for listView and set a click listener
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, actTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

	}
	
	protected void openDrawer() {
		mDrawerLayout.openDrawer(mDrawerList);
	}

	/**
	 * The click listener for ListView in the navigation drawer
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			selectItem(position);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.calculator_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	private void selectItem(int position) {
		Log.d(getClass().getName(), "Selected pos:" + position);
		// A position past the end of the array throws here before any activity starts. A position
		// that is in the array but above 6 sets the title and starts nothing.
		setTitle(actTitles[position]);

		Intent intent;
		switch (position) {

		case 0:
			intent = new Intent(this, SimpleCalculatorActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP makes an existing instance of the target in the task come to
			// the front and finishes the activities above it, instead of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			System.out.println("Intent started!!!!!");
			break;
		case 1:
			intent = new Intent(this,
					MortgageServicingRatioCalculatorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(this,
					TotalDebtServiceRatioCalculatorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(this, CapitalGainCalculatorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case 4:
			intent = new Intent(this, RentalYieldGainCalculatorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case 5:
			System.out.println("this is the one that i need to edit");
			intent = new Intent(this, ABSDCalculatorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case 6:

			intent = new Intent(this, MortgageAffordabilityCalculator.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Subclasses return the layout resource id that replaces content_frame. It is read during
	 * onCreate, so it must not depend on state that a subclass sets after calling super.onCreate.
	 */
	protected abstract int getRootView();
}
