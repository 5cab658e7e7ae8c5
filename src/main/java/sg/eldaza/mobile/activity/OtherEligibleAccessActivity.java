/*
 * Shows a checklist of optional financial-asset or debt entries and hands the whole list back to
 * the caller. The intent's OTHER_ELIGIBLE extra selects the mode: FINANCIAL_ASSETS, which is the
 * default, or OTHER_DEBT. The "LIST" extra may supply earlier entries; when it is absent or empty,
 * setViews builds default entries for the mode. The adapter renders eligibleFinancialAccessPOList,
 * the row checkboxes and the select-all box write each entry's included flag, and Save returns
 * every entry under "SELECTED_LIST".
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.EligibleFinancialAccessPO;

public class OtherEligibleAccessActivity extends BaseActivity {


	/**
	 * Backing list shared by the adapter, the select-all box and Save; setViews replaces it with
	 * defaults when the intent supplies none.
	 */
	List<EligibleFinancialAccessPO> eligibleFinancialAccessPOList;

	ListView listViewOtherAssets;
	public static String OTHER_ELIGIBLE = "OTHER_ELIGIBLE";
	public static int FINANCIAL_ASSETS = 7;
	public static int OTHER_DEBT = 8;
	/**
	 * Any value other than 7 or 8 leaves the title as laid out and uses the given list unchanged.
	 */
	private int STATUS = 7;
	CheckBox checkBoxAll;
	private TextView textViewTitle;


	@Override
	int getRootLayout() {
		return R.layout.activity_other_eligible_access;
	}

	@Override
	void getParametersFromIntent() {
		// A missing OTHER_ELIGIBLE extra falls back to FINANCIAL_ASSETS.
		STATUS = getIntent().getIntExtra(OTHER_ELIGIBLE, FINANCIAL_ASSETS);
		eligibleFinancialAccessPOList = (List<EligibleFinancialAccessPO>) getIntent().getSerializableExtra("LIST");
	}

	@Override
	void setViews() {
		listViewOtherAssets = (ListView) findViewById(R.id.listViewOtherAssets);
        checkBoxAll = (CheckBox) findViewById(R.id.chkSelectAll);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);


		if (STATUS ==  FINANCIAL_ASSETS){
			textViewTitle.setText(getResources().getString(R.string.other_eligibile_financial_assets));
			// The asset mode has a single default entry, which starts unticked.
			if (eligibleFinancialAccessPOList == null || eligibleFinancialAccessPOList.size() <= 0){

				EligibleFinancialAccessPO po1 = new EligibleFinancialAccessPO(getString(R.string.sgd_deposit),false, 4);
				eligibleFinancialAccessPOList = new ArrayList<EligibleFinancialAccessPO>();
				eligibleFinancialAccessPOList.add(po1);

                EligiblityAccessAdapter adapter = new EligiblityAccessAdapter();
                listViewOtherAssets.setAdapter(adapter);
                adapter.notifyDataSetChanged();
			}
		}else if (STATUS ==  OTHER_DEBT){
			textViewTitle.setText(getResources().getString(R.string.other_eligible_debt));
			if (eligibleFinancialAccessPOList == null || eligibleFinancialAccessPOList.size() <= 0){
				// The six debt defaults all start unticked, and the add order below puts term loan
				// last.
				EligibleFinancialAccessPO po1 = new EligibleFinancialAccessPO(getString(R.string.term_loan),false, 9);
				EligibleFinancialAccessPO po2 = new EligibleFinancialAccessPO(getString(R.string.over_draft),false, 10);
				EligibleFinancialAccessPO po3 = new EligibleFinancialAccessPO(getString(R.string.revolving_facilities),false, 11);
				EligibleFinancialAccessPO po4 = new EligibleFinancialAccessPO(getString(R.string.personal_loan),false, 12);
				EligibleFinancialAccessPO po5 = new EligibleFinancialAccessPO(getString(R.string.renovation_loan),false, 13);
				EligibleFinancialAccessPO po6 = new EligibleFinancialAccessPO(getString(R.string.education_loan),false, 14);

				eligibleFinancialAccessPOList = new ArrayList<EligibleFinancialAccessPO>();
				eligibleFinancialAccessPOList.add(po2);
				eligibleFinancialAccessPOList.add(po3);
				eligibleFinancialAccessPOList.add(po4);
				eligibleFinancialAccessPOList.add(po5);
				eligibleFinancialAccessPOList.add(po6);
				eligibleFinancialAccessPOList.add(po1);

                EligiblityAccessAdapter adapter = new EligiblityAccessAdapter();
                listViewOtherAssets.setAdapter(adapter);
                adapter.notifyDataSetChanged();
			}
		}

        // This adapter is the one that stays attached and that the select-all listener refreshes;
        // the adapters set inside the default branches are replaced here.
        EligiblityAccessAdapter adapter = new EligiblityAccessAdapter();
        listViewOtherAssets.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Navigation bar events
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Copies every entry, ticked or not, so each entry's included flag is what carries
				// the user's choice back to the caller.
				List<EligibleFinancialAccessPO> selectedPoList = new ArrayList<EligibleFinancialAccessPO>();

				for (EligibleFinancialAccessPO eligibleFinancialAccessPO : eligibleFinancialAccessPOList) {
					selectedPoList.add(eligibleFinancialAccessPO);
				}

				Intent intent = new Intent();
				intent.putExtra("SELECTED_LIST", (Serializable)selectedPoList);
				setResult(RESULT_OK, intent);
                onBackPressed();
            }
        });

		checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
				for (EligibleFinancialAccessPO eligibleFinancialAccessPO : eligibleFinancialAccessPOList) {
					// Sets every entry's flag and then redraws the rows. Unlike a single-row
					// untick, this leaves B1financialInfoPO and B2financialInfoPO as they are.
					eligibleFinancialAccessPO.included = check;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}


	private class EligiblityAccessAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list gives an empty list view rather than an exception.
			return eligibleFinancialAccessPOList == null ? 0 : eligibleFinancialAccessPOList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; rows are read straight from
			// eligibleFinancialAccessPOList by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {

			if (contentView == null ){
				contentView = View.inflate(OtherEligibleAccessActivity.this, R.layout.finacial_asset_optional_row, null);
			}

			EligibleFinancialAccessPO po = eligibleFinancialAccessPOList.get(position);
			CheckBox chkOtherEligible = (CheckBox) contentView.findViewById(R.id.chkSelectEligible);
			// Detaching the old listener first stops setChecked on a recycled row from firing the
			// listener bound to its previous position and overwriting that entry's flag.
			chkOtherEligible.setOnCheckedChangeListener(null);
			chkOtherEligible.setChecked(po.included);
			chkOtherEligible.setText(po.name);

			// Captured so the listener updates the entry for this row, not the entry for whichever
			// row the view is reused for later.
			final int rowPosition = position;
			chkOtherEligible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					checkedValue(b, rowPosition);
				}
			});

			return contentView;
		}

		private void checkedValue(boolean b, int position) {
			eligibleFinancialAccessPOList.get(position).included = b;

			// Unticking discards the entry's B1 and B2 financial info, so ticking it again starts
			// with none.
			if (!b){
				eligibleFinancialAccessPOList.get(position).B1financialInfoPO = null;
				eligibleFinancialAccessPOList.get(position).B2financialInfoPO = null;
			}
		}
	}
}
