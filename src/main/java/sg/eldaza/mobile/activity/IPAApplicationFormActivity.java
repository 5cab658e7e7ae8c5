package sg.eldaza.mobile.activity;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import java.util.List;

import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.fragment.IPAApplicationEmploymentDetailFragment;
import sg.eldaza.mobile.fragment.IPAApplicationPersonalDetailFragment;
import sg.eldaza.mobile.fragment.MASDeclarationFragment;
import sg.eldaza.mobile.fragment.OptionToPurchaseFragment;
import sg.eldaza.mobile.fragment.ReviewAndSignFragment;
import sg.eldaza.mobile.fragment.SupportingDocumentFragment;

/**
 * Hosts the steps of an IPA (APP_TYPE 1) or loan (APP_TYPE 2) application form: personal details,
 * employment, then for a loan the option to purchase, supporting documents, for a loan the MAS
 * declaration, and review and sign. Each step saves the application itself and moves on through
 * the get...Fragment methods; back returns to the previous step. The last saved application goes
 * back to the caller as APPLICATION_PO.
 */
public class IPAApplicationFormActivity extends BaseActivity {

	private ApplicationPO applicationPO;
	private int CURRENT_APPLICATION_TYPE;
	private List<ClientPortfolioConsentPO> portfolioConsentsList;
	private ClientPortfolioItemPO clientPortfolioItemPO;

	@Override
	int getRootLayout() {
		return R.layout.activity_ipaapplication_form;
	}

	@SuppressWarnings("unchecked")
	@Override
	void getParametersFromIntent() {
		applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
		CURRENT_APPLICATION_TYPE = getIntent().getIntExtra("APP_TYPE", 0);
		portfolioConsentsList = (List<ClientPortfolioConsentPO>) getIntent().getSerializableExtra("portfolioConsentsList");
		clientPortfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
	}

	@Override
	void setViews() {
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getFragmentManager().beginTransaction().replace(R.id.frameLayout_ipaForm, new IPAApplicationPersonalDetailFragment()).commit();
	}

	private void showStep(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.frameLayout_ipaForm, fragment).addToBackStack(null).commit();
	}

	public ApplicationPO getApplicationPO() {
		return applicationPO;
	}

	/** Called with each saved copy; the caller gets the latest one however this screen closes. */
	public void setApplicationPO(ApplicationPO applicationPO) {
		this.applicationPO = applicationPO;
		Intent data = new Intent();
		data.putExtra("APPLICATION_PO", applicationPO);
		setResult(RESULT_OK, data);
	}

	public int getCURRENT_APPLICATION_TYPE() {
		return CURRENT_APPLICATION_TYPE;
	}

	public List<ClientPortfolioConsentPO> getPortfolioConsentsList() {
		return portfolioConsentsList;
	}

	public ClientPortfolioItemPO getClientPortfolioItemPO() {
		return clientPortfolioItemPO;
	}

	public void getEmploymentDetailFragment() {
		showStep(new IPAApplicationEmploymentDetailFragment());
	}

	public void getOTPFragment() {
		showStep(new OptionToPurchaseFragment());
	}

	public void getSupportingDocumentsFragment() {
		showStep(new SupportingDocumentFragment());
	}

	public void getMASDeclarationForm() {
		showStep(new MASDeclarationFragment());
	}

	public void getReviewAndSignFragment() {
		showStep(new ReviewAndSignFragment());
	}

	public void exitIPAProcess() {
		Intent data = new Intent();
		data.putExtra("APPLICATION_PO", applicationPO);
		setResult(RESULT_OK, data);
		finish();
	}
}
