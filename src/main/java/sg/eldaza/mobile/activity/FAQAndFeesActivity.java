/*
 * Shows a help screen with three tabs (benefits, FAQ and fee structure) and opens a bundled sample
 * PDF on request. setViews looks up the views, wires each tab label so a tap underlines it and
 * shows only its own panel, and starts on the benefits tab. It also fills the FAQ panel from an
 * HTML string and loads the fee panel's image from a remote address. showXValuationReport makes
 * sure a copy of the PDF exists on external storage, then passes its Uri to viewPdf. viewPdf asks
 * the system for a PDF viewer and offers a store page when none is installed.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.common.Utils;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.image.ImageLoader;

public class FAQAndFeesActivity extends BaseActivity{
	/**
	 * Tab labels and panels pair up as textViewDontLoseDeal with viewGroupLayoutBenefit,
	 * textViewFAQ with viewGroupFAQ, and textViewFeeStructure with viewGroupFeeStructure; every
	 * tab handler touches all six.
	 */
	TextView textViewDontLoseDeal;
	TextView textViewFAQ;
	TextView textViewFeeStructure;
	TextView textViewFAQDetail;
	ViewGroup viewGroupFAQ;
	ViewGroup viewGroupFeeStructure;
	ViewGroup viewGroupLayoutBenefit;
	ImageView imgFeesStructure;
	ImageLoader imgLoader;
	TitleBar2 titleBar;
	/**
	 * The layout returned here must contain every id that setViews looks up, otherwise
	 * findViewById gives null and the first call on that view throws.
	 */
	@Override
	int getRootLayout() {
		return R.layout.activity_faqand_fees;
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
		// The loader is built with this activity as its context and is used once, for the fee
		// structure image.
		imgLoader=new ImageLoader(this);
		titleBar = (TitleBar2) findViewById(R.id.titleBar);
		titleBar.setTitle(getString(R.string.faq_title));
		// The tab ids do not follow screen order: Tab3 is benefits, Tab1 is FAQ and Tab2 is fees.
		textViewDontLoseDeal=(TextView) findViewById(R.id.textViewTab3);
		textViewFAQ=(TextView) findViewById(R.id.textViewTab1);
		textViewFeeStructure=(TextView) findViewById(R.id.textViewTab2);
		textViewFAQDetail=(TextView) findViewById(R.id.textViewQuestions);
		viewGroupFAQ=(ViewGroup) findViewById(R.id.layout_faq);
		viewGroupFeeStructure=(ViewGroup) findViewById(R.id.layout_feesStructure);
		viewGroupLayoutBenefit=(ViewGroup) findViewById(R.id.layout_benifit);
		imgFeesStructure=(ImageView) findViewById(R.id.imageViewFeesStructure);
		textViewDontLoseDeal.setText(getString(R.string.xValuePlus_Benefits));
		// Each of the three handlers follows one pattern: underline its own label, clear the other
		// two backgrounds, make its panel VISIBLE and set the other two GONE, so exactly one panel
		// is shown. A new tab has to be added to all three handlers.
		textViewDontLoseDeal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textViewDontLoseDeal.setBackgroundResource(R.drawable.textunderline);
				// Resource id 0 removes the background, which takes the underline off an inactive
				// tab.
				textViewFAQ.setBackgroundResource(0);
				textViewFeeStructure.setBackgroundResource(0);
				viewGroupLayoutBenefit.setVisibility(View.VISIBLE);
				viewGroupFeeStructure.setVisibility(View.GONE);
				// GONE rather than INVISIBLE frees the hidden panels' space, so the visible panel
				// takes the whole area.
				viewGroupFAQ.setVisibility(View.GONE);
				
			}
		});
		textViewFAQ.setText(getString(R.string.xValuePlus_FAQ));
		textViewFAQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textViewFAQ.setBackgroundResource(R.drawable.textunderline);
				textViewFeeStructure.setBackgroundResource(0);
				textViewDontLoseDeal.setBackgroundResource(0);
				viewGroupFAQ.setVisibility(View.VISIBLE);
				viewGroupFeeStructure.setVisibility(View.GONE);
				viewGroupLayoutBenefit.setVisibility(View.GONE);
				
			}
		});
		textViewFeeStructure.setText(getString(R.string.xValuePlus_fees));
		textViewFeeStructure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textViewFeeStructure.setBackgroundResource(R.drawable.textunderline);
				textViewFAQ.setBackgroundResource(0);
				textViewDontLoseDeal.setBackgroundResource(0);
				viewGroupFAQ.setVisibility(View.GONE);
				viewGroupFeeStructure.setVisibility(View.VISIBLE);
				viewGroupLayoutBenefit.setVisibility(View.GONE);
				
			}
		});
		// The starting state repeats the benefits handler, so the benefits tab opens first; keep
		// it in step with that handler.
		textViewDontLoseDeal.setBackgroundResource(R.drawable.textunderline);
		textViewFAQ.setBackgroundResource(0);
		textViewFeeStructure.setBackgroundResource(0);
		viewGroupLayoutBenefit.setVisibility(View.VISIBLE);
		viewGroupFeeStructure.setVisibility(View.GONE);
		viewGroupFAQ.setVisibility(View.GONE);
		// The FAQ is HTML markup for Html.fromHtml. <b> and <br/> give headings and spacing, and a
		// literal ampersand must be written as &amp;. Only the first question comes from a string
		// resource; the rest is inline.
		String faq="<b>"+getString(R.string.faqq1)+"</b>" +
				"<br/><br/>Please refer to fee structure.<br/><br/>" +
				"<b>2. Is there any special rate for portfolio valuation?</b>" +
				"<br/><br/>Yes, we do offer special rate for portfolios valuation: 5% off on published valuation fee for 3 to " +
				"5 properties (have to be valued at the same time)," +
				" 10% off for 6 properties and more." +
				"Please email customerservice@valuer.example to find out more.<br/><br/>" +
				"<b>3. Can the valuation reports be accepted by DBS? / What banks can accept the valuations done by us?</b>" +
				"<br/><br/>SRX Valuation Reports can be used for mortgage financing with:"+
				"All Major Banks<br/><br/>"+
				"<b>4. Will indication be provided?</b>"+
				"<br/><br/>You may refer to the x-value and  x-value plus. The valuation will be subject to inspection.<br/><br/>"+
				"<b>5. How long does it take for the valuation report to be ready?</b>"+
				"<br/><br/>We try to arrange inspection to be performed on the following day or day after following your instruction. " +
				"Report will then be ready one day after inspection. The maximum timeline is 3 days.<br/><br/>"+
				"<b>6. Can your valuation report use for HDB transaction?</b>"+
				"<br/><br/>HDB has specific procedures in managing valuation reports for HDB loan and CPF withdrawal " +
				"purposes as they can only be applied directly to HDB and the request can only be put up after signing " +
				"of the OTP (Option to Purchase).<br/><br/>" +
				"Our valuation report can be served as guide between a seller and buyer to agree on the final price.<br/><br/>"+
				"<b>7. How long will the valuation report be valid for?</b>"+
				"<br/><br/>There is no specific valid timeframe for the report. Generally based on market practice, it is around" +
				" 3 to 6 months.<br/><br/>"+
				"<b>8. I am a SRX Analyzer subscriber; do I still require Full Valuation Report?</b>"+
				"<br/><br/>X-Value is a computer-generated estimate that serves as baseline for the purpose of negotiation. If " +
				"your property is of average condition, no view etc., X-value is good enough.<br/><br/>"+
				"However, if your client’s property has exceptional view, good orientation and other plus points, you should " +
				"take up a valuation to capitalize on it as we will be able to identify these qualitative factors to reflect " +
				"a higher value, thus protecting you and your client’s interest.<br/><br/>As for landed properties or " +
				"commercial and industrial properties, valuation is highly recommended as we will ascertain the built-in area " +
				"of the property for you amongst others, thus protecting you and your client’s from providing the wrong " +
				"built-in area to your buyer.<br/><br/>"+
				"<br/><b>9. How do I order and pay for the valuation service?</b>"+
				"<br/><br/>The best way is to log on to www.valuer.example/valuations to request for a report and make the " +
				"payment online However, if you are uncomfortable with online payment, you could also issue us a cheque on " +
				"the day of inspection.<br/><br/>Alternatively, you may also consult our BCs to purchase a valuation report. " +
				"Please call our customer service for further details.<br/><br/>"+
				"<b>10. What are the purposes of a valuation report?</b>"+
				"<br/><br/>Our valuation reports can be used for the following purposes:<br/><br/>"+
				"Sale &amp; Purchase (For fair value reference)<br/>"+
				"Financial reporting<br/>"+
				"Mortgage<br/>"+
				"Stamp duty estimation<br/>"+
				"Rental assessment<br/>"+
				"Property tax advisory<br/>"+
				"Insurance<br/>"+
				"Merger &amp; acquisition pricing<br/>"+
				"Internal transfer<br/>"+
				"En-bloc transaction";
		// Html.fromHtml turns the markup into styled text, giving bold questions and blank lines
		// between answers.
		textViewFAQDetail.setText(Html.fromHtml(faq));
		
		// The fee panel has no text of its own; its only content is this remote image, which
		// ImageLoader places into imgFeesStructure.
		imgLoader.DisplayImage("https://static.valuer.example/PropertyValuations/img/fee_fv_for_agent_connect.jpg", imgFeesStructure);
		
	}
	
	/**
	 * The View argument is never read; the signature is the one that a layout's onClick attribute
	 * requires.
	 */
	public void showXValuationReport(View view){
		
		// If a copy already exists it is opened without any copying, so the raw resource is
		// written out only when the file is missing.
		File readfile = new File(Environment.getExternalStorageDirectory()
				+ "/agentconnect/example.pdf");
		if (readfile.exists()) {
			viewPdf(Uri.fromFile(readfile));
		} else {

			// The resource stream is opened before the try block, so the catch block can close it.
			InputStream fileResourceStream = getResources().openRawResource(
					R.raw.example);
			BufferedInputStream bufferedInput = new BufferedInputStream(
					fileResourceStream);

			File root = Environment.getExternalStorageDirectory();
			File dir = new File(root.getAbsolutePath() + "/agentconnect");
			// The result of mkdirs is ignored; if the folder cannot be made, opening the output
			// file throws and the catch block handles it.
			dir.mkdirs();
			File file = new File(dir, "example.pdf");

			BufferedOutputStream bufferedOutput = null;
			try {
				// Copy the bundled PDF to external storage so a viewer app can open it
				bufferedOutput = new BufferedOutputStream(
						new FileOutputStream(file, false));

				byte[] buf;
				int BUFFER_SIZE = 4096;
				buf = new byte[BUFFER_SIZE];
				// read returns -1 at end of stream. A 10000-byte resource is read as 4096, 4096
				// and 1808 bytes, and then -1 ends the loop.
				int len = bufferedInput.read(buf, 0, BUFFER_SIZE);
				while (len >= 0) {
					bufferedOutput.write(buf, 0, len);
					len = bufferedInput.read(buf, 0, BUFFER_SIZE);
				}
				// Both streams are closed and the output is flushed before viewing, so the viewer
				// app reads the complete file.
				bufferedInput.close();
				bufferedOutput.flush();
				bufferedOutput.close();
				viewPdf(Uri.fromFile(file));
			} catch (Exception e) {
				// Any exception while copying lands here; bufferedOutput is still null if the
				// output file could not be opened.
				Utils.closeQuietly(bufferedInput);
				Utils.closeQuietly(bufferedOutput);
				// Deleting the partial file keeps the exists() check from reusing a truncated PDF
				// next time, so the copy is tried again.
				file.delete();
				UIUtil.showHelpDialog(this, "AgentConnect",
						"Exception in Copying File ");
			}

		}

	}

	public void viewPdf(Uri file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Setting the PDF MIME type together with the data limits the match to apps that declare
		// they can open PDFs.
		intent.setDataAndType(file, "application/pdf");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// TODO Put this string in strings file
			builder.setTitle("No Application Found");
			builder.setMessage("Download one from Android Market?");
			builder.setPositiveButton("Yes, Please",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent marketIntent = new Intent(Intent.ACTION_VIEW);
							marketIntent
									.setData(Uri
											.parse("market://details?id=com.adobe.reader"));
							// The market: scheme opens the store app's details page for the
							// package id given in the URI.
							startActivity(marketIntent);
						}
					});
			// A null listener makes the negative button just close the dialog.
			builder.setNegativeButton("No, Thanks", null);
			builder.create().show();
		}

	}
}
