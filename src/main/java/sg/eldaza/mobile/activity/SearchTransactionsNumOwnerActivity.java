/*
 * Lists the transactions of a selected unit from a JSON array passed in the "numOwners" extra.
 * setViews attaches a multi-section adapter, parses the array with Jackson, and maps each element
 * to a TransactionPO. It puts them all in one "Details" section titled "Selected Unit
 * Transactions". Any parse or mapping failure goes to ExceptionHandler, which leaves the list
 * without the section.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchResultTransactionsDetailsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.domain.TransactionPO;
import sg.eldaza.mobile.domain.TransactionsHolder;

public class SearchTransactionsNumOwnerActivity extends BaseActivity {

	protected TransactionsHolder transactionHolder;

	protected MultiSectionsAdapter adapter;

	protected ListView listView;

	private String data;

	@Override
	int getRootLayout() {
		return R.layout.search_result_by_transactions;
	}

	@Override
	void getParametersFromIntent() {
		Intent intent = getIntent();
		data = intent.getExtras().getString("numOwners");
	}

	@Override
	void setViews() {
		try {
			listView = (ListView) findViewById(R.id.listview_transactions);
			adapter = new MultiSectionsAdapter(this, 50);
			listView.setAdapter(adapter);

			JsonNode node = getJacksonObjMapper().readTree(data);
			List<TransactionPO> transactions = new ArrayList<TransactionPO>();

			// The first row is a TransactionPO that holds only the instruction text, so it is
			// shown above the real transactions.
			TransactionPO po = new TransactionPO();
			po.setInstructions(getString(R.string.numOwner_instructions));
			transactions.add(po);

			// node.size() is the number of array elements, so an empty array leaves only the
			// instructions row.
			for (int i = 0; i < node.size(); i++) {
				transactions.add(getJacksonObjMapper().readValue(node.get(i), TransactionPO.class));
			}
			String title = "Selected Unit Transactions";
			adapter.updateOrAddSection("Details", new SimpleSectionTitleAdapter(this, title,
					R.layout.simple_section_title_light_blue), false, new SearchResultTransactionsDetailsAdapter(this,
					transactions, true));
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}
}
