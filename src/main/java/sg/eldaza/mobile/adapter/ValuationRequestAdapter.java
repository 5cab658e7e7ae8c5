/*
 * Binds a list of valuation requests to list rows, reusing inflated rows through a tag holder and
 * filling every field from the request's string values. The request status decides how each row
 * looks and what a tap on it opens. "P" or "M" leads to payment, "S" to photo upload and "C" to
 * the value screen, each started for a result so the hosting activity receives the outcome. Both
 * call controls go through callUOB, which asks for confirmation and, on newer platforms, for the
 * CALL_PHONE permission. In edit mode, set through setEditMode, each row shows a delete button; a
 * confirmed tap posts a cancel request and, once the response is handled, removes the row and
 * refreshes the list.
 */
package sg.eldaza.mobile.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.MyPdfViewActivity;
import sg.eldaza.mobile.activity.NewXValueActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.ValuationPaymentActivity;
import sg.eldaza.mobile.activity.ValuationPhotoUploadActivity;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.NumberToWordsConverter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.fragment.CurrentRequestFragment;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ValuationRequestAdapter extends BaseAdapter {

	private Context context;
	private List<SrxValuationRequestPO> lists;
	SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
	private CurrentRequestFragment currentRequestFragment;
	/**
	 * propertyKeyList and propertyValueList are parallel lists read from string arrays: the key at
	 * index i maps to the display value at the same index in getView. Only the two longer
	 * constructors fill them.
	 */
	List<String> propertyKeyList;
	List<String>propertyValueList;
	/**
	 * This constructor leaves the request list and both lookup lists null, so getCount reports no
	 * rows.
	 */
	public ValuationRequestAdapter(Context mycontext) {
		this.context = mycontext;
	}
	
	public ValuationRequestAdapter(Context mycontext, List<SrxValuationRequestPO> requestList) {
		this.context = mycontext;
		this.lists = requestList;
		propertyKeyList = Arrays.asList(context.getResources().getStringArray(R.array.cdResearchSubTypeKey));
		propertyValueList = Arrays.asList(context.getResources().getStringArray(R.array.cdResearchSubTypeValue));
	}
	
	/**
	 * Same as the two-argument constructor, but it also keeps the fragment reference.
	 */
	public ValuationRequestAdapter(Context mycontext, List<SrxValuationRequestPO> requestList, CurrentRequestFragment fragment) {
		this.context = mycontext;
		this.currentRequestFragment = fragment;
		this.lists = requestList;
		propertyKeyList = Arrays.asList(context.getResources().getStringArray(R.array.cdResearchSubTypeKey));
		propertyValueList = Arrays.asList(context.getResources().getStringArray(R.array.cdResearchSubTypeValue));
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Read only while getView binds a row, so a change made through setEditMode appears only after
	 * rows are rebound, for example after notifyDataSetChanged.
	 */
	private boolean isEditModeX = false;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ValuationRequestHoder holder;
		if (convertView == null) {
			holder = new ValuationRequestHoder();
			convertView = View.inflate(context, R.layout.valuation_request_row, null);
			convertView.setTag(holder);
		} else {
			holder = (ValuationRequestHoder) convertView.getTag();
		}

		final SrxValuationRequestPO po = lists.get(position);

		holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
		if (!StringUtil.isNullOrEmpty(po.projectName)) {
			holder.textViewName.setText(po.projectName);
		} else {
			holder.textViewName.setText("");
		}
		
		holder.textViewFullAddress = (TextView) convertView.findViewById(R.id.textView_address);
		if (!StringUtil.isNullOrEmpty(po.fullAddress)) {
			holder.textViewFullAddress.setText(po.fullAddress);
			holder.textViewFullAddress.setVisibility(View.VISIBLE);
		} else {
			holder.textViewFullAddress.setText("");
			holder.textViewFullAddress.setVisibility(View.GONE);
		}
		
		holder.textViewPropertyType = (TextView) convertView.findViewById(R.id.textView_propertyType);
		if (!StringUtil.isNullOrEmpty(po.propertyType)) {
			// Looks up the code in the key list and shows the value at the same index, so the
			// third key shows the third value. Codes that are not in the list show empty text.
			int positionForproperty = propertyKeyList.indexOf(po.propertyType);
			if (positionForproperty >= 0){
				String propertyType = propertyValueList.get(positionForproperty);
				holder.textViewPropertyType.setText(propertyType);
			} else{
				holder.textViewPropertyType.setText("");
			}
			
		} else {
			holder.textViewPropertyType.setText("");
		}

		holder.textViewSize = (TextView) convertView.findViewById(R.id.textViewSize);
		// The row is hidden only when both sizes are empty. A present sqm value is shown directly,
		// with the sqft part added in front if there is one. Otherwise sqm is derived with
		// StringUtil.sqftToSqm. The pattern rounds to whole units and groups thousands, so 1234.6
		// prints as 1,235.
		if (StringUtil.isNullOrEmpty(po.sizeSqft) && StringUtil.isNullOrEmpty(po.sizeSqm)) {
			holder.textViewSize.setText(null);
			holder.textViewSize.setVisibility(View.GONE);
		} else {
			
			if(!StringUtil.isNullOrEmpty(po.sizeSqm)){
				holder.textViewSize.setText((StringUtil.isNullOrEmpty(po.sizeSqft) ? "" : po.sizeSqft + " " + context.getString(R.string.sqft) + " | ")
						+ new DecimalFormat("###,###").format(Double.parseDouble(po.sizeSqm))+ " " + context.getString(R.string.sqm) + " (S)");
			} else{
				holder.textViewSize.setText(po.sizeSqft + " " + context.getString(R.string.sqft) + " | "
						+ new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(po.sizeSqft))) + " " + context.getString(R.string.sqm) + " (S)");
			}
			
			holder.textViewSize.setVisibility(View.VISIBLE);
		}
		// Extra area included in valuation details
		holder.textViewExtraArea = (TextView)convertView.findViewById(R.id.textViewExtraArea);
		// A value of "0" counts as no extra area. For types that CommonUtil.isHDB accepts, pesSize
		// is converted from sqft to sqm; for other types it is shown in sqft. The pattern keeps up
		// to two decimals, so 1234.5 prints as "1,234.5".
		if (!StringUtil.isNullOrEmpty(po.pesSize) && !po.pesSize.equals("0")) {
			if(CommonUtil.isHDB(Integer.parseInt(po.propertyType))){
				holder.textViewExtraArea.setText("Extra Area :"+new DecimalFormat("#,###,###.##").format(StringUtil.sqftToSqm(Double.parseDouble(po.pesSize)))+" Sqm");
			}else{
				holder.textViewExtraArea.setText("Extra Area :"+new DecimalFormat("#,###,###.##").format(Double.parseDouble(po.pesSize))+" Sqft");
			}
		}else{
			holder.textViewExtraArea.setText("");
		}
		holder.textViewRenovation = (TextView) convertView.findViewById(R.id.textViewRenovation);
		String renovation = "";
		// The dollar sign in the pattern is a literal prefix. A cost of "50000" with year "2015"
		// gives "Renovation :$50,000(2015)". A cost of "0" or an empty cost leaves the text empty
		// even when a year is set.
		if (!StringUtil.isNullOrEmpty(po.renovationCost) && !po.renovationCost.equals("0")) {
			renovation = "Renovation :"+new DecimalFormat("$###,###").format(Double.parseDouble(po.renovationCost));
			if (!StringUtil.isNullOrEmpty(po.renovationYear)) {
				renovation = renovation+ "(" + po.renovationYear + ")";
			}
		} 
		holder.textViewRenovation.setText(renovation);
		holder.textViewSRXValuationPrice = (TextView)convertView.findViewById(R.id.textView_valuationPrice);
		holder.textViewValuationPriceInWords = (TextView)convertView.findViewById(R.id.textView_valuationPriceInWords);
		// The price is shown both as a figure and in words. For "850000" the figure reads
		// "$850,000", followed by "Singapore Dollars" and the converter's wording of 850000.
		if (!StringUtil.isNullOrEmpty(po.srxValuationPrice) && !po.srxValuationPrice.equals("0")) {
			
			String srxValuationPrice = new DecimalFormat("$###,###").format(Double.parseDouble(po.srxValuationPrice));
			holder.textViewSRXValuationPrice.setText(srxValuationPrice);
			long price = Long.parseLong(po.srxValuationPrice);
			holder.textViewValuationPriceInWords.setText("Singapore Dollars "+ NumberToWordsConverter.convert(price));
		} else {
			holder.textViewSRXValuationPrice.setText("");
			holder.textViewValuationPriceInWords.setText("");
		}

		holder.textViewWaiting = (TextView)convertView.findViewById(R.id.textViewWarning);
		holder.valuationResult = (RelativeLayout)convertView.findViewById(R.id.srx_valuation_result);
		holder.arrowImage = (ImageView)convertView.findViewById(R.id.icon_blue_arrow_right);
		// The same status codes choose the tap target further below. "S" hides the arrow with
		// INVISIBLE rather than GONE, so the arrow keeps its space in the layout.
		String requestStatus = po.status;
		System.out.println("status "+requestStatus);
		if (requestStatus.equals("P") || requestStatus.equals("M")) {
			
			holder.textViewWaiting.setVisibility(View.VISIBLE);
			holder.textViewWaiting.setText("Pending payment...");
			holder.valuationResult.setVisibility(View.GONE);
			holder.arrowImage.setVisibility(View.VISIBLE);
		} else if (requestStatus.equals("S")) {
			
			holder.textViewWaiting.setVisibility(View.VISIBLE);
			holder.textViewWaiting.setText(context.getString(R.string.srxValuationWaitingMessage));
			holder.valuationResult.setVisibility(View.GONE);
			holder.arrowImage.setVisibility(View.INVISIBLE);
		} else {
			holder.textViewWaiting.setVisibility(View.GONE);
			holder.valuationResult.setVisibility(View.VISIBLE);
			holder.arrowImage.setVisibility(View.VISIBLE);
		}

		holder.imageViewReport = (ImageView)convertView.findViewById(R.id.imageViewValuationReport);
		// The else branch clears any listener, so a recycled row cannot open the PDF of the
		// request it showed before.
		if (!StringUtil.isNullOrEmpty(po.reportPdfUrl)) {
			holder.imageViewReport.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, MyPdfViewActivity.class);
					i.putExtra("reportPdfUrl", po.reportPdfUrl);
					context.startActivity(i);
				}
			});
		} else {
			holder.imageViewReport.setOnClickListener(null);
			holder.imageViewReport.setClickable(false);
		}
		
		
		holder.textViewCallIcon = (TextView) convertView.findViewById(R.id.textViewCall) ;
		// The text call control also records a lead for the current user id after starting the
		// call flow. The image call control below only starts the call flow.
		holder.textViewCallIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				callUOB(context);
				new LeadGenerationTask(context).setFeature("13")
						.setFromUserId(UserDao.getUserId(context))
						.setMedium("3").run();
			}
		
		});
		holder.imgCallIcon = (ImageView) convertView.findViewById(R.id.imageViewCall) ;
		holder.imgCallIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				callUOB(context);
			}
		
		});
		holder.textViewRefNo = (TextView) convertView.findViewById(R.id.textViewRefNo);
		if (!StringUtil.isNullOrEmpty(po.id)) {
			// Html.fromHtml renders the id in bold after the label.
			holder.textViewRefNo.setText(Html.fromHtml("Ref #: <b>"+po.id+"</b>"));
		} else {
			holder.textViewRefNo.setText("");
		}

		holder.textViewRequestedDate = (TextView) convertView.findViewById(R.id.textView_requestDate);
		// DateUtil parses dateCreate with the "dd-MMM-yyyy" pattern, then formats it as
		// dd/MM/yyyy. If either step throws, the text is cleared but its visibility is left as the
		// recycled row had it.
		if (!StringUtil.isNullOrEmpty(po.dateCreate)) {
			try {
				String date = "Requested on:"+ DateUtil.convert(DateUtil.convert(po.dateCreate, "dd-MMM-yyyy"), "dd/MM/yyyy");
				holder.textViewRequestedDate.setText(date);
				holder.textViewRequestedDate.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				holder.textViewRequestedDate.setText("");
			}
		} else{
			holder.textViewRequestedDate.setVisibility(View.GONE);
		}
		holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
		// The listener captures the position and request from this bind, and a confirmed delete
		// passes both to cancelValuationRequest. With edit mode off, the button is only hidden and
		// its old listener stays attached.
		if(isEditModeX){
			holder.btnDelete.setVisibility(View.VISIBLE);
			holder.btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context).setMessage("Are you sure you want to delete?")
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											
											int positionToDelete = position;
											cancelValuationRequest(po.id, positionToDelete);
										}
									}).show();
				}
			});
		}else{
			holder.btnDelete.setVisibility(View.GONE);
		}
		// The row tap copies request fields into an XValuationRequestPo and starts an activity for
		// a result using a CurrentRequestFragment request code. Because the context is cast to
		// Activity, the adapter must be built with an Activity context. Statuses other than P, M,
		// S and C do nothing on tap.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (po.status.equals("P") || po.status.equals("M")) {
					
					// The payment screen receives the request id, the copied request and the price
					// string as separate extras.
					XValuationRequestPo xValuationRequestPo = new XValuationRequestPo();
					xValuationRequestPo.projectName = po.projectName;
					xValuationRequestPo.fullAddress = po.fullAddress;
					xValuationRequestPo.sizeSqft = po.sizeSqft;
					xValuationRequestPo.renovationCost = po.renovationCost;
					xValuationRequestPo.renovationYear = po.renovationYear;
					xValuationRequestPo.srxValuationRequestId = po.id;
					xValuationRequestPo.dateRequestedReadable = po.dateCreate;
					xValuationRequestPo.pesSize = po.pesSize;
					xValuationRequestPo.postalCode = po.postalCode;
					xValuationRequestPo.propertyType = po.propertyType;
					
					String xValuationPaymentPrice = po.price;
					Intent intent = new Intent(context, ValuationPaymentActivity.class);
					intent.putExtra("valuationRequestId", po.id);
					intent.putExtra("ValuationRequest", xValuationRequestPo);
					intent.putExtra("priceCharge", xValuationPaymentPrice);
					((Activity) context).startActivityForResult(intent, CurrentRequestFragment.MAKE_PAYMENT_FOR_REQUEST);
				} else if (po.status.equals("S")) {
					
					// The photo upload branch copies fewer fields; postal code, property type and
					// extra area are not passed.
					XValuationRequestPo xValuationRequestPo = new XValuationRequestPo();
					xValuationRequestPo.projectName = po.projectName;
					xValuationRequestPo.fullAddress = po.fullAddress;
					xValuationRequestPo.sizeSqft = po.sizeSqft;
					xValuationRequestPo.renovationCost = po.renovationCost;
					xValuationRequestPo.renovationYear = po.renovationYear;
					xValuationRequestPo.dateRequestedReadable = po.dateCreate;
					xValuationRequestPo.srxValuationRequestId = po.id;
					Intent i = new Intent(context, ValuationPhotoUploadActivity.class);
					i.putExtra("ValuationRequest", xValuationRequestPo);
					((Activity) context).startActivityForResult(i, CurrentRequestFragment.UPLOAD_PHOTOS_FOR_VALUATION);
				} else if (po.status.equals("C")){
					// The completed branch copies the fullest set, including the valuation price,
					// status, listing fields and goodwill percent, and it sends xValue as an empty
					// string.
					Intent i = new Intent(context, NewXValueActivity.class);
					i.putExtra("FROM_TYPE", NewXValueActivity.FROM_TYPE_VALUATION);
					XValuationRequestPo xpo = new XValuationRequestPo();

					xpo.projectName = po.projectName;
					xpo.pesSize = po.pesSize;
					xpo.propertyType = po.propertyType;
					xpo.postalCode = po.postalCode;
					xpo.sizeSqft = po.sizeSqft;
					xpo.srxValuationPrice = po.srxValuationPrice;
					xpo.srxValuationStatus = po.status;
					xpo.srxValuationRequestId = po.id;
					xpo.renovationCost = po.renovationCost;
					xpo.renovationYear = po.renovationYear;
					xpo.xValue = "";
					xpo.xListing = po.xListing;
					xpo.listingPrice = po.listingPrice ;
					xpo.goodWillPercent = po.goodWillPercent;
					xpo.id = po.id;
					xpo.fullAddress = po.fullAddress;
					xpo.dateRequestedReadable = po.dateCreate;
					System.out.println("srxValuationRequestId 1"+xpo.srxValuationRequestId);
					i.putExtra("VALUATION_REQUEST", xpo);
					((Activity) context).startActivityForResult(i, CurrentRequestFragment.UPDATE_X_VALUE_REQUEST);
				}
				
			}
		});

		return convertView;
	}
	/**
	 * The method first checks that the device has telephony. After the user confirms, the number
	 * is dialled directly below API 23, where the permission is granted at install time. From API
	 * 23 on, if CALL_PHONE is missing, it only requests the permission with code 131313 and places
	 * no call, so the user has to tap again once the permission is granted.
	 */
	public void callUOB(final Context context) {
		if (isIntentAvailable(context, Intent.ACTION_CALL)) {
			UIUtil.getAlertDialogBuilder(context).setMessage("Call " + "5550 123" + " ?").setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						String url = "tel:5550123";
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
						context.startActivity(intent);
					} else {
						if (context.checkSelfPermission( Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 131313);
						} else {
							String url = "tel:5550123";
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
							context.startActivity(intent);
						}
					}
					
				}
			}).setNegativeButton(R.string.no, null).setTitle("AgentConnect").create().show();
		} else {
			// Without telephony, the method only shows an information dialog; its OK button simply
			// closes the dialog.
			UIUtil.getAlertDialogBuilder(context).setMessage("This device doesn't support phone call").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
		}
	}
	// Only checks whether the device has telephony; the action is not used.
	private static boolean isIntentAvailable(Context context, String action) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * This only stores the flag and does not refresh the list itself.
	 */
	public void setEditMode(boolean editMode) {
		this.isEditModeX = editMode;
	}
	/**
	 * The request id is wrapped in a one-element JSON array, so id 123 is sent as ["123"] in the
	 * requestIds parameter next to the cancel action. The request is posted to the base URL plus
	 * the agent path, with "Success" and response checking set on the task. On a handled response,
	 * the row at the position captured at bind time is removed, unless that position is -1. This
	 * assumes the list has not shifted since the row was bound.
	 */
	private void cancelValuationRequest(String requestId, final  int position) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "cancelSrxValuationRequests");
		JSONArray array = new JSONArray();
		array.put(requestId);
		System.out.println("json array string "+array.toString());
		parameters.put("requestIds", array.toString());

		new SimpleRequestResponseTask(context, PackageUtil.getBaseUrl(context) + "/common/sveMobile.agent", parameters, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				System.out.println("cancelSrxValuationRequests return " + json.toString());
				if(position!= -1)
				lists.remove(position);
				notifyDataSetChanged();
			}
		})
		.setCloseWhenError(false).setCheckResponse(true).execute();


	}
	/**
	 * One holder is created per inflated row and kept as the row's tag. getView reassigns its view
	 * fields on every bind.
	 */
	public static class ValuationRequestHoder {
		TextView textViewName;
		TextView textViewFullAddress;
		TextView textViewPropertyType;
		TextView textViewSize;
		TextView textViewExtraArea;
		TextView textViewRenovation;
		TextView textViewSRXValuationPrice;
		TextView textViewValuationPriceInWords;
		TextView textViewWaiting;
		TextView textViewRequestedDate;
		TextView textViewCallIcon;
		ImageView imgCallIcon;
		TextView textViewRefNo;
		RelativeLayout valuationResult;
		ImageView imageViewReport;
		ImageView arrowImage;
		Button btnDelete;
	}
}
