/*
 * Shows an availability and price summary built from serialized intent extras, in one of two
 * modes, and can share a PNG snapshot of it. When a summary list is present, status counts are
 * tallied from it and the price section is hidden. Otherwise, prepared status and price totals
 * plus two breakdown lists fill the labels and two graphs. The export action draws the top frame
 * into a PNG in a storage folder and offers it through a send chooser.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.domain.SummaryBreakdownByPricePO;
import sg.eldaza.mobile.domain.SummaryBreakdownByStatusPO;
import sg.eldaza.mobile.domain.SummarySummaryPO;
import sg.eldaza.mobile.fragment.SummaryBreakdownHelper;
import sg.eldaza.mobile.fragment.SummarySummaryHelper;

public class ExportSummaryActivity extends BaseActivity{
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState){
	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.export_summary);
		
		String title = getIntent().getStringExtra("title");
		TextView title_textView = (TextView)findViewById(R.id.textView_title);
		title_textView.setText(title);
		
		// Breakdown-mode extras are read every time but used only when summaryList is absent.
		availabilityTotalPO = (SummaryBreakdownByStatusPO)getIntent().getSerializableExtra("availabilityTotalCount");
		availablitySummaryList = (ArrayList<SummaryBreakdownByStatusPO>)getIntent().getSerializableExtra("availabilitySummaryList");
	
		priceTotalPO = (SummaryBreakdownByPricePO)getIntent().getSerializableExtra("priceTotalCount");
		priceBreakdownList = (ArrayList<SummaryBreakdownByPricePO>)getIntent().getSerializableExtra("priceBreakdownList");

		summaryList = (ArrayList<SummarySummaryPO>)getIntent().getSerializableExtra("summaryList");
		
		// A null summaryList selects breakdown mode, which needs availabilityTotalPO and
		// priceTotalPO to be present; otherwise the status summary is shown.
		if(summaryList == null){
			populateBreakdownView();
		}else{
			populateSummaryView();
		}
		
		// Back closes the screen without setting a result.
		findViewById(R.id.textView_back).setOnTouchListener(new OnTouchEffectInterface(){

			@Override
			public void doAction(View v) {
				
				finish();
				
			}
			
		});
		
		findViewById(R.id.textView_exportAsImage).setOnTouchListener(new OnTouchEffectInterface(){

			@Override
			public void doAction(View v) {
				
				File bitmapFile = getScreenShot();
				// A null file means the PNG could not be written, so nothing is shared.
				if(bitmapFile == null){
					return;
				}
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				
				intent.setType("text/html");
				intent.putExtra(Intent.EXTRA_SUBJECT, "Summary Chart");
				// The receiver reads the image through FileContentProvider with a one-off read grant.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://sg.eldaza.mobile.activity/" + bitmapFile.getAbsolutePath()));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				
				startActivity(Intent.createChooser(intent, "Send email using"));
				
			}
		});
		
	}

	private void populateSummaryView(){
		
		// INVISIBLE hides the price section but keeps its layout space, unlike GONE.
		findViewById(R.id.linearlayout_priceBreakdownContainer).setVisibility(View.INVISIBLE);
		
		// Counts stay as strings and default to "0" for any status missing from the list.
		String availableCount = "0";
		String soldCount = "0";
		String reservedCount = "0";
		
		int total = 0;

		for(SummarySummaryPO summaryPO : summaryList){
			// Only counts that pass StringUtil.isInteger are used. A later entry with the same
			// status replaces an earlier one, and counts under other status codes still add to the
			// total. E.g. A=5, R=2, S=3 and one other status with 1 gives a total of 11, while the
			// three labels show 5, 2 and 3.
			if(StringUtil.isInteger(summaryPO.getCount())){
				if("A".equals(summaryPO.getStatus())){
					availableCount =  summaryPO.getCount(); 
				}else if("R".equals(summaryPO.getStatus())){
					reservedCount =  summaryPO.getCount();
				}else if("S".equals(summaryPO.getStatus())){
					soldCount =  summaryPO.getCount();
				} 								
				total  = total + Integer.parseInt(summaryPO.getCount());				
			}
		}
		
		TextView totalReserved_textView = (TextView) findViewById(R.id.textView_totalReserved);
		totalReserved_textView.setText(String.valueOf(reservedCount));
		
		TextView totalSold_textView = (TextView) findViewById(R.id.textView_totalSold);
		totalSold_textView.setText(String.valueOf(soldCount));
		
		TextView totalAvailable_textView = (TextView) findViewById(R.id.textView_totalAvailable);
		totalAvailable_textView.setText(String.valueOf(availableCount));
		
		TextView totalTotal_textView = (TextView) findViewById(R.id.textView_totalTotal);
		totalTotal_textView.setText(String.valueOf(total));
		
		// The graph is built from the same three strings shown in the labels.
		View graphView = SummarySummaryHelper.generateGraph(this, reservedCount, soldCount, availableCount);

		RelativeLayout availabilityGraph_relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_availabilityGraph);
		
		availabilityGraph_relativeLayout.addView(graphView);
		
	}
	
	private  void populateBreakdownView(){
		
		// Makes the price section visible, the opposite of summary mode.
		findViewById(R.id.linearlayout_priceBreakdownContainer).setVisibility(View.VISIBLE);
		
		TextView totalReserved_textView = (TextView) findViewById(R.id.textView_totalReserved);
		totalReserved_textView.setText(String.valueOf(availabilityTotalPO.getReservedCount()));
		
		TextView totalSold_textView = (TextView) findViewById(R.id.textView_totalSold);
		totalSold_textView.setText(String.valueOf(availabilityTotalPO.getSoldCount()));
		
		TextView totalAvailable_textView = (TextView) findViewById(R.id.textView_totalAvailable);
		totalAvailable_textView.setText(String.valueOf(availabilityTotalPO.getAvailableCount()));
		
		TextView totalTotal_textView = (TextView) findViewById(R.id.textView_totalTotal);
		totalTotal_textView.setText(String.valueOf(availabilityTotalPO.getTotalCount()));
		
		TextView avgPSF_textView = (TextView) findViewById(R.id.textView_avgPSF);
		// Price figures come from the price totals; the counts above come from the status totals.
		avgPSF_textView.setText(NumberUtil.formatPriceComma(priceTotalPO.getAvgPSF()));
		
		TextView lowPrice_textView = (TextView) findViewById(R.id.textView_lowPrice);
		lowPrice_textView.setText(NumberUtil.formatPriceComma(priceTotalPO.getMinPrice()));
		
		TextView hiPrice_textView = (TextView) findViewById(R.id.textView_hiPrice);
		hiPrice_textView.setText(NumberUtil.formatPriceComma(priceTotalPO.getMaxPrice()));
		
		View statusGraphView =SummaryBreakdownHelper.generateAvailabilityBreakdownGraph(this, availablitySummaryList);

		RelativeLayout availabilityGraph_relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_availabilityGraph);
		
		availabilityGraph_relativeLayout.addView(statusGraphView);
		
		
		View priceGraphView =SummaryBreakdownHelper.generatePriceBreakdownGraph(this, priceBreakdownList);

		RelativeLayout priceGraph_relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_priceGraph);
		
		priceGraph_relativeLayout.addView(priceGraphView);
	}
	
	private File getScreenShot() {
		
		FrameLayout frameLayout_top = (FrameLayout) findViewById(R.id.framelayout_top);
		
		// Draws only the framelayout_top container, not the whole window, into the bitmap.
		Bitmap bitmapImage = ImageUtil.getBitmapFromView(this, frameLayout_top);
		
		File sdCard;
		// Uses an LPIImageCache folder on external storage when it is mounted, else the app's
		// cache directory.
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			sdCard = new File(Environment.getExternalStorageDirectory(), "LPIImageCache");
		}else{
			sdCard = getCacheDir();
		}
		if(!sdCard.exists()) {
            sdCard.mkdirs();
		}
		// The name is fixed, so each export overwrites the previous image.
		File f = new File(sdCard, "exportSummaryImage.png");
		
		// If writing fails, the error is printed and null is returned.
		try {
			
			FileOutputStream fos = new FileOutputStream(f);
			// compress returns false when encoding fails. PNG is lossless, so the quality value of
			// 100 has no effect on it.
			boolean written = bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			if(!written){
				return null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return f;
	}
	
	/**
	 * Summary-mode data; whether it is present decides which populate method runs.
	 */
	private List<SummarySummaryPO> summaryList;
	
	/**
	 * Breakdown-mode status totals. Like the lists below, it is filled only from extras in
	 * onCreate.
	 */
	private SummaryBreakdownByStatusPO availabilityTotalPO;
	
	private List<SummaryBreakdownByStatusPO> availablitySummaryList;
	
	private SummaryBreakdownByPricePO priceTotalPO;
	
	private List<SummaryBreakdownByPricePO> priceBreakdownList;
	
	/**
	 * onCreate sets its own layout again and reads its own extras, so the other two overrides do
	 * nothing.
	 */
	@Override
	int getRootLayout() {
		return R.layout.export_summary;
	}
	
	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
	}
}
