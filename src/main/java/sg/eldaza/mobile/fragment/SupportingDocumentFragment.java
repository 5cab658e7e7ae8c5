/*
 * Collects a mortgage application's supporting documents as images, one grid per document
 * category, and saves the application to the server. onCreateView takes the application from the
 * host activity, or builds a fresh one. It then fills each grid with a trailing "add" placeholder
 * tile (bindPhotoData) and inserts the rows already stored locally for the portfolio item
 * (loadPhotoData), so that order is required. Tapping a placeholder opens PhotoPickerDialog; picks
 * come back in onActivityResult, which adds them to the chosen grid and starts uploadMcDocument, a
 * self-calling chain that copies each pending image into app-private storage and records a
 * document row in SQLite. The Next and Save buttons post the application JSON, with the distinct
 * numeric document types found in those rows, and hand the server's reply back to the activity.
 */
package sg.eldaza.mobile.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dropbox.chooser.android.DbxChooser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.IPAApplicationFormActivity;
import sg.eldaza.mobile.activity.LoanSupportDocActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.EmailUtil;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.common.Utils;
import sg.eldaza.mobile.component.ExpandableHeightGridView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.domain.Mortgage_Document;
import sg.eldaza.mobile.image.FileCache;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * A fragment hosted by IPAApplicationFormActivity: every lifecycle method casts getActivity() to
 * it. It implements PhotoPickerDialog.ActionsListener so the dialog can report the camera's target
 * file through onClickCamera before the camera result reaches onActivityResult.
 */
public class SupportingDocumentFragment extends Fragment implements PhotoPickerDialog.ActionsListener {

	/**
	 * One grid per document category. Each receives its PhotoAdapter in bindPhotoData and keeps it
	 * for the life of the view.
	 */
	private ExpandableHeightGridView gridViewICPassportFront;
	private ExpandableHeightGridView gridView3_Months_Payslip;
	private ExpandableHeightGridView gridViewCPF;
	private ExpandableHeightGridView gridViewIRAS;
	private ExpandableHeightGridView gridViewHDBFinantialInfo;
	private ExpandableHeightGridView gridViewUnsecuredLoans;
	private ExpandableHeightGridView gridViewSecuredLoans;
	private ExpandableHeightGridView gridViewOtherDocuments;
	private ExpandableHeightGridView gridViewSaleandPurchaseAgreement;
	private ExpandableHeightGridView gridViewICPassportBack;

	/**
	 * Set by onClickCamera and read in the camera branch of onActivityResult as the file the
	 * camera wrote. It is also the key whose cached thumbnail is evicted after each pick.
	 */
	private String currentImagePath;
	/**
	 * Category of the placeholder tile last tapped, copied from that adapter's currentPhotoType.
	 * It decides which adapter receives picked images. The photo-library branch calls
	 * equalsIgnoreCase on it, so a tile tap must come first.
	 */
	private String currentSelectedPhotoType;
	private ImageLoader imageLoader;
	/**
	 * Rebuilt on every activity result. It holds the chosen category's whole item list,
	 * placeholder and already stored items included; findImageToUpload picks the pending ones out
	 * of it.
	 */
	private List<ImageItem> imageItemsToUpload;
	/**
	 * Maps each ImageView to the item it was last bound to. The async thumbnail task uses it to
	 * check that a recycled view still shows the same item before drawing. Weak keys let discarded
	 * views drop out of the map; the synchronized wrapper lets it be read from task callbacks.
	 */
	private Map<ImageView, ImageItem> imageMaps = Collections
			.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());
	/**
	 * Thumbnails of local files keyed by file path. It is filled by the adapter's background
	 * decode and cleared per path after a new pick.
	 */
	private final MemoryCache memoryCache = new MemoryCache();
	/**
	 * Consent notices for each category. onCreateView hides those whose category is listed in the
	 * first portfolio consent.
	 */
	private TextView textViewNRICConsent;
	private TextView textViewIRASConsent;
	private TextView textViewPayslips;
	private TextView textViewCPF;
	private TextView textViewHDBFinancial;
	private TextView textViewLoanStatements;
	/**
	 * Holds an ApplicationPO despite its name. It is serialized to the server and replaced by the
	 * server's reply in addUpdateMortgageApplication, so later saves carry the id the server
	 * assigned.
	 */
	private ApplicationPO applicantPO;

	/**
	 * Local document rows for the current portfolio item, as last read by loadPhotoData; an empty
	 * list when none exist.
	 */
	private List<MortgageApplicationDocumentPO> documentsList = new ArrayList<MortgageApplicationDocumentPO>();

	private PhotoAdapter cpf_adapter;
	private PhotoAdapter three_months_paySlip_adapter;
	private PhotoAdapter ic_passport_adapter;
	private PhotoAdapter hdb_finantial_adapter;
	private PhotoAdapter unSecured_loan_adapter;
	private PhotoAdapter secured_loan_adapter;
	private PhotoAdapter saleAndPurchaseAgreement;
	private PhotoAdapter other_documents_adapter;
	private List<Integer> documentList;
	private PhotoAdapter iras_adapter;
	/**
	 * Source of the portfolio item id linked into a new application, and of clientPortfolioId
	 * written into every stored document row.
	 */
	private ClientPortfolioItemPO portfolioItemPO;
	private PhotoAdapter ic_passport_back_adapter;
	/**
	 * Consents from the host activity. Only the first element is read, both for the application
	 * link and for hiding consent notices.
	 */
	private List<ClientPortfolioConsentPO> portfolioConsentsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		documentList = new ArrayList<Integer>();
		applicantPO = ((IPAApplicationFormActivity) getActivity())
				.getApplicationPO();
		portfolioConsentsList = ((IPAApplicationFormActivity) getActivity())
				.getPortfolioConsentsList();
		portfolioItemPO = ((IPAApplicationFormActivity) getActivity())
				.getClientPortfolioItemPO();

		// A missing application and one with id 0 are handled alike: both are replaced by a new
		// ApplicationPO with an empty applicant list and the activity's current application type.
		// An id of 0 thus counts as not yet saved on the server.
		if (applicantPO == null) {

			applicantPO = new ApplicationPO();
			applicantPO.applicants = new ArrayList<ApplicantPO>();

			// The consent id and portfolio item id are linked only when at least one consent
			// exists. Otherwise both stay at their defaults, and portfolioItemPO is not read at
			// all.
			if (portfolioConsentsList != null
					&& portfolioConsentsList.size() > 0) {
				ClientPortfolioConsentPO contestPO = portfolioConsentsList
						.get(0);
				applicantPO.clientPortfolioConsentId = contestPO.id;
				applicantPO.clientPortfolioItemId = portfolioItemPO.id;
			}

			applicantPO.applicationType = ((IPAApplicationFormActivity) getActivity())
					.getCURRENT_APPLICATION_TYPE();

		} else if (applicantPO.id == 0) {
			// Same rebuild as the null case. Any data on the unsaved application the activity held
			// is dropped, and the field, not the activity, holds the new object.
			applicantPO = new ApplicationPO();
			applicantPO.applicants = new ArrayList<ApplicantPO>();
			if (portfolioConsentsList != null
					&& portfolioConsentsList.size() > 0) {
				ClientPortfolioConsentPO contestPO = portfolioConsentsList
						.get(0);
				applicantPO.clientPortfolioConsentId = contestPO.id;
				applicantPO.clientPortfolioItemId = portfolioItemPO.id;
			}
			applicantPO.applicationType = ((IPAApplicationFormActivity) getActivity())
					.getCURRENT_APPLICATION_TYPE();
		}

		View viewContainer = inflater.inflate(
				R.layout.fragment_supporting_document, container, false);
		gridViewICPassportFront = (ExpandableHeightGridView) viewContainer
				.findViewById(R.id.gridView_Ic_Passport_Front);
		gridViewICPassportBack = (ExpandableHeightGridView) viewContainer
				.findViewById(R.id.gridView_Ic_PassportBack);
		gridView3_Months_Payslip = (ExpandableHeightGridView) viewContainer
				.findViewById(R.id.gridView_3_Months_Payslip);
		gridViewCPF = (ExpandableHeightGridView) viewContainer
				.findViewById(R.id.gridView_CPF);
		gridViewIRAS = (ExpandableHeightGridView) viewContainer
				.findViewById(R.id.gridView_IRAS);
		gridViewHDBFinantialInfo = (ExpandableHeightGridView) viewContainer
				.findViewById(R.id.gridView_HDB_Financial);
		gridViewUnsecuredLoans = (ExpandableHeightGridView) viewContainer
				.findViewById(R.id.gridView_Unsecured_Loan);
		gridViewSecuredLoans = (ExpandableHeightGridView) viewContainer
				.findViewById(R.id.gridView_secured_Loan);
		gridViewSaleandPurchaseAgreement = (ExpandableHeightGridView) viewContainer
				.findViewById(R.id.gridView_sale_and_purchase_agreement);
		gridViewOtherDocuments = (ExpandableHeightGridView) viewContainer
				.findViewById(R.id.gridView_other_docs);

		textViewNRICConsent = (TextView) viewContainer
				.findViewById(R.id.textViewConcentNRC);
		textViewIRASConsent = (TextView) viewContainer
				.findViewById(R.id.textViewConcentIRAS);
		textViewPayslips = (TextView) viewContainer
				.findViewById(R.id.textViewConcentPayslips);
		textViewCPF = (TextView) viewContainer
				.findViewById(R.id.textViewConcentCPF);
		textViewHDBFinancial = (TextView) viewContainer
				.findViewById(R.id.textViewConcentHDB);
		textViewLoanStatements = (TextView) viewContainer
				.findViewById(R.id.textViewConcentOtherLoans);

		// Next saves the application without closing. On success the activity is told to show the
		// following step.
		viewContainer.findViewById(R.id.btnNext).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						addUpdateMortgageApplication(false);
					}
				});
		// Loads remote images (Dropbox thumbnails and server URLs) into grid cells.
		// generateAndHandleImage also uses it to fetch a Dropbox bitmap.
		imageLoader = new ImageLoader(getActivity(), "listing");
		imageItemsToUpload = new ArrayList<ImageItem>();
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// bindPhotoData must run first. loadPhotoData inserts into the adapters it creates, and
		// each insert goes just before the placeholder that bindPhotoData added.
		bindPhotoData();
		loadPhotoData();

		// Save and close passes true, so the activity finishes with RESULT_OK and the updated
		// application as an extra once the server replies.
		viewContainer.findViewById(R.id.btnSaveAndClose).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						addUpdateMortgageApplication(true);

					}
				});

		// Each info icon shows a fixed alert explaining where the client can obtain that document;
		// none of them changes state.
		viewContainer.findViewById(R.id.imgCPFInfo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UIUtil.getAlertDialog(
								getActivity(),
								"CPF Info",
								"Login CPF website > My Account Summary Page> Click here if you have more than 1 property")
								.show();
					}
				});

		viewContainer.findViewById(R.id.imgIRASInfo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UIUtil.getAlertDialog(
								getActivity(),
								"IRAS",
								"Login to MyTaxPortal > Correspndence & Notices >Individual Income Tax Letters/Notice > Latest NOA (2 years for self-employted and commission earners)")
								.show();
					}
				});

		viewContainer.findViewById(R.id.imgFinancialInfo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UIUtil.getAlertDialog(getActivity(),
								"HDB Financial Info",
								"Login to MyHDBPage > My Flat > Purchased Flat> Financial Info")
								.show();
					}
				});

		viewContainer.findViewById(R.id.imgUnsecuredInfo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UIUtil.getAlertDialog(getActivity(),
								"Unsecured Loans", "Latest credit card statements")
								.show();
					}
				});

		viewContainer.findViewById(R.id.imgsecuredInfo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UIUtil.getAlertDialog(getActivity(), "Secured Loans",
								"Latest existing housing loan statement")
								.show();
					}
				});

		viewContainer.findViewById(R.id.img3monthsPayslipInfo)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UIUtil.getAlertDialog(getActivity(), "Payslip",
								"Latest 3 months PaySlip").show();
					}
				});

		// Builds the required-documents email for the client. The main applicant supplies the
		// salutation, name and address when one is flagged.
		viewContainer.findViewById(R.id.emailClentOnRequiredDocs)
				.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ApplicantPO mainApplicant = null;
						String ApplicationType = "";
						if (applicantPO != null
								&& applicantPO.applicants != null
								&& applicantPO.applicants.size() > 0) {
							// If several applicants are flagged as main, the last one in the list
							// wins.
							for (ApplicantPO applicant : applicantPO.applicants) {
								if (applicant.mainApplicantInd) {
									mainApplicant = applicant;
								}

							}
							// application type 2 is a full loan application
							if (2 == applicantPO.applicationType) {
								// Application type 2 is labelled a loan and any other type an IPA.
								// With no applicants the label stays empty, and so does that part
								// of the sentence.
								ApplicationType = " Loan ";

							} else {
								ApplicationType = " IPA ";
							}
						}

						// Without a main applicant the greeting name is empty, so the email opens
						// with "Dear ," and goes to a fixed recipient.
						if (mainApplicant != null) {
							String[] salutationKeys = getResources()
									.getStringArray(R.array.salutation_key);
							String[] salutationValues = getResources()
									.getStringArray(R.array.salutation_value);
							String salutationValue = "";
							// The salutation arrays are parallel: the numeric salutation is turned
							// into a string and matched case-insensitively against the keys, and
							// the value at the same index is used. With no match the value stays
							// empty and the greeting name starts with a space.
							for (int i = 0; i < salutationKeys.length; i++) {
								if (salutationKeys[i]
										.equalsIgnoreCase(String
												.valueOf(mainApplicant.salutation))) {
									salutationValue = salutationValues[i];
								}
							}
							// The agent's name comes from UserDao and fills the closing. The third
							// argument fills the agentMobileNo slot of the template.
							String htmlContent = createHTMLTemplateFormatEmail(
									salutationValue + " "
											+ mainApplicant.givenName + " "
											+ mainApplicant.surname, UserDao
											.getUserName(getActivity()),
									"XXXXX", ApplicationType);
							EmailUtil.sendHTMLEmail(
									getActivity(),
									mainApplicant.email,
									"SRX Mortgage Connect - Required Documents",
									htmlContent);
						} else {
							String htmlContent = createHTMLTemplateFormatEmail(
									"", UserDao.getUserName(getActivity()),
									"XXXXX", ApplicationType);
							EmailUtil.sendHTMLEmail(getActivity(),
									"client@mail.example",
									"SRX Mortgage Connect - Required Documents",
									htmlContent);
						}

					}
				});

		// Each item of the first consent is compared, as a string, with the category constants. A
		// match hides that category's consent notice. Items for unsecured loans, the sale
		// agreement and other documents match no notice and change nothing here.
		if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
			ClientPortfolioConsentPO consentPO = portfolioConsentsList.get(0);
			for (int item : consentPO.items) {

				if (String.valueOf(item).equalsIgnoreCase(
						Mortgage_Document.IC_Passport_Type)) {
					textViewNRICConsent.setVisibility(View.GONE);

				} else if (String.valueOf(item).equalsIgnoreCase(
						Mortgage_Document.CPF_Type)) {
					textViewCPF.setVisibility(View.GONE);
				} else if (String.valueOf(item).equalsIgnoreCase(
						Mortgage_Document.Three_Months_Payslip_Type)) {
					textViewPayslips.setVisibility(View.GONE);

				} else if (String.valueOf(item).equalsIgnoreCase(
						Mortgage_Document.IRAS_Type)) {
					textViewIRASConsent.setVisibility(View.GONE);

				} else if (String.valueOf(item).equalsIgnoreCase(
						Mortgage_Document.Current_HDB_Type)) {
					textViewHDBFinancial.setVisibility(View.GONE);

				} else if (String.valueOf(item).equalsIgnoreCase(
						Mortgage_Document.Secured_Loans_Type)) {
					textViewLoanStatements.setVisibility(View.GONE);

				}
			}
		}
		return viewContainer;
	}

	/**
	 * Builds the email body by plain concatenation: a greeting with appType, which carries its own
	 * surrounding spaces, then all eight numbered document headings with their guidance, then the
	 * closing. The content does not depend on what has been uploaded. No value is HTML-escaped, so
	 * names are inserted exactly as given.
	 */
	private String createHTMLTemplateFormatEmail(final String clientName,
			final String agentName, final String agentMobileNo,
			final String appType) {
		String htmlEmailContent = "Dear "
				+ clientName
				+ ",<br><br><b>Please prepare the following supporting documents in jpg or pdf format  for your "
				+ appType + " application to Maybank.</b>";
		String No1nricAndPassport = "<br>" + "<b>1. NRIC / Passport</b>";
		String No2paySlips = "<br>" + "<b>2. Payslip (Latest 3 months)</b>";
		String No3cpf = "<br>"
				+ "<b>3. CPF (12 months contribution & CPF OA Balance)</b> <br/>&nbsp;&nbsp;- Login CPF website > My Account Summary Page > Click here if you have more than 1 property";
		String No4IRAS = "<br>"
				+ "<b>4. IRAS (1 year NOA / 2 years for commission earners & Property Tax</b> <br/>&nbsp;&nbsp;- Login to MyTaxPortal > Correspndence & Notices > Individual Income Tax Letters/Notice > Latest NOA (2 years for self-employed and commission earners)";
		String No5HDBFinancilaInfo = "<br/>"
				+ "<b>5. HDB Financial Info (Only for locals)</b><br/>&nbsp;&nbsp;- Login to MyHDBPage > My Flat > Purchased Flat > Financial Info";
		String No6UnsecuredLoans = "<br/>"
				+ "<b>6. Unsecured Loans (Credit card & other loans)</b><br/>&nbsp;&nbsp;- Latest credit card statements";
		String No7SecuredLoans = "<br/>"
				+ "<b>7. Secured Loans (Housing loans, secured overdraft)</b><br/>&nbsp;&nbsp;- Latest existing housing loan statement";
		String No8OtherDocuments = "<br/>"
				+ "<b>8. Other Documents (CDP, Rental etc)</b>";

		String closing = "<br><br>"
				+ "To submit these documents, simply reply to this email with the attachements.<br>"
				+ "Best Regards,<br>" + agentName + "<br>" + agentMobileNo;
		String htmlTemplate = htmlEmailContent + No1nricAndPassport
				+ No2paySlips + No3cpf + No4IRAS + No5HDBFinancilaInfo
				+ No6UnsecuredLoans + No7SecuredLoans + No8OtherDocuments
				+ closing;

		return htmlTemplate;
	}

	/**
	 * Reads the stored document rows for the application's portfolio item and shows each one in
	 * the grid of its category. It assumes bindPhotoData has already created all ten adapters.
	 */
	public void loadPhotoData() {
		// Reads the activity's ApplicationPO, not the field, which onCreateView may have replaced
		// with a fresh one; the field is used only when the activity has none.
		ApplicationPO applicantPO = ((IPAApplicationFormActivity) getActivity())
				.getApplicationPO();
		if (applicantPO == null) {
			applicantPO = this.applicantPO;
		}
		MortgageAppDataSource dataSource = new MortgageAppDataSource(
				getActivity());
		dataSource.open();
		// The portfolio item id is passed as a string. For an unlinked application this is the
		// default id, and it returns whatever rows match that value.
		documentsList = dataSource
				.selectMortgageDocumentsByPortfolioItemId(String
						.valueOf(applicantPO.clientPortfolioItemId));
		dataSource.close();
		// A null result becomes an empty list, so the loop below is skipped and the grids keep
		// only their placeholders.
		if (documentsList == null) {
			documentsList = new ArrayList<MortgageApplicationDocumentPO>();
		}
		if (documentsList != null && documentsList.size() > 0) {
			// Each row is matched case-insensitively on documentType and inserted at size-1, which
			// keeps the placeholder last. For example, [placeholder] has size 1, so the row goes
			// to index 0, giving [row, placeholder]; a second row lands at index 1. Rows whose
			// type matches no category are skipped.
			for (MortgageApplicationDocumentPO photo : documentsList) {
				if (Mortgage_Document.IC_TYPE_FRONT
						.equalsIgnoreCase(photo.documentType)) {
					// Stored rows come back as library items pointing at the saved file path, with
					// the row object attached, angle 0 and a true flag where fresh picks pass
					// false.
					ImageItem item = new ImageItem(
							ImageItemType.FROM_LIBRARY, photo.url,
							photo, 0, "", true);
					ic_passport_adapter.imageItems.add(
							ic_passport_adapter.imageItems.size() - 1, item);
				} else if (Mortgage_Document.IC_TYPE_BACK
						.equalsIgnoreCase(photo.documentType)) {
					ImageItem item = new ImageItem(
							ImageItemType.FROM_LIBRARY, photo.url,
							photo, 0, "", true);
					ic_passport_back_adapter.imageItems.add(
							ic_passport_back_adapter.imageItems.size() - 1,
							item);
				} else if (Mortgage_Document.Three_Months_Payslip_Type
						.equalsIgnoreCase(photo.documentType)) {
					ImageItem item = new ImageItem(
							ImageItemType.FROM_LIBRARY, photo.url,
							photo, 0, "", true);
					three_months_paySlip_adapter.imageItems.add(
							three_months_paySlip_adapter.imageItems.size() - 1,
							item);
				} else if (Mortgage_Document.CPF_Type
						.equalsIgnoreCase(photo.documentType)) {
					ImageItem item = new ImageItem(
							ImageItemType.FROM_LIBRARY, photo.url,
							photo, 0, "", true);
					cpf_adapter.imageItems.add(cpf_adapter.imageItems.size() - 1,
							item);
				} else if (Mortgage_Document.IRAS_Type
						.equalsIgnoreCase(photo.documentType)) {
					ImageItem item = new ImageItem(
							ImageItemType.FROM_LIBRARY, photo.url,
							photo, 0, "", true);
					iras_adapter.imageItems.add(iras_adapter.imageItems.size() - 1,
							item);
				} else if (Mortgage_Document.Current_HDB_Type
						.equalsIgnoreCase(photo.documentType)) {
					ImageItem item = new ImageItem(
							ImageItemType.FROM_LIBRARY, photo.url,
							photo, 0, "", true);
					hdb_finantial_adapter.imageItems.add(
							hdb_finantial_adapter.imageItems.size() - 1, item);
				} else if (Mortgage_Document.Unsecured_Loans_Type
						.equalsIgnoreCase(photo.documentType)) {
					ImageItem item = new ImageItem(
							ImageItemType.FROM_LIBRARY, photo.url,
							photo, 0, "", true);
					unSecured_loan_adapter.imageItems.add(
							unSecured_loan_adapter.imageItems.size() - 1, item);
				} else if (Mortgage_Document.Secured_Loans_Type
						.equalsIgnoreCase(photo.documentType)) {
					ImageItem item = new ImageItem(
							ImageItemType.FROM_LIBRARY, photo.url,
							photo, 0, "", true);
					secured_loan_adapter.imageItems.add(
							secured_loan_adapter.imageItems.size() - 1, item);
				} else if (Mortgage_Document.SaleAndPurchaseAgreement
						.equalsIgnoreCase(photo.documentType)) {
					ImageItem item = new ImageItem(
							ImageItemType.FROM_LIBRARY, photo.url,
							photo, 0, "", true);
					saleAndPurchaseAgreement.imageItems.add(
							saleAndPurchaseAgreement.imageItems.size() - 1, item);

				} else if (Mortgage_Document.Other_Docs_Type
						.equalsIgnoreCase(photo.documentType)) {
					ImageItem item = new ImageItem(
							ImageItemType.FROM_LIBRARY, photo.url,
							photo, 0, "", true);
					other_documents_adapter.imageItems.add(
							other_documents_adapter.imageItems.size() - 1, item);
				}

				// All ten adapters are refreshed after every row, not only the one that changed.
				// So the grids redraw once per stored document.
				ic_passport_adapter.notifyDataSetChanged();
				ic_passport_back_adapter.notifyDataSetChanged();
				three_months_paySlip_adapter.notifyDataSetChanged();
				cpf_adapter.notifyDataSetChanged();
				iras_adapter.notifyDataSetChanged();
				hdb_finantial_adapter.notifyDataSetChanged();
				unSecured_loan_adapter.notifyDataSetChanged();
				secured_loan_adapter.notifyDataSetChanged();
				saleAndPurchaseAgreement.notifyDataSetChanged();
				other_documents_adapter.notifyDataSetChanged();

			}
		}
	}

	/**
	 * Gives every category a list holding one FROM_RESOURCE placeholder, whose resource is the
	 * upload icon's drawable id written as a string; getView parses it back with Integer.parseInt.
	 * Code that adds items relies on this tile staying last, since it always inserts at size-1.
	 */
	public void bindPhotoData() {
		List<ImageItem> ic_passport_imageItems = new ArrayList<ImageItem>();
		ic_passport_imageItems.add(new ImageItem(
				ImageItemType.FROM_RESOURCE,
				String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "",
				false));

		ic_passport_adapter = new PhotoAdapter(ic_passport_imageItems,
				getActivity(), Mortgage_Document.IC_TYPE_FRONT);
		// setExpanded(true) on ExpandableHeightGridView lets each grid grow to show all its cells
		// inside the scrolling layout rather than scrolling on its own.
		gridViewICPassportFront.setExpanded(true);
		gridViewICPassportFront.setAdapter(ic_passport_adapter);
		ic_passport_adapter.notifyDataSetChanged();

		List<ImageItem> ic_passport_back_imageItems = new ArrayList<ImageItem>();
		ic_passport_back_imageItems.add(new ImageItem(
				ImageItemType.FROM_RESOURCE,
				String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "",
				false));

		ic_passport_back_adapter = new PhotoAdapter(ic_passport_back_imageItems,
				getActivity(), Mortgage_Document.IC_TYPE_BACK);
		gridViewICPassportBack.setExpanded(true);
		gridViewICPassportBack.setAdapter(ic_passport_back_adapter);
		ic_passport_back_adapter.notifyDataSetChanged();

		List<ImageItem> three_months_paySlip_imageItems = new ArrayList<ImageItem>();
		three_months_paySlip_imageItems.add(new ImageItem(
				ImageItemType.FROM_RESOURCE,
				String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "",
				false));

		three_months_paySlip_adapter = new PhotoAdapter(
				three_months_paySlip_imageItems, getActivity(),
				Mortgage_Document.Three_Months_Payslip_Type);
		gridView3_Months_Payslip.setExpanded(true);
		gridView3_Months_Payslip.setAdapter(three_months_paySlip_adapter);
		three_months_paySlip_adapter.notifyDataSetChanged();

		List<ImageItem> cpf_ImagesItems = new ArrayList<ImageItem>();
		cpf_ImagesItems.add(new ImageItem(ImageItemType.FROM_RESOURCE,
				String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "",
				false));

		cpf_adapter = new PhotoAdapter(cpf_ImagesItems, getActivity(),
				Mortgage_Document.CPF_Type);
		gridViewCPF.setExpanded(true);
		gridViewCPF.setAdapter(cpf_adapter);
		cpf_adapter.notifyDataSetChanged();

		List<ImageItem> irasImagesItems = new ArrayList<ImageItem>();
		irasImagesItems.add(new ImageItem(ImageItemType.FROM_RESOURCE,
				String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "",
				false));
		iras_adapter = new PhotoAdapter(irasImagesItems, getActivity(),
				Mortgage_Document.IRAS_Type);
		gridViewIRAS.setExpanded(true);
		gridViewIRAS.setAdapter(iras_adapter);
		iras_adapter.notifyDataSetChanged();

		List<ImageItem> hdbFinancialImagesItems = new ArrayList<ImageItem>();
		hdbFinancialImagesItems.add(new ImageItem(
				ImageItemType.FROM_RESOURCE,
				String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "",
				false));
		hdb_finantial_adapter = new PhotoAdapter(hdbFinancialImagesItems,
				getActivity(), Mortgage_Document.Current_HDB_Type);
		gridViewHDBFinantialInfo.setExpanded(true);
		gridViewHDBFinantialInfo.setAdapter(hdb_finantial_adapter);
		hdb_finantial_adapter.notifyDataSetChanged();

		List<ImageItem> unSecuredLoanImagesItems = new ArrayList<ImageItem>();
		unSecuredLoanImagesItems.add(new ImageItem(
				ImageItemType.FROM_RESOURCE,
				String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "",
				false));
		unSecured_loan_adapter = new PhotoAdapter(unSecuredLoanImagesItems,
				getActivity(), Mortgage_Document.Unsecured_Loans_Type);
		gridViewUnsecuredLoans.setExpanded(true);
		gridViewUnsecuredLoans.setAdapter(unSecured_loan_adapter);
		unSecured_loan_adapter.notifyDataSetChanged();

		List<ImageItem> securedImageItems = new ArrayList<ImageItem>();
		securedImageItems.add(new ImageItem(
				ImageItemType.FROM_RESOURCE,
				String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "",
				false));
		secured_loan_adapter = new PhotoAdapter(securedImageItems,
				getActivity(), Mortgage_Document.Secured_Loans_Type);
		gridViewSecuredLoans.setExpanded(true);
		gridViewSecuredLoans.setAdapter(secured_loan_adapter);
		secured_loan_adapter.notifyDataSetChanged();

		List<ImageItem> optional_to_purchase_Items = new ArrayList<ImageItem>();
		optional_to_purchase_Items.add(new ImageItem(
				ImageItemType.FROM_RESOURCE,
				String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "",
				false));
		saleAndPurchaseAgreement = new PhotoAdapter(optional_to_purchase_Items,
				getActivity(), Mortgage_Document.SaleAndPurchaseAgreement);
		gridViewSaleandPurchaseAgreement.setExpanded(true);
		gridViewSaleandPurchaseAgreement.setAdapter(saleAndPurchaseAgreement);
		saleAndPurchaseAgreement.notifyDataSetChanged();

		List<ImageItem> signed_App_Form_Items = new ArrayList<ImageItem>();
		signed_App_Form_Items.add(new ImageItem(
				ImageItemType.FROM_RESOURCE,
				String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "",
				false));

		List<ImageItem> otherDocumentsImagesItems = new ArrayList<ImageItem>();
		otherDocumentsImagesItems.add(new ImageItem(
				ImageItemType.FROM_RESOURCE,
				String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "",
				false));
		other_documents_adapter = new PhotoAdapter(otherDocumentsImagesItems,
				getActivity(), Mortgage_Document.Other_Docs_Type);
		gridViewOtherDocuments.setExpanded(true);
		gridViewOtherDocuments.setAdapter(other_documents_adapter);
		other_documents_adapter.notifyDataSetChanged();

	}

	/**
	 * Grid adapter showing the document images of one document type.
	 */
	private class PhotoAdapter extends SimpleBaseAdapter {

		/**
		 * Public so the fragment can insert items directly. The last element is always the
		 * placeholder tile that opens the picker.
		 */
		public List<ImageItem> imageItems;
		/**
		 * Taken at construction, so the adapter must be created while the fragment is attached to
		 * an activity.
		 */
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		/**
		 * Width in dp of one of four grid columns after three 4 dp gaps. For example, 1080 px at
		 * density 3 is 360 dp, and (360 - 12) / 4 gives 87 dp.
		 */
		float cellWidthDp = 0;
		Context photo_context;
		String currentPhotoType;

		/**
		 * Copies the given list into a fresh ArrayList, so later inserts must go through
		 * imageItems rather than the caller's list.
		 */
		public PhotoAdapter(List<ImageItem> images, Context context,
				String photoType) {
			this.photo_context = context;
			this.imageItems = new ArrayList<ImageItem>();
			this.imageItems.addAll(images);
			this.currentPhotoType = photoType;
			display.getMetrics(outMetrics);
			float density = getResources().getDisplayMetrics().density;
			cellWidthDp = ((outMetrics.widthPixels / density) - (3 * 4)) / 4;
		}

		@Override
		public int getCount() {
			// A null list counts as zero cells.
			return imageItems == null ? 0 : imageItems.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// New cells are sized once, as squares of cellWidthDp minus 8 dp, converted to pixels
			// with the system display metrics. For example, 87 - 8 = 79 dp becomes 237 px at
			// density 3. Recycled views keep that size.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.mortgage_document_row, null);
				Resources r = Resources.getSystem();
				float px = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, (cellWidthDp - 8),
						r.getDisplayMetrics());
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						(int) px, (int) px));
			}

			final ImageItem imageItem = imageItems.get(position);
			final ImageView holder = (ImageView) convertView
					.findViewById(R.id.imageViewValuationPhoto);
			ImageView btnDelete = (ImageView) convertView
					.findViewById(R.id.imageViewDelete);
			// The binding is recorded before any async load starts, so a late result can tell
			// whether this view has since been rebound to another item.
			imageMaps.put(holder, imageItem);
			// Local camera and library files are shown from the memory cache when present.
			// Otherwise a background task decodes a 145 by 100 dp thumbnail, rotates it by the
			// item's angle and caches it. The afterTask check compares items by identity, so a
			// recycled view is never given another item's bitmap.
			if (imageItem.imageItemType == ImageItemType.FROM_CAMERA
					|| imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
				Bitmap bitmap = memoryCache.get(imageItem.resource);
				if (bitmap == null) {
					new SimpleTask(getActivity()) {
						private Bitmap bitmap;

						@Override
						protected void inTask() throws Exception {
							bitmap = ImageUtil
									.getThumbnailFromFile((int) PackageUtil
											.dpToPixels(getActivity(), 145),
											(int) PackageUtil.dpToPixels(
													getActivity(), 100),
											imageItem.resource);
							bitmap = ImageUtil.RotateBitmap(bitmap,
									imageItem.angle);
							memoryCache.put(imageItem.resource, bitmap);
						}

						@Override
						protected void afterTask() throws Exception {
							if (holder != null
									&& imageMaps.containsKey(holder)
									&& imageItem == imageMaps.get(holder)) {
								// if null let default image show
								holder.setImageBitmap(bitmap);
							}
						}
					}.setShowProgressBar(false).execute();
				} else {
					holder.setImageBitmap(bitmap);
				}

				btnDelete.setVisibility(View.VISIBLE);
			} else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
				btnDelete.setVisibility(View.VISIBLE);

				imageLoader.DisplayImage(
						imageItem.thumbnail.replaceAll(" ", "%20"), holder);

			} else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
				imageLoader.cancelLoadImage(holder);
				btnDelete.setVisibility(View.INVISIBLE);
				holder.setImageResource(Integer.parseInt(imageItem.resource));

			} else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
				btnDelete.setVisibility(View.VISIBLE);
				imageLoader.cancelLoadImage(holder);

				imageLoader.DisplayImage(
						imageItem.resource.replaceAll(" ", "%20"), holder);
			}
			if (imageItem.applicationDocumentPO != null
					&& imageItem.applicationDocumentPO.selectedInd != null) {

			}
			// Only the placeholder tile reacts to a tap. It requires mounted external storage,
			// remembers this adapter's category for onActivityResult, and then opens the picker
			// with the fragment as both its listener and its host.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
						if (!Environment.MEDIA_MOUNTED
								.equalsIgnoreCase(Environment
										.getExternalStorageState())) {
							UIUtil.getAlertDialog(
									getActivity(),
									getString(R.string.error),
									getString(R.string.externalStorageNotMounted))
									.show();
						} else {
							currentSelectedPhotoType = currentPhotoType;
							PhotoPickerDialog pickerDialog = new PhotoPickerDialog(
									SupportingDocumentFragment.this,
									SupportingDocumentFragment.this,
									getActivity());
							pickerDialog.show();
						}
					}
				}
			});

			// Deletes only items that have a stored document row: the row is removed by id, then
			// its local file if a url is set, then the cell. position is the index this view was
			// bound with, and items without a row are left untouched.
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (imageItem.applicationDocumentPO != null) {
						MortgageAppDataSource mortgageAppSource = new MortgageAppDataSource(
								getActivity());
						mortgageAppSource.open();
						mortgageAppSource.deleteDocument(String
								.valueOf(imageItem.applicationDocumentPO.id));
						mortgageAppSource.close();
						if (!StringUtil
								.isNullOrEmpty(imageItem.applicationDocumentPO.url)) {
							deleteFile(new File(
									imageItem.applicationDocumentPO.url));
						}
						imageItems.remove(position);
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Handles the three picker results. Each adds the picked images just before the placeholder of
	 * the category in currentSelectedPhotoType, tags them with that category, and copies the whole
	 * category list into imageItemsToUpload for uploadMcDocument. Any result other than RESULT_OK
	 * adds nothing and starts no upload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		System.out.println("Activity Result Fragment" + requestCode);
		// Reset on every result, so only the category just picked into is scanned for pending
		// items.
		imageItemsToUpload = new ArrayList<ImageItem>();
		switch (requestCode) {
		case PhotoPickerDialog.REQUEST_FROM_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				// The rotation angle comes from ImageUtil for the captured file; null becomes 0,
				// so the image is shown and saved unrotated.
				Integer angle = ImageUtil.getAngleForImage(currentImagePath);
				if (angle == null) {
					angle = 0;
				}
				ImageItem item = new ImageItem(
						ImageItemType.FROM_CAMERA, currentImagePath,
						null, null, angle, "", false);
				// If the remembered category matches none of the branches, the item is dropped,
				// the upload list stays empty, and uploadMcDocument calls back at once.
				if (Mortgage_Document.IC_TYPE_FRONT
						.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.IC_TYPE_FRONT;
					int size = ic_passport_adapter.imageItems.size();
					ic_passport_adapter.imageItems.add(size - 1, item);
					// Evicts any thumbnail cached under this path, so a new file written to a
					// reused path is decoded again rather than shown stale.
					memoryCache.remove(currentImagePath);

					ic_passport_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(ic_passport_adapter.imageItems);

				} else if (Mortgage_Document.IC_TYPE_BACK
						.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.IC_TYPE_BACK;
					int size = ic_passport_back_adapter.imageItems.size();
					ic_passport_back_adapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);

					ic_passport_back_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(ic_passport_back_adapter.imageItems);

				} else if (Mortgage_Document.Three_Months_Payslip_Type
						.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.Three_Months_Payslip_Type;
					int size = three_months_paySlip_adapter.imageItems.size();
					three_months_paySlip_adapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);

					three_months_paySlip_adapter.notifyDataSetChanged();
					imageItemsToUpload
							.addAll(three_months_paySlip_adapter.imageItems);

				} else if (Mortgage_Document.CPF_Type
						.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.CPF_Type;
					int size = cpf_adapter.imageItems.size();
					cpf_adapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);

					cpf_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(cpf_adapter.imageItems);

				} else if (Mortgage_Document.IRAS_Type
						.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.IRAS_Type;
					int size = iras_adapter.imageItems.size();
					iras_adapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);
					iras_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(iras_adapter.imageItems);

				} else if (Mortgage_Document.Current_HDB_Type
						.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.Current_HDB_Type;
					int size = hdb_finantial_adapter.imageItems.size();
					hdb_finantial_adapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);

					hdb_finantial_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(hdb_finantial_adapter.imageItems);

				} else if (Mortgage_Document.Unsecured_Loans_Type
						.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.Unsecured_Loans_Type;
					int size = unSecured_loan_adapter.imageItems.size();
					unSecured_loan_adapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);

					unSecured_loan_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(unSecured_loan_adapter.imageItems);

				} else if (Mortgage_Document.Secured_Loans_Type
						.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.Secured_Loans_Type;
					int size = secured_loan_adapter.imageItems.size();
					secured_loan_adapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);

					secured_loan_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(secured_loan_adapter.imageItems);

				} else if (Mortgage_Document.SaleAndPurchaseAgreement
						.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.SaleAndPurchaseAgreement;

					int size = saleAndPurchaseAgreement.imageItems.size();
					saleAndPurchaseAgreement.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);
					saleAndPurchaseAgreement.notifyDataSetChanged();
					imageItemsToUpload
							.addAll(saleAndPurchaseAgreement.imageItems);

				} else if (Mortgage_Document.Other_Docs_Type
						.equalsIgnoreCase(currentSelectedPhotoType)) {
					item.mortgage_document_type = Mortgage_Document.Other_Docs_Type;
					int size = other_documents_adapter.imageItems.size();
					other_documents_adapter.imageItems.add(size - 1, item);
					memoryCache.remove(currentImagePath);

					other_documents_adapter.notifyDataSetChanged();
					imageItemsToUpload
							.addAll(other_documents_adapter.imageItems);

				}
				uploadMcDocument(new UploadPhotosInterface() {

					@Override
					public void onUploadSuccessfully() {

					}
				});
			}
			break;
		case PhotoPickerDialog.REQUEST_FROM_PHOTO_LIBRARY:

			if (resultCode == Activity.RESULT_OK) {
				// The chosen file paths are read from the "tempData" shared preference as a JSON
				// array of strings and decoded with Gson into a List<String>.
				String paths = PackageUtil.getValueByKeyFromSharedPreference(
						getActivity(), null, "tempData", null);
				Gson gson = new Gson();
				Type type = new TypeToken<List<String>>() {

				}.getType();
				List<String> filePaths = gson.fromJson(paths, type);

				if (currentSelectedPhotoType
						.equalsIgnoreCase(Mortgage_Document.IC_TYPE_FRONT)) {

					// Each path becomes its own library item, inserted before the placeholder in
					// pick order. For example, picking a and b into [placeholder] gives [a, b,
					// placeholder].
					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path,
								null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.IC_TYPE_FRONT;
						int size = ic_passport_adapter.imageItems.size();
						ic_passport_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}

					ic_passport_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(ic_passport_adapter.imageItems);

				} else if (currentSelectedPhotoType
						.equalsIgnoreCase(Mortgage_Document.IC_TYPE_BACK)) {

					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path,
								null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.IC_TYPE_BACK;
						int size = ic_passport_back_adapter.imageItems.size();
						ic_passport_back_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}

					ic_passport_back_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(ic_passport_back_adapter.imageItems);

				} else if (currentSelectedPhotoType
						.equalsIgnoreCase(Mortgage_Document.Three_Months_Payslip_Type)) {
					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path,
								null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.Three_Months_Payslip_Type;
						int size = three_months_paySlip_adapter.imageItems
								.size();
						three_months_paySlip_adapter.imageItems.add(size - 1,
								item);
						memoryCache.remove(currentImagePath);
					}

					three_months_paySlip_adapter.notifyDataSetChanged();
					imageItemsToUpload
							.addAll(three_months_paySlip_adapter.imageItems);

				} else if (currentSelectedPhotoType
						.equalsIgnoreCase(Mortgage_Document.CPF_Type)) {
					for (String path : filePaths) {

						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path,
								null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.CPF_Type;
						int size = cpf_adapter.imageItems.size();
						cpf_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}

					cpf_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(cpf_adapter.imageItems);

				} else if (currentSelectedPhotoType
						.equalsIgnoreCase(Mortgage_Document.IRAS_Type)) {
					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path,
								null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.IRAS_Type;
						int size = iras_adapter.imageItems.size();
						iras_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					iras_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(iras_adapter.imageItems);

				} else if (currentSelectedPhotoType
						.equalsIgnoreCase(Mortgage_Document.Current_HDB_Type)) {
					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path,
								null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.Current_HDB_Type;
						int size = hdb_finantial_adapter.imageItems.size();
						hdb_finantial_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}

					hdb_finantial_adapter.notifyDataSetChanged();
					imageItemsToUpload
							.addAll(hdb_finantial_adapter.imageItems);

				} else if (currentSelectedPhotoType
						.equalsIgnoreCase(Mortgage_Document.Unsecured_Loans_Type)) {
					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path,
								null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.Unsecured_Loans_Type;
						int size = unSecured_loan_adapter.imageItems.size();
						unSecured_loan_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}

					unSecured_loan_adapter.notifyDataSetChanged();
					imageItemsToUpload
							.addAll(unSecured_loan_adapter.imageItems);

				} else if (currentSelectedPhotoType
						.equalsIgnoreCase(Mortgage_Document.Secured_Loans_Type)) {
					for (String path : filePaths) {

						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path,
								null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.Secured_Loans_Type;
						int size = secured_loan_adapter.imageItems.size();
						secured_loan_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}

					secured_loan_adapter.notifyDataSetChanged();
					imageItemsToUpload.addAll(secured_loan_adapter.imageItems);
				} else if (currentSelectedPhotoType
						.equalsIgnoreCase(Mortgage_Document.SaleAndPurchaseAgreement)) {
					for (String path : filePaths) {

						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path,
								null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.SaleAndPurchaseAgreement;
						int size = saleAndPurchaseAgreement.imageItems.size();
						saleAndPurchaseAgreement.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}

					saleAndPurchaseAgreement.notifyDataSetChanged();
					imageItemsToUpload
							.addAll(saleAndPurchaseAgreement.imageItems);

				} else if (currentSelectedPhotoType
						.equalsIgnoreCase(Mortgage_Document.Other_Docs_Type)) {
					for (String path : filePaths) {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem item = new ImageItem(
								ImageItemType.FROM_LIBRARY, path,
								null, null, angle, "", false);
						item.mortgage_document_type = Mortgage_Document.Other_Docs_Type;
						int size = other_documents_adapter.imageItems.size();
						other_documents_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
					}
					other_documents_adapter.notifyDataSetChanged();
					imageItemsToUpload
							.addAll(other_documents_adapter.imageItems);

				}
				uploadMcDocument(new UploadPhotosInterface() {

					@Override
					public void onUploadSuccessfully() {

					}
				});
			}
			break;
		case PhotoPickerDialog.DBX_CHOOSER_REQUEST:

			if (resultCode == Activity.RESULT_OK) {
				// The Dropbox link becomes the item's resource and the "200x200" thumbnail URL its
				// thumbnail, with angle 0. Without a link nothing is added, though the upload
				// still runs over an empty list.
				DbxChooser.Result result = new DbxChooser.Result(data);
				if (result != null && result.getLink() != null) {
					Map<String, Uri> thumbs = result.getThumbnails();
					ImageItem item = new ImageItem(
							ImageItemType.FROM_DROPOX, result
									.getLink().toString(), null, null, 0, thumbs
									.get("200x200").toString(),
							false);
					// Unlike the other two branches, these adds do not call notifyDataSetChanged.
					// New cells appear when the grid next redraws, for example when the upload
					// chain refreshes a view.
					if (Mortgage_Document.IC_TYPE_FRONT
							.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.IC_TYPE_FRONT;
						int size = ic_passport_adapter.imageItems.size();
						ic_passport_adapter.imageItems.add(size - 1, item);
						imageItemsToUpload.addAll(ic_passport_adapter.imageItems);
					} else if (Mortgage_Document.IC_TYPE_BACK
							.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.IC_TYPE_BACK;
						int size = ic_passport_back_adapter.imageItems.size();
						ic_passport_back_adapter.imageItems.add(size - 1, item);
						imageItemsToUpload.addAll(ic_passport_back_adapter.imageItems);
					} else if (Mortgage_Document.Three_Months_Payslip_Type
							.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.Three_Months_Payslip_Type;
						int size = three_months_paySlip_adapter.imageItems
								.size();
						three_months_paySlip_adapter.imageItems
								.add(size - 1, item);
						imageItemsToUpload
								.addAll(three_months_paySlip_adapter.imageItems);
					} else if (Mortgage_Document.CPF_Type
							.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.CPF_Type;

						int size = cpf_adapter.imageItems.size();
						cpf_adapter.imageItems.add(size - 1, item);

						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(cpf_adapter.imageItems);

					} else if (Mortgage_Document.IRAS_Type
							.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.IRAS_Type;
						int size = iras_adapter.imageItems.size();
						iras_adapter.imageItems.add(size - 1, item);
						memoryCache.remove(currentImagePath);
						imageItemsToUpload.addAll(iras_adapter.imageItems);

					} else if (Mortgage_Document.Current_HDB_Type
							.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.Current_HDB_Type;

						int size = hdb_finantial_adapter.imageItems.size();
						hdb_finantial_adapter.imageItems.add(size - 1, item);

						memoryCache.remove(currentImagePath);
						imageItemsToUpload
								.addAll(hdb_finantial_adapter.imageItems);

					} else if (Mortgage_Document.Unsecured_Loans_Type
							.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.Unsecured_Loans_Type;
						int size = unSecured_loan_adapter.imageItems.size();
						unSecured_loan_adapter.imageItems.add(size - 1, item);

						memoryCache.remove(currentImagePath);
						imageItemsToUpload
								.addAll(unSecured_loan_adapter.imageItems);

					} else if (Mortgage_Document.Secured_Loans_Type
							.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.Secured_Loans_Type;
						int size = secured_loan_adapter.imageItems.size();
						secured_loan_adapter.imageItems.add(size - 1, item);

						memoryCache.remove(currentImagePath);
						imageItemsToUpload
								.addAll(secured_loan_adapter.imageItems);
					}

					else if (Mortgage_Document.SaleAndPurchaseAgreement
							.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.SaleAndPurchaseAgreement;

						int size = saleAndPurchaseAgreement.imageItems.size();
						saleAndPurchaseAgreement.imageItems.add(size - 1, item);

						memoryCache.remove(currentImagePath);
						imageItemsToUpload
								.addAll(saleAndPurchaseAgreement.imageItems);
					}

					else if (Mortgage_Document.Other_Docs_Type
							.equalsIgnoreCase(currentSelectedPhotoType)) {
						item.mortgage_document_type = Mortgage_Document.Other_Docs_Type;
						int size = other_documents_adapter.imageItems.size();
						other_documents_adapter.imageItems.add(size - 1, item);

						memoryCache.remove(currentImagePath);
						imageItemsToUpload
								.addAll(other_documents_adapter.imageItems);
					}

				}
				uploadMcDocument(new UploadPhotosInterface() {

					@Override
					public void onUploadSuccessfully() {

					}
				});
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClickCamera(String filePath) {
		currentImagePath = filePath;

	}

	/**
	 * Saves the application to the server. exist true finishes the activity with the result; false
	 * asks the activity for the next step.
	 */
	private void addUpdateMortgageApplication(final boolean exist) {
		MortgageAppDataSource dataSource = new MortgageAppDataSource(
				getActivity());
		dataSource.open();
		// Document types are taken from the local rows for the portfolio item, so only images
		// already stored locally are reported to the server.
		List<MortgageApplicationDocumentPO> appList = dataSource
				.selectMortgageDocumentsByPortfolioItemId(String
						.valueOf(applicantPO.clientPortfolioItemId));
		dataSource.close();
		List<Integer> documentsKeys = new ArrayList<Integer>();
		for (MortgageApplicationDocumentPO po : appList) {
			if (!StringUtil.isNullOrEmpty(po.documentType)) {
				// Every non-digit is stripped before parsing, so a type such as "doc_12" gives 12.
				// A non-empty type with no digits would leave "" and make parseInt throw.
				documentsKeys.add(Integer.parseInt(po.documentType.replaceAll(
						"\\D+", "")));
			}
		}

		// Routing through a HashSet removes repeats, so three payslip rows still report that type
		// once. The order of the resulting list is not kept.
		HashSet<Integer> hashSet = new HashSet<Integer>();
		hashSet.addAll(documentsKeys);
		documentsKeys.clear();
		documentsKeys.addAll(hashSet);

		applicantPO.documents = new int[documentsKeys.size()];
		for (int i = 0; i < documentsKeys.size(); i++) {
			applicantPO.documents[i] = documentsKeys.get(i);
		}

		// The application goes out as Gson JSON under "application", with isSubmission always
		// false from this screen.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "addUpdateMortgageApplication");
		parameters.put("application", new Gson().toJson(applicantPO));
		parameters.put("isSubmission", String.valueOf(false));
		new SimpleRequestResponseTask(
				getActivity(),
				PackageUtil.getBaseUrl(getActivity())
						+ "/mobile/cobroke/mortgage.cobroke", parameters,
				"result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						// The reply's "result" is decoded as an ApplicationPO and stored both in
						// the activity and in this fragment, so the next save updates the same
						// record. A reply without "result" changes nothing.
						if (json.has("result")) {
							Type returnType = new TypeToken<ApplicationPO>() {
							}.getType();
							ApplicationPO appPO = new Gson().fromJson(
									json.getString("result"), returnType);

							Intent intent = new Intent();
							intent.putExtra("APPLICATION_PO", appPO);
							((IPAApplicationFormActivity) getActivity())
									.setApplicationPO(appPO);
							applicantPO = appPO;
							if (exist) {
								getActivity().setResult(
										Activity.RESULT_OK, intent);
								getActivity().finish();
							} else {
								// After Next, application type 1 moves to the review-and-sign step
								// and any other type moves to the MAS declaration form, both
								// through activity methods.
								if (((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE() == 1) {
									((IPAApplicationFormActivity) getActivity())
											.getReviewAndSignFragment();
								} else {
									((IPAApplicationFormActivity) getActivity())
											.getMASDeclarationForm();
								}
							}
						}

					}
				}).execute();

	}

	/**
	 * Callback run once uploadMcDocument finds nothing left to store. Every caller here passes an
	 * empty implementation.
	 */
	private interface UploadPhotosInterface {
		void onUploadSuccessfully();
	}

	/**
	 * Returns the first item that is neither the placeholder nor a server image and is not yet
	 * flagged as uploaded. A null list, or one with nothing pending, gives null.
	 */
	private ImageItem findImageToUpload() {
		if (imageItemsToUpload != null) {
			for (ImageItem imageItem : imageItemsToUpload) {
				if (imageItem.imageItemType != ImageItemType.FROM_RESOURCE
						&& imageItem.imageItemType != ImageItemType.FROM_SERVER
						&& !imageItem.isUploaded) {
					return imageItem;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Stores the pending images one after another in local storage and the
	 * document table, then calls back once none are left.
	 * 
	 * @param callback
	 */
	private void uploadMcDocument(final UploadPhotosInterface callback) {
		// Each call stores one pending item and, once that item is flagged as uploaded, calls
		// itself again, so the chain works through the list one item at a time until
		// findImageToUpload returns null. A failure leaves the flag unset, which ends the chain
		// without calling back.
		final ImageItem itemToUpload = findImageToUpload();
		if (itemToUpload != null) {

			if (itemToUpload.imageItemType == ImageItemType.FROM_DROPOX) {
				try {
					// A malformed Dropbox URL is only printed, so the chain stops at this item.
					URL url = new URL(itemToUpload.resource);
					new DownloadImageTask(
							new LoanSupportDocActivity.OnTaskCompleted() {

								@Override
								public void onTaskCompleted(Bitmap result) {
									// A null download shows an alert and ends the chain. Otherwise
									// the bitmap is saved privately, recorded as a new row, read
									// back by its id and attached to the item.
									Bitmap bitmap = result;
									if (bitmap == null) {
										Log.e("IMAGE_ERROR",
												"Imagelodater get bitmap not working");
										UIUtil.getAlertDialog(
												getActivity(),
												null,
												"Image loader get bitmap not working ")
												.show();
									} else {
										Bitmap toSaveBitmap = bitmap;
										String savedImage = SaveImage(toSaveBitmap);
										if (!StringUtil
												.isNullOrEmpty(savedImage)) {
											MortgageAppDataSource dataSource = new MortgageAppDataSource(
													getActivity());

											MortgageApplicationDocumentPO docPo = new MortgageApplicationDocumentPO();
											docPo.documentType = itemToUpload.mortgage_document_type;
											docPo.url = savedImage;
											docPo.selectedInd = true;
											docPo.agentID = UserDao
													.getUserId(getActivity());
											// Rows are linked by portfolio item id, portfolio id
											// and application id. An application not yet saved on
											// the server records application id "0".
											docPo.portfolioItemId = applicantPO.clientPortfolioItemId;
											docPo.applicationId = String
													.valueOf(applicantPO.id);
											docPo.portfolioId = portfolioItemPO.clientPortfolioId;

											dataSource.open();
											// create Document respsonse in
											// Mortgage_document Table
											String documentID = dataSource
													.createMortgageAppDocs(
															docPo,
															String.valueOf(applicantPO.clientPortfolioItemId));
											MortgageApplicationDocumentPO po = dataSource
													.selectMortgageDocumentsByMortgageId(documentID);
											dataSource.close();
											itemToUpload.applicationDocumentPO = po;
											itemToUpload.isUploaded = true;
											uploadMcDocument(callback);
										}

									}
								}
							}).execute(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else {
				// Camera and library items are first rendered to a temporary JPEG in the cache
				// directory. If that fails, the chain returns without calling back.
				final File imageFile = generateAndHandleImage(itemToUpload);
				if (imageFile == null) {
					return;
				}
				new SimpleTask(getActivity()) {

					@Override
					protected void inTask() throws Exception {
						// The background step writes a smaller copy into private storage and
						// records its row. The temporary file is deleted only after the row
						// exists.
						String savedImage = copyFileFromString(imageFile
								.getAbsolutePath());
						if (!StringUtil.isNullOrEmpty(savedImage)) {
							MortgageAppDataSource dataSource = new MortgageAppDataSource(
									getActivity());
							MortgageApplicationDocumentPO docPo = new MortgageApplicationDocumentPO();
							docPo.documentType = itemToUpload.mortgage_document_type;
							docPo.url = savedImage;
							docPo.selectedInd = true;
							docPo.portfolioItemId = applicantPO.clientPortfolioItemId;
							docPo.portfolioId = portfolioItemPO.clientPortfolioId;
							docPo.applicationId = String
									.valueOf(applicantPO.id);

							dataSource.open();
							// create Document respsonse in Mortgage_document
							// Table
							String documentID = dataSource
									.createMortgageAppDocs(
											docPo,
											String.valueOf(applicantPO.clientPortfolioItemId));
							MortgageApplicationDocumentPO po = dataSource
									.selectMortgageDocumentsByMortgageId(documentID);
							dataSource.close();
							itemToUpload.applicationDocumentPO = po;
							itemToUpload.isUploaded = true;
							deleteFile(imageFile);
						}

					}

					@Override
					protected void afterTask() throws Exception {
						// Runs after the background step and continues the chain only if this item
						// was stored, so a failed copy stops further uploads.
						if (itemToUpload.isUploaded) {
							uploadMcDocument(callback);
						}
					}
				}.setShowProgressBar(true).execute();
			}

		} else {
			callback.onUploadSuccessfully();
		}

	}

	/**
	 * Decodes camera and library files bounded to 1280 by 1280 and rotates them by the item's
	 * angle. Dropbox items use the image loader unless an angle is set. The bitmap is then written
	 * as a 90 percent JPEG under the cache directory's "agentconnect" folder, named from a
	 * second-resolution timestamp.
	 */
	private File generateAndHandleImage(final ImageItem item) {

		File imageFileToUpload = null;
		Bitmap bitmap = null;
		if (item.imageItemType == ImageItemType.FROM_CAMERA
				|| item.imageItemType == ImageItemType.FROM_LIBRARY) {
			bitmap = ImageUtil.decodeFile(new File(item.resource),
					getActivity(), 1280, 1280);
			bitmap = ImageUtil.RotateBitmap(bitmap, item.angle);
		} else if (item.imageItemType == ImageItemType.FROM_DROPOX) {
			if (item.angle > 0) {
				bitmap = ImageUtil.decodeFile(new File(item.resource),
						getActivity(), 1280, 1280);
				bitmap = ImageUtil.RotateBitmap(bitmap, item.angle);

			} else {
				bitmap = imageLoader.getBitmap(item.resource);
			}
			if (bitmap == null) {
				Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
			}
		}

		Bitmap toSaveBitmap = bitmap;
		// Writing happens only when external storage reports mounted, although the target folder
		// is in the app cache. Otherwise an alert is shown and null is returned.
		if (isExternalStorageWritable()) {

			System.out.println("Writable");

			File dir = new File(getActivity().getCacheDir(), "agentconnect");
			dir.mkdirs();
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
					Locale.US).format(new Date());
			String imageFileName = "imageUploadMortgage" + timeStamp + ".jpg";
			File file = new File(dir, imageFileName);

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				toSaveBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

				out.flush();
				out.close();
				imageFileToUpload = file;

			} catch (Exception e) {
				Log.e("IMAGE_ERROR", "Unable to write image file", e);
				UIUtil.getAlertDialog(getActivity(), null,
						"Unable File Creation ").show();
				Utils.closeQuietly(out);
				deleteFile(file);
			}

		} else {
			UIUtil.getAlertDialog(getActivity(), null,
					"Unable File Creation ").show();
		}
		return imageFileToUpload;
	}

	/**
	 * Removes the file only if it exists; the result of delete is ignored.
	 */
	public void deleteFile(File imageFile) {
		if (imageFile.exists()) {
			imageFile.delete();
		}
	}

	/**
	 * True only when the external storage state equals MEDIA_MOUNTED exactly. A read-only mount
	 * counts as not writable.
	 */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Writes the bitmap as a 90 percent JPEG into the app-private "mortgage_images" directory,
	 * under a file from Utils.unusedNumberedFile with prefix "Mortgage-". Returns the absolute
	 * path, or null after removing a partial file if writing fails.
	 */
	private String SaveImage(Bitmap finalBitmap) {

		File directory = new ContextWrapper(getActivity()).getDir(
				"mortgage_images", Context.MODE_PRIVATE);

		File myDir = Utils.unusedNumberedFile(directory, "Mortgage-", ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(myDir);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			Utils.closeQuietly(out);
			deleteFile(myDir);
			return null;
		}

		return myDir.getAbsolutePath();
	}

	/**
	 * Copies an image into the same private directory with a ".jpg" name. The path is returned
	 * only if the destination exists afterwards, so a missing source or a failed copy gives null.
	 */
	private String copyFileFromString(String source) {
		File sourceDir = new File(source);
		File directory = new ContextWrapper(getActivity()).getDir(
				"mortgage_images", Context.MODE_PRIVATE);

		File myDir = Utils.unusedNumberedFile(directory, "Mortgage-", ".jpg");
		try {
			copyFile(sourceDir, myDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return myDir.exists() ? myDir.getAbsolutePath() : null;
	}

	/**
	 * Does a re-encode rather than a byte copy: the source is decoded bounded to 300 by 500,
	 * written as a 50 percent JPEG and then recycled. A missing source does nothing, and an encode
	 * failure removes the partial destination.
	 */
	private void copyFile(File src, File dst) throws IOException {
		if (src.exists()) {
			Bitmap out = ImageUtil.decodeFile(src, getActivity(), 300, 500);
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(dst);

				out.compress(Bitmap.CompressFormat.JPEG, 50, fOut);

				fOut.flush();
				fOut.close();
				out.recycle();

			} catch (Exception e) {
				System.out.println("Is Exception");
				Utils.closeQuietly(fOut);
				deleteFile(dst);
			}

		}
	}

	/**
	 * Downloads one image URL off the UI thread and hands the decoded bitmap, or null, to the
	 * listener on the UI thread.
	 */
	public class DownloadImageTask extends AsyncTask<URL, Void, Bitmap> {

		LoanSupportDocActivity.OnTaskCompleted listener;
		FileCache fileCache;

		public DownloadImageTask(LoanSupportDocActivity.OnTaskCompleted listener) {
			this.listener = listener;
		}

		@Override
		protected Bitmap doInBackground(URL... imgURL) {
			fileCache = new FileCache(getActivity());

			Bitmap bitmap = null;
			try {
				// Only the first URL passed to execute is used. An IOException is printed and
				// yields null, which the listener must handle.
				bitmap = BitmapFactory.decodeStream(imgURL[0].openConnection()
						.getInputStream());
			} catch (IOException e) {
				e.printStackTrace();

			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The listener runs before the superclass hook, on the UI thread, so it may show
			// dialogs and start the next upload step.
			listener.onTaskCompleted(result);
			super.onPostExecute(result);
		}
	}

	public interface OnTaskCompleted {
		void onTaskCompleted(Bitmap result);
	}

}
