/*
 * Shows one titled section built from a JSON string passed in the "extraInfo" extra.
 * getParametersFromIntent stores the string and the title. setViews parses the string with Jackson
 * and adds a section that draws the tree with GeneralInfoExtraInfoAdapter. A parse or adapter
 * failure is passed to ExceptionHandler.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.widget.ListView;

import org.codehaus.jackson.JsonNode;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.GeneralInfoExtraInfoAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.component.TitleBar2;

public class SearchTransactionsGeneralExtraInfoActivity extends BaseActivity {

	private MultiSectionsAdapter multiAdapter;

	private TitleBar2 t2;

	String data;
	
	String title;

	@Override
	int getRootLayout() {
		return R.layout.search_transactions_general_extra_info;
	}

	@Override
	void getParametersFromIntent() {
		Intent intent = getIntent();
		data = intent.getExtras().getString("extraInfo");
		title = intent.getExtras().getString("title");
	}

	@Override
	void setViews() {
		t2 = (TitleBar2) findViewById(R.id.titlebar2);
		// Reads the same "title" extra again, so the bar shows the same text as the section
		// header.
		t2.setTitle(getIntent().getStringExtra("title"));
		ListView listView = (ListView) findViewById(R.id.listView_result);
		multiAdapter = new MultiSectionsAdapter(this, 100);
		listView.setAdapter(multiAdapter);
		
		try {
			JsonNode node = getJacksonObjMapper().readTree(data);
			multiAdapter.updateOrAddSection(title, new SimpleSectionTitleAdapter(this, title,
					R.layout.simple_section_title_light_blue), false, new GeneralInfoExtraInfoAdapter(this, node));
			// Called after the section is added so the already-attached ListView redraws with it.
			multiAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}

}
