/*
 * When tapped, this shows an info alert if the number is null or empty. Otherwise it opens a
 * SimpleRowsDialog whose rows come from an SmsChoiceAdapter built with the number and message.
 */
package sg.eldaza.mobile.listener;

import android.content.Context;
import android.view.View;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;

public class SimpleSmsOnClickListener implements View.OnClickListener{

	/**
	 * The message is never read here; it is only passed through to the adapter when the dialog
	 * opens.
	 */
	private String message;
	private String number;
	private Context context;


	public SimpleSmsOnClickListener(Context context,String number, String message) {
		this.number = number;
		this.context = context;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		if(StringUtil.isNullOrEmpty(number)){
			UIUtil.getAlertDialog(context, context.getString(R.string.info), context.getString(R.string.phoneNumberEmpty)).show();
		}else{
			new SimpleRowsDialog(context, null,new SmsChoiceAdapter(context,number,message)).show();
		}
	}

}
