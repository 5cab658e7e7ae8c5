/*
 * Drives the app's mortgage screens end to end against a local server whose replies each test sets
 * before acting, then checks both the screens and the requests sent. clientFolders() opens the
 * client list; financing() goes on through a client's folder to the financing overview, loaded
 * from FOLDER, which holds one signed consent and two applications. Many screens keep their pages
 * in a "pages" field that page() reads by reflection, and tapRow() and ipaPage() move through the
 * overview's rows. When a screen finishes, returnResult() hands its result back by hand, so a
 * chain of screens is unwound child first. sent() and last() read requests by their "action"
 * parameter, not by path.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.eldaza.mobile.AppTestBase;
import stubserver.StubServer;

/** Mortgage client folders, consent, financing, IPA, application, loan documents. */
public class MortgageJobsTest extends AppTestBase {

	/**
	 * Two clients; the financing path always opens the first, whose id 5 must come back as
	 * portfolioId.
	 */
	private static final String CLIENTS = "{\"result\":{\"results\":[{\"id\":5,\"name\":\"Alice Lim\"},{\"id\":6,\"name\":\"Bob Ong\"}]}}";

	private <T extends Activity> T opened(Activity from) {
		// Waits until the source screen has started another before taking it, since the start
		// follows a server reply.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	private Mortgage_Client_Folder_Activity clientFolders() {
		// Result 1 grants rate access; the VIP test shows that 0 opens another page instead.
		server.put("hasMortgageRateAccess", "{\"result\":1}");
		server.put("findClientPortfolios", CLIENTS);
		return opened(signedIn("HRB", "goToMortgageConnect"));
	}

	/** The alert dialog shown last, once it says the given words: the "Please wait.." dialog shows while the app posts. */
	private static AlertDialog alert(String words) {
		// Matches by contains on the newest dialog, with a 30000 limit passed to waitUntil, so a
		// dialog shown in between does not fail the wait.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(words), 30000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog alert, int button) {
		// Clicks the button through its view id and then lets the work it queues run.
		click(alert, alert.getButton(button).getId());
		settle(null);
	}

	private static ListAdapter rowsOf(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Unwraps a list with header or footer rows so counts and positions cover only the data
		// rows; two clients give a count of 2 either way.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static String message(AlertDialog alert) {
		return shadowOf(alert).getMessage().toString();
	}

	private boolean sent(String action) {
		// True once any request so far carried this action.
		return server.requests().stream().anyMatch(r -> action.equals(r.params().get("action")));
	}

	private StubServer.Request last(String action) {
		// Keeps overwriting found while walking the requests in order, so the newest match wins;
		// null when none matched.
		StubServer.Request found = null;
		for (StubServer.Request r : server.requests()) {
			if (action.equals(r.params().get("action"))) {
				found = r;
			}
		}
		return found;
	}


	/** The page view at the given index of a screen's pager (the screens keep them in "pages"). */
	@SuppressWarnings("unchecked")
	private static View page(Activity activity, int index) {
		try {
			// getDeclaredField reads only the screen's own class, so the field must be declared
			// there, not in a superclass.
			java.lang.reflect.Field field = activity.getClass().getDeclaredField("pages");
			field.setAccessible(true);
			return ((List<View>) field.get(activity)).get(index);
		} catch (ReflectiveOperationException e) {
			// Any reflection failure fails the test instead of returning null.
			throw new AssertionError(e);
		}
	}

	/** Hands a finished screen's result back to the screen that started it, as the system does. */
	private static void returnResult(Activity child, Activity parent) {
		// The child must already be finishing, or the result it hands back would not be final.
		assertTrue(child.isFinishing());
		// Delivers the child's result code and data to the parent under the child's starting
		// intent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle(null);
	}

	private static void check(View page, int... ids) {
		for (int id : ids) {
			// Each click toggles a check box, so an id given twice ends unticked.
			click(page, id);
		}
	}

	/**
	 * Consent 31 for portfolio 5 with a signature, and financing item 41 with application 21 (type
	 * 3, 40%) and application 22 (type 1, 60%, submitted, banker status 10). Tests edit this
	 * string with replace() to drop the signature or rate package, or to add an application.
	 */
	private static final String FOLDER = "{\"portfolioConsents\":[{\"id\":31,\"clientPortfolioId\":5,\"name\":\"Alice Lim\",\"items\":[1,3],\"signatureUrl\":\"http://localhost/s.png\"}],"
			+ "\"portfolioItems\":{\"1\":[{\"id\":41,\"clientPortfolioId\":5,\"type\":1,\"category\":1,\"subitems\":["
			+ "{\"id\":21,\"applicationType\":3,\"progress\":40,\"applicants\":[{\"givenName\":\"Alice\",\"mainApplicantInd\":true,\"financialInfo\":[]}]},"
			+ "{\"id\":22,\"applicationType\":1,\"progress\":60,\"submitted\":true,\"bankerStatus\":10,\"loanAmount\":800000,\"loanTenure\":25,"
			+ "\"bankerValidUntil\":\"31-Jan-2027\",\"address\":\"8 Marina Way\",\"cdResearchSubtype\":6,\"mortgageBanker\":{\"name\":\"Ben Koh\",\"email\":\"ben@bank.example\"},"
			+ "\"applicants\":[{\"givenName\":\"Alice\",\"surname\":\"Lim\",\"email\":\"alice@example.com\",\"mainApplicantInd\":true}],"
			+ "\"mortgageRateBankPackage\":{\"rateType\":\"1\",\"lockInPeriod\":\"2\"},\"progressItems\":[{\"key\":\"banker\",\"value\":100}]}]}]}}";

	/** Mortgage client folders row -> client folder -> Financing row -> financing overview, on a signed consent and two applications. */
	private Mortgage_Financing_Activity financing() {
		return financing(FOLDER);
	}

	private Mortgage_Financing_Activity financing(String folderReply) {
		Mortgage_Client_Folder_Activity folders = clientFolders();
		ListView list = folders.findViewById(R.id.listViewClients);
		// The client list must be loaded before the folder replies are set and a row is tapped.
		waitFor(() -> rowsOf(list).getCount() == 2);
		// Set before the tap, since opening the folder requests all three; status key 10 maps to
		// "IPA Approved", FOLDER's bankerStatus.
		server.put("loadClientPortfolioMappings", "{\"itemCategories\":[{\"key\":1,\"value\":\"Financing\"},{\"key\":2,\"value\":\"Insurance\"}]}");
		server.put("loadClientPortfolioItemsAndConsents", folderReply);
		server.put("loadMortgageMappings", "{\"applicationBankerStatuses\":[{\"key\":10,\"value\":\"IPA Approved\"}]}");
		rowsOf(list).getView(0, null, list).performClick();
		Mortgage_ClientFolder_Activity folder = next(folders);
		ListView categories = folder.findViewById(R.id.listViewClientFolder);
		// Two categories and the folder request both have to arrive before the Financing row can
		// be tapped.
		waitFor(() -> categories.getAdapter().getCount() == 2 && sent("loadClientPortfolioItemsAndConsents"));
		settle(null);
		assertEquals("5", last("loadClientPortfolioItemsAndConsents").params().get("portfolioId"));
		// Row 0 is Financing, the first category in the mappings reply.
		categories.getAdapter().getView(0, null, categories).performClick();
		return next(folder);
	}


	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps an overview row of the financing screen. */
	private static void tapRow(Mortgage_Financing_Activity financing, int row) {
		// The overview rows live on page 0 of the financing screen's pager.
		ListView rows = page(financing, 0).findViewById(R.id.listViewClientFolder);
		rows.getAdapter().getView(row, null, rows).performClick();
		settle(null);
	}

	/** The IPA page, reached through its overview row (the IPA has a bank package). */
	private static View ipaPage(Mortgage_Financing_Activity financing) {
		// With a rate package in place, row 1 moves the pager to the IPA page instead of starting
		// a screen; page 2 is that page.
		tapRow(financing, 1);
		return page(financing, 2);
	}

	private static Intent chosen(Activity from) {
		// The app starts a chooser, so the intent to check is the one wrapped inside it.
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void clientFoldersAreListedSearchedAndDeleted() {
		Mortgage_Client_Folder_Activity folders = clientFolders();
		ListView list = folders.findViewById(R.id.listViewClients);
		waitFor(() -> rows(list).contains("Bob Ong"));
		assertEquals(2, rowsOf(list).getCount());

		// The search reply now holds only the second client, so the list must shrink to one row.
		server.put("findClientPortfolios", "{\"result\":{\"results\":[{\"id\":6,\"name\":\"Bob Ong\"}]}}");
		EditText search = folders.findViewById(R.id.editTextSearch);
		type(folders, R.id.editTextSearch, "Bob");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rowsOf(list).getCount() == 1);
		assertEquals("Bob", last("findClientPortfolios").params().get("searchText"));
		// A new search starts again from index 0.
		assertEquals("0", last("findClientPortfolios").params().get("startIndex"));

		// Delete mode shows a delete button on each row; row 0 is now the remaining client, id 6.
		click(folders, R.id.btnDeleteClient);
		rowsOf(list).getView(0, null, list).findViewById(R.id.btnDelete).performClick();
		press(alert("Are you sure you want to delete?"), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> rowsOf(list).getCount() == 0);
		assertEquals("6", last("deleteClientPortfolio").params().get("portfolioId"));
		assertEquals("Delete successfully.", message(alert("Delete successfully.")));
	}


	@Test
	public void aNewClientSignsTheConsentFormAndGetsAFinancingFolder() {
		Mortgage_Client_Folder_Activity folders = clientFolders();
		click(folders, R.id.btnAddClient);
		RegisterMortgageClientActivity register = next(folders);
		// Page 0's start button leads to the checklist on page 1.
		click(page(register, 0), R.id.btnStartNow);
		// Next with nothing ticked is refused with an alert.
		click(page(register, 1), R.id.btnNext);
		assertEquals("Please read and check all the points", message(alert("Please read")));
		// All four points must be ticked before Next moves on.
		check(page(register, 1), R.id.checkBoxLoanPreApproval, R.id.checkBoxIPA, R.id.checkBoxCompetitiveRates, R.id.checkBoxTitlSearchAndBankruptcyCheck);
		click(page(register, 1), R.id.btnNext);
		check(page(register, 2), R.id.chkMortgageAnalysis, R.id.chkIPAApproval, R.id.chkLoanApplication, R.id.chkHomeClosing);
		click(page(register, 2), R.id.btnNext);
		ContestFormActivity consent = next(register);

		type(consent, R.id.editTextClientName, "Carol Tan");
		type(consent, R.id.editTextClientEmail, "carol@example.com");
		check(consent.getWindow().getDecorView(), R.id.chkNRCPassport, R.id.chkPaySlip);
		// Sign Now saves the consent first; the reply's clientPortfolioId 7 is the one later used
		// for the new financing item.
		server.put("addUpdateClientPortfolioConsent", "{\"result\":{\"id\":31,\"clientPortfolioId\":7,\"name\":\"Carol Tan\"}}");
		click(consent, R.id.btnSignNow);
		waitFor(() -> sent("addUpdateClientPortfolioConsent"));
		settle(null);
		click(consent, R.id.textView_TabToSign);
		SignForm pad = next(consent);
		View signature = pad.findViewById(R.id.SignatureCaptureView);
		// A down and a move give the pad a stroke to save as the signature.
		signature.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		signature.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 60, 30, 0));
		click(pad, R.id.buttonDone);
		returnResult(pad, consent);

		// The second save's reply carries the signature url, which the financing screen later
		// reads as a signed consent.
		server.put("addUpdateClientPortfolioConsent", "{\"result\":{\"id\":31,\"clientPortfolioId\":7,\"name\":\"Carol Tan\",\"signatureUrl\":\"http://localhost/s.png\"}}");
		click(consent, R.id.btnSubmit);
		waitFor(consent::isFinishing);
		StubServer.Request saved = last("addUpdateClientPortfolioConsent");
		assertEquals("true", saved.params().get("isSignatureIncluded"));
		// The signature goes out encoded in the request; any real image gives well over 100
		// characters.
		assertTrue(saved.params().get("signatureEncoded").length() > 100);
		// The consent sent keeps the id 31 from the first save and the items [1,3] from the two
		// document boxes ticked.
		assertTrue(saved.params().get("clientPortfolioConsent").contains("\"items\":[1,3]"));
		assertTrue(saved.params().get("clientPortfolioConsent").contains("\"id\":31"));
		returnResult(consent, register);

		server.put("addClientPortfolioItem", "{\"result\":{\"id\":41,\"clientPortfolioId\":7,\"type\":1,\"category\":1}}");
		// Handing the register screen's result to the client list makes it add the financing item
		// and open the financing screen.
		returnResult(register, folders);
		Mortgage_Financing_Activity financing = opened(folders);
		assertTrue(last("addClientPortfolioItem").params().get("clientPortfolioItem").contains("\"clientPortfolioId\":7"));
		// The title joins the client's name and the category with a line break.
		assertEquals("Carol Tan > \nFinancing", ((android.widget.TextView) financing.findViewById(R.id.textViewClientFolderName)).getText().toString());
		assertEquals("Consent form signed", ((android.widget.TextView) page(financing, 0).findViewById(R.id.textViewErrorMessage)).getText().toString());
	}

	@Test
	public void aClientsFolderOpensTheFinancingOverviewWithProgress() {
		Mortgage_Financing_Activity financing = financing();
		List<String> texts = rows((ListView) financing.findViewById(R.id.listViewClientFolder));
		// Each application's progress from FOLDER shows as "N% completed": 40 for application 21
		// and 60 for application 22.
		assertTrue(texts.toString(), texts.contains("40% completed"));
		assertTrue(texts.contains("60% completed"));
		assertTrue(texts.contains("Loan Approval Process"));
		assertEquals("Consent form signed", text(financing, R.id.textViewErrorMessage));
	}


	@Test
	public void theNeedsAnalysisShowsTheServersIndicativeLoan() {
		Mortgage_Financing_Activity financing = financing();
		tapRow(financing, 0);
		// Row 0 shows the needs-analysis page, where this layout opens the calculator.
		click(page(financing, 1), R.id.layout_indicative_ipa);
		IndicativeIPACalculatorActivity calculator = next(financing);
		click(calculator, R.id.btnNext);
		// Next with no birthday is refused first.
		assertEquals("Please provide Borrower 1 birthday", message(alert("birthday")));
		type(calculator, R.id.editTextAnnualIncomeB1, "5000");
		type(calculator, R.id.editTextFixMonthlySalaryB1, "8000");
		click(calculator, R.id.btnNext);
		// An annual income of 5000 below a monthly salary of 8000 is refused next.
		assertEquals("Annual Income should be higher than monthly income", message(alert("monthly income")));

		type(calculator, R.id.editTextAnnualIncomeB1, "120000");
		type(calculator, R.id.EditTextBorrower1Age, "15-Jan-1985");
		server.put("addUpdateMortgageApplication", "{\"result\":{\"id\":21,\"applicationType\":3,\"clientPortfolioItemId\":41}}");
		server.put("loadIndicativeIpa", "{\"result\":{\"loanAmount\":\"650000\",\"maximumLoanAmount\":\"700000\",\"monthlyInstallment\":\"2900\",\"tenure\":\"30\","
				+ "\"mortgageServicingRatioUtilisationRate\":\"20\",\"mortgageServicingRatioUtilisationRateMax\":\"0.3\","
				+ "\"totalDebtServicingRatioUtilisationRate\":\"45\",\"totalDebtServicingRatioUtilisationRateMax\":\"0.55\"}}");
		click(calculator, R.id.btnNext);
		// Next saves the application as type 3, then opens the result screen, which loads the IPA
		// for the saved id 21.
		IndicativeIPAActivity result = opened(calculator);
		String sentApplication = last("addUpdateMortgageApplication").params().get("application");
		assertTrue(sentApplication, sentApplication.contains("\"applicationType\":3") && sentApplication.contains("15-Jan-1985"));
		// Either form passes: the income in an "amount" field or anywhere in the application text.
		assertTrue(sentApplication.contains("\"amount\":120000") || sentApplication.contains("120000"));
		waitFor(() -> "$650,000".equals(text(result, R.id.textViewLoanAmountValue)));
		assertEquals("21", last("loadIndicativeIpa").params().get("id"));
		assertEquals("$700,000", text(result, R.id.textViewMaxLoanValue));
		assertEquals("30 years", text(result, R.id.textViewLoanTenureValue));
		// The max is sent as a fraction, 0.3, and shown as a percentage, 30, with trailing spaces.
		assertEquals("30 % ", text(result, R.id.textViewMaxMSR));
		assertEquals("45.0%", text(result, R.id.textView_quality_tdsr));
		// the bars show the share of each cap used: 20 of 30 and 45 of 55
		android.widget.ProgressBar msr = result.findViewById(R.id.progressBar_msr_loan_lmt);
		android.widget.ProgressBar tdsr = result.findViewById(R.id.progressBar_tdsr_loan_lmt);
		// 20 of 30 is 66.7, shown as 67; 45 of 55 is 81.8, shown as 82.
		assertEquals(67, msr.getProgress());
		assertEquals(82, tdsr.getProgress());
		assertEquals(100, tdsr.getMax());
	}

	/** Taps the loan's overview row (the third), which opens a copy of its application. */
	private IPAApplicationProcessActivity loanApplication(Mortgage_Financing_Activity financing) {
		// The copy's reply has id 0 and application type 2.
		server.put("loadMortgageApplicationCopy", "{\"result\":{\"id\":0,\"applicationType\":2}}");
		// Row 2 asks for a copy of application 22 and opens the process screen.
		tapRow(financing, 2);
		IPAApplicationProcessActivity process = opened(financing);
		return process;
	}

	@Test
	public void theLoanTakesAnotherBankPackageAndBanker() {
		Mortgage_Financing_Activity financing = financing();
		IPAApplicationProcessActivity process = loanApplication(financing);
		assertEquals("22", last("loadMortgageApplicationCopy").params().get("id"));
		click(page(process, 0), R.id.buttonNext);
		settle(null);
		// The change button on page 1 opens the rate finder.
		click(page(process, 1), R.id.btnChange);

		// Two packages in reply order; the second one is expected in row 0 below, so the finder
		// orders them.
		server.put("loadMortgageRatePackages", "{\"result\":["
				+ "{\"packageName\":\"Flexi\",\"rateType\":\"2\",\"lockInPeriod\":\"0\",\"bankPO\":{\"shortName\":\"UOB\"},\"yearlyRates\":[{\"year\":\"1\",\"rate\":\"2.0\"},{\"year\":\"2\",\"rate\":\"2.2\"},{\"year\":\"3\",\"rate\":\"2.4\"}],\"bankers\":[{\"name\":\"Dana Lee\"}]},"
				+ "{\"packageName\":\"Fixed Saver\",\"rateType\":\"1\",\"lockInPeriod\":\"2\",\"bankPO\":{\"shortName\":\"DBS\"},\"yearlyRates\":[{\"year\":\"1\",\"rate\":\"1.5\"},{\"year\":\"2\",\"rate\":\"1.7\"},{\"year\":\"3\",\"rate\":\"1.9\"}],\"bankers\":[{\"name\":\"Ben Koh\"},{\"name\":\"Eve Ng\"}]}]}");
		Mortgage_Find_Mortgage_Activity finder = next(process);
		ListView rates = finder.findViewById(R.id.listView_rates);
		waitFor(() -> rates.getAdapter() != null && rates.getAdapter().getCount() == 2);
		assertTrue(visibleTexts(rates.getAdapter().getView(0, null, rates)).toString(), visibleTexts(rates.getAdapter().getView(0, null, rates)).contains("DBS - Fixed Saver"));
		// The expected 1.60 matches the mean of the first two yearly rates, 1.5 and 1.7, with a
		// two-year lock-in.
		assertTrue(visibleTexts(rates.getAdapter().getView(0, null, rates)).contains("Fixed 2 Yr(s) lock-in, 1.60 %"));
		rates.performItemClick(rates.getAdapter().getView(0, null, rates), 0, 0);
		server.put("addUpdateMortgageApplication", "{\"result\":{\"id\":23,\"applicationType\":2,\"mortgageBanker\":{\"name\":\"Eve Ng\"},\"mortgageRateBankPackage\":{\"rateType\":\"1\",\"lockInPeriod\":\"2\"}}}");
		// Picking row 0 shows a dialog of that package's bankers; item 1 is its second banker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(finder::isFinishing);
		String application = last("addUpdateMortgageApplication").params().get("application");
		assertTrue(application, application.contains("\"name\":\"Eve Ng\"") && application.contains("\"packageName\":\"Fixed Saver\""));
		// The saved application keeps the financing item 41 and consent 31 from FOLDER.
		assertTrue(application.contains("\"clientPortfolioItemId\":41") && application.contains("\"clientPortfolioConsentId\":31"));
		// Results go back finder to process, then process to financing, before the loan page is
		// read.
		returnResult(finder, process);
		returnResult(process, financing);
		assertEquals("Eve Ng", text(page(financing, 3), R.id.textViewBankerValueLO));
		// The rate label joins "Fixed" from rateType 1 with the two-year lock-in.
		assertEquals("Fixed 2 Yrs", text(page(financing, 3), R.id.textViewRateValueLO));
	}

	@Test
	public void theApprovedIpaShowsItsStatusAndMailsTheReport() {
		Mortgage_Financing_Activity financing = financing();
		View ipa = ipaPage(financing);
		assertEquals("Ben Koh", text(ipa, R.id.textViewBankerValue));
		// Status key 10 from FOLDER maps to this label through the mortgage mappings reply.
		assertEquals("IPA Approved", text(ipa, R.id.textViewIPAApplicationValue));
		click(ipa, R.id.btnViewIPAStatus);
		ApplicationStatusActivity status = next(financing);
		assertEquals("IPA Application Status", text(status, R.id.textView_title));
		// The status screen shows the loan amount unformatted and the tenure in years.
		assertEquals("800000", text(status, R.id.textViewLoanAmountValue));
		assertEquals("25 years", text(status, R.id.textViewLoanTenureValue));
		assertEquals("31-Jan-2027", text(status, R.id.textViewMonthlyInstallmentValue));

		server.put("downloadProgressReport", "{\"result\":\"http://localhost/report22.pdf\"}");
		click(status, R.id.btnSendToClient);
		waitFor(() -> shadowOf(status).peekNextStartedActivity() != null);
		Intent mail = chosen(status);
		// The report is requested for application 22 and its link goes into the mail body.
		assertEquals("22", last("downloadProgressReport").params().get("applicationId"));
		// The main applicant's email is the mail's first recipient.
		assertEquals("alice@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("http://localhost/report22.pdf"));
	}

	@Test
	public void aTitleSearchIsRequestedForTheApplicationsAddress() {
		Mortgage_Financing_Activity financing = financing();
		View ipa = ipaPage(financing);
		click(ipa, R.id.layout_quality_bankruptcy);
		BankruptcyActivity title = next(financing);
		click(title, R.id.btnSubmit);
		// The confirm message names the application's address.
		AlertDialog confirm = alert("8 Marina Way");
		assertTrue(message(confirm).contains("8 Marina Way"));
		// The reply reports the title search at 100, which page 2 then shows as complete.
		server.put("requestTitleDeed", "{\"titleDeedStatus\":1,\"titleDeedId\":77,\"progressItems\":[{\"key\":\"titleDeed\",\"value\":100}]}");
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		waitFor(title::isFinishing);
		assertEquals("22", last("requestTitleDeed").params().get("applicationId"));
		returnResult(title, financing);
		assertEquals("100 % Completed", text(page(financing, 2), R.id.textViewTitleSearchProgress));
	}

	@Test
	public void theArchiveListsStoredDocumentsAndMailsThemToTheBanker() throws Exception {
		// A three-byte file and a local record for item 41 are made before the screens open, so
		// the archive finds one document.
		java.io.File scan = new java.io.File(app.getFilesDir(), "nric.jpg");
		java.nio.file.Files.write(scan.toPath(), new byte[] { 1, 2, 3 });
		sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource db = new sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource(app);
		db.open();
		sg.eldaza.mobile.domain.MortgageApplicationDocumentPO doc = new sg.eldaza.mobile.domain.MortgageApplicationDocumentPO();
		doc.url = scan.getAbsolutePath();
		doc.documentType = "1";
		doc.selectedInd = true;
		// The document is stored under portfolio item "41", the financing item in FOLDER.
		db.createMortgageAppDocs(doc, "41");
		db.close();

		Mortgage_Financing_Activity financing = financing();
		ipaPage(financing);
		click(financing, R.id.btnArchive);
		ArchiveActivity archive = next(financing);
		android.widget.GridView grid = archive.findViewById(R.id.gridView_archive);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, archive.findViewById(R.id.layout_footer).getVisibility());
		click(archive, R.id.btnSendSupportingDocs);
		Intent mail = chosen(archive);
		// The mail goes to the application's banker with the main applicant copied.
		assertEquals("ben@bank.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("alice@example.com", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Alice Lim"));
		// The archive zips the documents into a file named for item 41.
		java.io.File zip = new java.io.File(app.getDir("mortgage_zip", 0), "mortgage_41.zip");
		assertTrue(zip.length() > 0);
		try (java.io.InputStream in = app.getContentResolver().openInputStream((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM))) {
			// The stream attached to the mail must hold exactly the bytes of that zip.
			org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(zip.toPath()), in.readAllBytes());
		}
	}


	@Test
	public void theIpaFormIsSavedStepByStepAndSubmitted() throws Exception {
		Mortgage_Financing_Activity financing = financing();
		server.put("loadClientPortfolioMappings", "{\"itemCategories\":[],\"salutations\":[{\"key\":1,\"value\":\"Mr\"},{\"key\":3,\"value\":\"Ms\"}]}");
		server.put("loadMortgageMappings", "{\"applicationBankerStatuses\":[],\"applicantMaritalStatuses\":[{\"key\":1,\"value\":\"Single\"}],"
				+ "\"applicantEducationTypes\":[{\"key\":1,\"value\":\"Degree\"}],\"applicantAddressOwnershipTypes\":[{\"key\":1,\"value\":\"Owned\"}],"
				+ "\"applicantEmploymentStatuses\":[{\"key\":1,\"value\":\"Employed\"}]}");
		// Each save gets this reply, with application 22 and one applicant, so each later step
		// starts from the saved data.
		server.put("addUpdateMortgageApplication", "{\"result\":{\"id\":22,\"applicationType\":1,\"clientPortfolioItemId\":41,\"dateSubmission\":\"15-Dec-2026\","
				+ "\"applicants\":[{\"id\":51,\"givenName\":\"Alice\",\"surname\":\"Lim\",\"email\":\"alice@example.com\",\"mainApplicantInd\":true}]}}");
		View ipa = ipaPage(financing);
		click(ipa, R.id.layout_IPA_application_form);
		IPAApplicationFormActivity form = next(financing);
		// The second borrower's fields stay hidden until a second borrower is added.
		assertTrue("borrower 2 shows before it is added", !form.findViewById(R.id.editTextSurNameB2).isShown());
		int saves = 0;
		for (int step = 0; step < 3; step++) {
			click(form, R.id.btnNext);
			// Each Next must add exactly one save; the count goes into a local so the lambda can
			// read it.
			int expected = ++saves;
			waitFor(() -> server.requests().stream().filter(r -> "addUpdateMortgageApplication".equals(r.params().get("action"))).count() == expected);
			settle(null);
		}
		assertTrue(last("addUpdateMortgageApplication").params().get("application").contains("\"givenName\":\"Alice\""));
		String personal = server.requests().stream().filter(r -> "addUpdateMortgageApplication".equals(r.params().get("action"))).findFirst().get().params().get("application");
		// The first save, the personal step, sends exactly one applicant.
		assertEquals(personal, 1, new org.json.JSONObject(personal).getJSONArray("applicants").length());
		click(form, R.id.btnSubmit);
		// Submit sends the application again with isSubmission "true".
		waitFor(() -> "true".equals(last("addUpdateMortgageApplication").params().get("isSubmission")));
		settle(null);
		android.app.Dialog submitted = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The dialog shows the submission date from the reply.
		assertEquals("15-Dec-2026", text(submitted.findViewById(android.R.id.content), R.id.textViewSubmittedTime));
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(form).getResultCode());
	}

	@Test
	public void theMasDeclarationSavesALoanApplicationTheFormDidNotHoldYet() {
		server.put("addUpdateMortgageApplication", "{\"result\":{\"id\":23,\"applicationType\":2,\"mas632Ind\":true,\"mas632Option\":1}}");
		// Built directly with APP_TYPE 2, so the form holds no saved application when the
		// declaration is filled.
		IPAApplicationFormActivity form = settle(org.robolectric.Robolectric.buildActivity(IPAApplicationFormActivity.class,
				new Intent(app, IPAApplicationFormActivity.class).putExtra("APP_TYPE", 2)).setup().get());
		form.getMASDeclarationForm();
		settle(null);
		click(form, R.id.chkCreditFacility);
		click(form, R.id.btnNext);
		waitFor(() -> sent("addUpdateMortgageApplication"));
		String application = last("addUpdateMortgageApplication").params().get("application");
		// The saved application carries the declaration option and type 2 though the form had not
		// saved one before.
		assertTrue(application, application.contains("\"mas632Option\":1") && application.contains("\"applicationType\":2"));
	}

	@Test
	public void theEmploymentStepKeepsTheSavedEmploymentStatus() {
		Mortgage_Financing_Activity financing = financing();
		server.put("loadClientPortfolioMappings", "{\"itemCategories\":[],\"salutations\":[{\"key\":1,\"value\":\"Mr\"}]}");
		server.put("loadMortgageMappings", "{\"applicationBankerStatuses\":[],\"applicantMaritalStatuses\":[{\"key\":1,\"value\":\"Single\"}],"
				+ "\"applicantEducationTypes\":[{\"key\":1,\"value\":\"Degree\"}],\"applicantAddressOwnershipTypes\":[{\"key\":1,\"value\":\"Owned\"}],"
				+ "\"applicantEmploymentStatuses\":[{\"key\":1,\"value\":\"Employed\"},{\"key\":2,\"value\":\"Self-employed\"}]}");
		// The saved applicant has employment status 2, which differs from the first option in the
		// mappings.
		server.put("addUpdateMortgageApplication", "{\"result\":{\"id\":22,\"applicationType\":1,\"clientPortfolioItemId\":41,"
				+ "\"applicants\":[{\"id\":51,\"givenName\":\"Alice\",\"mainApplicantInd\":true,\"employmentStatus\":2}]}}");
		click(ipaPage(financing), R.id.layout_IPA_application_form);
		IPAApplicationFormActivity form = next(financing);
		// Two Next taps: the second save is the employment step's.
		for (int step = 1; step <= 2; step++) {
			click(form, R.id.btnNext);
			int expected = step;
			waitFor(() -> server.requests().stream().filter(r -> "addUpdateMortgageApplication".equals(r.params().get("action"))).count() == expected);
			settle(null);
		}
		String employment = last("addUpdateMortgageApplication").params().get("application");
		// The step must resend the saved status 2, not a default.
		assertTrue(employment, employment.contains("\"employmentStatus\":2"));
	}

	@Test
	public void thePropertyAddressIsSavedAndShownOnTheApplication() {
		Mortgage_Financing_Activity financing = financing();
		View ipa = ipaPage(financing);
		click(ipa, R.id.layout_view_address);
		server.put("loadModels", "{\"Success\":[\"Marina One Residences\"]}");
		EnterPropertyAddressActivity address = next(financing);
		android.widget.Spinner models = address.findViewById(R.id.spinner_model);
		// The models reply holds one name, yet the spinner is expected to hold three entries.
		waitFor(() -> models.getAdapter() != null && models.getAdapter().getCount() == 3);
		// The models are asked for with FOLDER's cdResearchSubtype, 6.
		assertEquals("6", last("loadModels").params().get("subType"));
		models.setSelection(1);
		// The address field starts with the application's address.
		assertEquals("8 Marina Way", text(address, R.id.editTextAutoCompleteAddress));
		type(address, R.id.editTextFloor, "12");
		type(address, R.id.editText_Unit, "03");
		type(address, R.id.editTextPurchasePrice, "1500000");
		server.put("addUpdateMortgageApplication", "{\"result\":{\"id\":22,\"applicationType\":1,\"address\":\"8 Marina Way\",\"unitFloor\":\"12\",\"unitNo\":\"03\",\"xValue\":1450000}}");
		click(address, R.id.btnSave);
		// The saved reply's xValue 1450000 is shown formatted as "$1,450,000".
		waitFor(() -> "$1,450,000".equals(text(address, R.id.textViewXValuePrice)));
		String application = last("addUpdateMortgageApplication").params().get("application");
		assertTrue(application, application.contains("\"unitFloor\":\"12\"") && application.contains("\"purchasePrice\":1500000")
				&& application.contains("\"model\":\"Marina One Residences\""));
		// Going back finishes the address screen, whose result then updates page 2.
		address.onBackPressed();
		returnResult(address, financing);
		assertEquals("8 Marina Way", text(page(financing, 2), R.id.textViewPropertyAddressValue));
	}

	@Test
	public void mortgageConnectIsRefusedForATrial() {
		// This code is refused before any request: no screen starts and the rate-access check is
		// never sent.
		MainActivity main = signedIn("TRI", "goToMortgageConnect");
		settle(null);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(sent("hasMortgageRateAccess"));
	}


	@Test
	public void withoutRateAccessMortgageConnectOpensTheVipPage() {
		// Result 0 sends the user to the VIP page instead of the client list.
		server.put("hasMortgageRateAccess", "{\"result\":0}");
		MainActivity main = signedIn("HRB", "goToMortgageConnect");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(SrxVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRefusedDeleteKeepsTheClientAndShowsTheServersError() {
		Mortgage_Client_Folder_Activity folders = clientFolders();
		ListView list = folders.findViewById(R.id.listViewClients);
		waitFor(() -> rowsOf(list).getCount() == 2);
		server.put("deleteClientPortfolio", "{\"error\":\"Client has a submitted application.\"}");
		click(folders, R.id.btnDeleteClient);
		rowsOf(list).getView(1, null, list).findViewById(R.id.btnDelete).performClick();
		press(alert("Are you sure you want to delete?"), DialogInterface.BUTTON_POSITIVE);
		// The server's error text is shown and both rows stay.
		waitFor(() -> "Client has a submitted application.".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		assertEquals(2, rowsOf(list).getCount());
	}

	@Test
	public void loanDocumentsAreSavedLocallyAfterTheRequiredFields() {
		// A null code still opens the loan documents flow.
		MortgageDocChooser chooser = opened(signedIn(null, "goToLoanSupportDocs"));
		click(chooser, R.id.relativeLayout_submitapplication);
		// The personal-data notice must be accepted before the documents screen opens.
		press(alert("personal data"), DialogInterface.BUTTON_POSITIVE);
		LoanSupportDocActivity docs = next(chooser);
		click(docs, R.id.buttonNext);
		// Next with empty fields is refused, naming the client's name first.
		assertEquals("Please provide client's name", message(alert("client's name")));

		type(docs, R.id.editTextName, "Alice Lim");
		type(docs, R.id.editTextLoanAmount, "500000");
		type(docs, R.id.editText_Email, "alice@example.com");
		type(docs, R.id.editText_Contact, "91234567");
		click(docs, R.id.buttonNext);
		settle(null);
		android.support.v4.view.ViewPager pager = docs.findViewById(R.id.viewPager_pages);
		assertEquals(1, pager.getCurrentItem());
		View documents = page(docs, 1);
		// Choosing foreigner hides the HDB financial documents grid.
		click(documents, R.id.rdoForeigner);
		assertEquals(View.GONE, documents.findViewById(R.id.gridView_HDB_Financial).getVisibility());
		// Collate saves the application locally and moves to page 2.
		click(documents, R.id.buttonCollate);
		settle(null);
		assertEquals(2, pager.getCurrentItem());
		sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource db = new sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource(app);
		db.open();
		List<sg.eldaza.mobile.domain.CollateDocumentPO> saved = db.selectAllMortgageApplication();
		db.close();
		assertEquals(1, saved.size());
		assertEquals("Alice Lim", saved.get(0).applicantName);
		assertEquals("alice@example.com", saved.get(0).applicantEmail);
		// The foreigner choice is stored as citizenshipInd "false".
		assertEquals("false", saved.get(0).citizenshipInd);
	}

	@Test
	public void backFromTheChosenBankerReturnsToTheBenefits() {
		Mortgage_Financing_Activity financing = financing();
		IPAApplicationProcessActivity process = loanApplication(financing);
		click(page(process, 0), R.id.buttonNext);
		settle(null);
		// Back on page 1 returns to page 0 and keeps the screen open.
		click(page(process, 1), R.id.imageView_back);
		settle(null);
		assertFalse(process.isFinishing());
		assertEquals(0, ((android.support.v4.view.ViewPager) process.findViewById(R.id.viewPager_pages)).getCurrentItem());
	}

	@Test
	public void aValuationOrderedFromTheIpaKeepsTheApplicationsPropertyType() {
		Mortgage_Financing_Activity financing = financing();
		View ipa = ipaPage(financing);
		click(ipa, R.id.layout_order_srx_valuation);
		NewSrxValuationRequestActivity form = next(financing);
		// The form starts on the property type that matches the application's cdResearchSubtype.
		assertEquals("Condominium", ((android.widget.Spinner) form.findViewById(R.id.spinner_propertyType)).getSelectedItem());
		click(form, R.id.button_submit);
		Intent payment = shadowOf(form).getNextStartedActivity();
		// The request sent to payment keeps the application's value, 6, as its property type.
		assertEquals("6", ((sg.eldaza.mobile.domain.XValuationRequestPo) payment.getSerializableExtra("ValuationRequest")).propertyType);
	}

	@Test
	public void anUnsignedConsentShowsItsSignButtonAgainAfterTheBannerIsClosed() {
		// Dropping the signature url makes the consent unsigned.
		Mortgage_Financing_Activity financing = financing(FOLDER.replace(",\"signatureUrl\":\"http://localhost/s.png\"", ""));
		View overview = page(financing, 0);
		// Closing the banner hides it only until the overview shows again.
		click(overview, R.id.imageViewCancelContest);
		settle(null);
		tapRow(financing, 0);
		click(financing, R.id.imageView_back);
		settle(null);
		// After leaving page 0 and coming back, the unsigned banner and its sign button show
		// again.
		assertEquals(View.VISIBLE, overview.findViewById(R.id.error_layout).getVisibility());
		assertEquals(View.VISIBLE, overview.findViewById(R.id.btnSignContestForm).getVisibility());
		assertEquals("Consent form not signed", text(overview, R.id.textViewErrorMessage));
	}

	@Test
	public void anIpaSavedWithoutARatePackageOpensItsProcessFromTheOverview() {
		// Without a rate package, row 1 opens the process screen instead of moving to the IPA
		// page.
		Mortgage_Financing_Activity financing = financing(FOLDER.replace(",\"mortgageRateBankPackage\":{\"rateType\":\"1\",\"lockInPeriod\":\"2\"}", ""));
		tapRow(financing, 1);
		IPAApplicationProcessActivity process = opened(financing);
		assertEquals(22, ((sg.eldaza.mobile.domain.ApplicationPO) process.getIntent().getSerializableExtra("APPLICATION_PO")).id);
		// The application itself, id 22, is passed; no copy is loaded.
		assertFalse(sent("loadMortgageApplicationCopy"));
	}

	@Test
	public void aLoanSavedWithoutARatePackageOpensItsProcessFromTheOverview() {
		// Adds a type-2 application 23 with no package ahead of the others.
		Mortgage_Financing_Activity financing = financing(FOLDER.replace("\"subitems\":[", "\"subitems\":[{\"id\":23,\"applicationType\":2},"));
		tapRow(financing, 2);
		IPAApplicationProcessActivity process = opened(financing);
		// Row 2 opens the process with application 23 itself, not a copy.
		assertEquals(23, ((sg.eldaza.mobile.domain.ApplicationPO) process.getIntent().getSerializableExtra("APPLICATION_PO")).id);
		assertFalse(sent("loadMortgageApplicationCopy"));
	}

	@Test
	public void aFinancingScreenOpenedWithoutAPortfolioItemTakesTheIpaItsProcessReturns() {
		sg.eldaza.mobile.domain.ClientPortfolioConsentPO consent = new sg.eldaza.mobile.domain.ClientPortfolioConsentPO();
		consent.signatureUrl = "http://localhost/s.png";
		signIn("HRB", "goToMortgageConnect");
		// Built with only a consents list, so no portfolio item or application is known yet.
		Mortgage_Financing_Activity financing = settle(org.robolectric.Robolectric.buildActivity(Mortgage_Financing_Activity.class,
				new Intent(app, Mortgage_Financing_Activity.class).putExtra("portfolioConsentsList", new java.util.ArrayList<>(java.util.Arrays.asList(consent)))).setup().get());
		tapRow(financing, 1);
		Intent started = shadowOf(financing).getNextStartedActivity();
		sg.eldaza.mobile.domain.ApplicationPO ipa = new sg.eldaza.mobile.domain.ApplicationPO();
		ipa.id = 22;
		ipa.applicationType = 1;
		// Returns an IPA with id 22 and type 1 as the result of the screen row 1 started.
		shadowOf(financing).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("APPLICATION_PO", ipa));
		settle(null);
		// Receiving the IPA moves the pager to page 2, the IPA page.
		assertEquals(2, ((android.support.v4.view.ViewPager) financing.findViewById(R.id.viewPager_pages)).getCurrentItem());
	}
}
