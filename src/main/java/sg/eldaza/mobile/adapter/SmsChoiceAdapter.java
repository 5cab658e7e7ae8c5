/*
 * Lists the installed apps that can handle a SENDTO intent with an smsto: URI, each with its label
 * and icon, and launches the one tapped, addressed to the given number and optionally carrying a
 * message body. Both constructors query the package manager once and cache a three-slot array per
 * app: name, icon and component. getView reads these slots through the INDEX_ constants. On a tap,
 * the number string, split on SMS_DELIMITER, is rebuilt with the delimiter the chosen app expects
 * and put into the address extra and the smsto: URI. The intent is then pinned to that app's
 * component and started from the adapter's context.
 */
package sg.eldaza.mobile.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;

public class SmsChoiceAdapter extends BaseAdapter {

	/**
	 * Separator expected between recipients in the number string passed in, and the delimiter used
	 * on launch for most apps.
	 */
	public static final String SMS_DELIMITER = ";";

	private final String PACKAGE_NAME_NATIVE_SMS = "com.android.mms";
	private final String PACKAGE_NAME_HANDCENT_SMS = "com.handcent.nextsms";
	private final String PACKAGE_NAME_GO_SMS = "com.jb.gosms";
	private final String PACKAGE_NAME_CHOMP_SMS = "com.p1.chompsms";
	
	/**
	 * Layout of each smsList entry: TOTAL_INDEXS is the array length and the other three are slot
	 * positions, read back with casts in getView.
	 */
	private final int TOTAL_INDEXS = 3;
	private final int INDEX_NAME = 0;
	private final int INDEX_ICON = 1;
	private final int INDEX_COMPONENT_NAME = 2;
	
	//smsList contains array of object
	//first element is sms name and second element is icon of the app
	//third element is the component name of the sms activity
	private List<Object[]> smsList;
	
	private Context context;

	private String number;
	private String message;

	/**
	 * Without a message, so a launch never adds an sms_body extra.
	 */
	public SmsChoiceAdapter(Context context, String number) {
		this.context = context;
		this.number = number;
		PackageManager pm = context.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones an
		// implicit startActivity can reach.
		List<ResolveInfo> resoveInfos = pm.queryIntentActivities(
				generateSmsCapableIntent(),
				PackageManager.MATCH_DEFAULT_ONLY);

		smsList = new ArrayList<Object[]>();

		for (ResolveInfo ri : resoveInfos) {
			Object[] objects = new Object[TOTAL_INDEXS];
			objects[INDEX_NAME] = ri.activityInfo.applicationInfo.loadLabel(pm)
					.toString();
			objects[INDEX_ICON] = ri.activityInfo.applicationInfo.loadIcon(pm);
			// Stored so a tap can launch exactly this activity instead of letting the system pick.
			objects[INDEX_COMPONENT_NAME] = new ComponentName(
					ri.activityInfo.packageName, ri.activityInfo.name);
			smsList.add(objects);
		}
	}

	/**
	 * Same app lookup as the two-argument constructor, plus a message that is sent as sms_body.
	 */
	public SmsChoiceAdapter(Context context, String number, String message) {
		this.context = context;
		this.number = number;
		this.message = message;
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resoveInfos = pm.queryIntentActivities(
				generateSmsCapableIntent(),
				PackageManager.MATCH_DEFAULT_ONLY);

		smsList = new ArrayList<Object[]>();

		for (ResolveInfo ri : resoveInfos) {
			Object[] objects = new Object[TOTAL_INDEXS];
			objects[INDEX_NAME] = ri.activityInfo.applicationInfo.loadLabel(pm)
					.toString();
			objects[INDEX_ICON] = ri.activityInfo.applicationInfo.loadIcon(pm);
			objects[INDEX_COMPONENT_NAME] = new ComponentName(
					ri.activityInfo.packageName, ri.activityInfo.name);
			smsList.add(objects);
		}
	}

	@Override
	public int getCount() {
		return smsList.size();
	}

	@Override
	public Object getItem(int position) {
		return smsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		if (row == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = layoutInflater.inflate(R.layout.smschoice_row, parent, false);
		}
		
		TextView textView = (TextView) row.findViewById(R.id.textView_ssmChoice_name);
		textView.setText((String) smsList.get(position)[INDEX_NAME]);
		ImageView imageView = (ImageView) row
				.findViewById(R.id.imageView_ssmChoice_icon);
		imageView.setImageDrawable((Drawable) smsList.get(position)[INDEX_ICON]);

		// Copy of the row position for the click listener, which looks up this row's component
		// when tapped.
		final int positionFinal = position;
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A fresh intent on every tap, so the extras and data from an earlier launch never
				// carry over.
				Intent intent = generateSmsCapableIntent();

				intent.setComponent((ComponentName) smsList
						.get(positionFinal)[INDEX_COMPONENT_NAME]);
				if (!StringUtil.isNullOrEmpty(number)) {
					// dealing with Samsung handset
					// by default, Samsung native SMS app using "," instead of
					// ";" for multiple numbers
					String[] numbers = number.split(SMS_DELIMITER);
					String revisedNumber = "";
					String delimiter = getSMSAppDelimiter(((ComponentName)smsList.get(positionFinal)[INDEX_COMPONENT_NAME]).getPackageName());
					
					for(String number:numbers){
						if (!StringUtil.isNullOrEmpty(number)) {
							revisedNumber+=number+delimiter;
						}
					}
					// The rebuilt numbers go into both the address extra and the smsto: data URI,
					// which replaces the bare smsto: set by generateSmsCapableIntent.
					intent.putExtra("address", revisedNumber);
					intent.setData(Uri.parse("smsto:"+revisedNumber));
					
					// For this one package only the data URI carries the numbers; the address
					// extra is taken out again.
					if(PACKAGE_NAME_HANDCENT_SMS.equals(((ComponentName)smsList.get(positionFinal)[INDEX_COMPONENT_NAME]).getPackageName())){
						intent.removeExtra("address");
					}
				}
				// Checked separately from the number, so a message is attached even when no
				// recipient was given.
				if(!StringUtil.isNullOrEmpty(message)){
					intent.putExtra("sms_body",message);
				}

				context.startActivity(intent);
			}
		});

		return row;
	}

	/**
	 * Returns a comma only when the device manufacturer string contains the checked text, in any
	 * case, and the package is the native messaging app; otherwise it returns SMS_DELIMITER.
	 */
	private String getSMSAppDelimiter(String packageName) {
		String delimiter = SMS_DELIMITER;
		if (Build.MANUFACTURER.toLowerCase().contains("samsung") && packageName.equals(PACKAGE_NAME_NATIVE_SMS)) {
			delimiter = ",";
		}

		return delimiter;
	}
	
	/**
	 * Shared by the app query and every launch, so the listed apps are exactly the ones that can
	 * take the intent sent on a tap.
	 */
	private Intent generateSmsCapableIntent() {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:"));
		
		return intent;
	}
	
}
