/*
 * Shows a titled list dialog of map choices. On a tap, it starts the matching map activity and
 * passes the postal code and project name as extras under postalCode and projectName.
 */
package sg.eldaza.mobile.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import sg.eldaza.mobile.activity.GoogleMapActivity;
import sg.eldaza.mobile.activity.LithosheetActivity;
import sg.eldaza.mobile.activity.OneMapActivity;
import sg.eldaza.mobile.activity.R;

public class MapSelectorDialog {

	public static final String MAP_SELECTOR_GOOGLE_MAP = "Google Map";
	public static final String MAP_SELECTOR_ONE_MAP = "OneMap";
	public static final String MAP_SELECTOR_LITHOSHEET = "Lithosheet";

	public static void show(final Context context, final String[] menus, final String postalCode, final String projectName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.map_switchTo));
		builder.setItems(menus, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String clickedItem = menus[item].toString();
				// Labels are matched exactly against the three constants. Any other label falls
				// back to GoogleMapActivity, so menus may hold any subset of them.
				Class<?> clazz = GoogleMapActivity.class;
				if (MAP_SELECTOR_GOOGLE_MAP.equals(clickedItem)) {
					clazz = GoogleMapActivity.class;
				} else if (MAP_SELECTOR_ONE_MAP.equals(clickedItem)) {
					clazz = OneMapActivity.class;
				} else if (MAP_SELECTOR_LITHOSHEET.equals(clickedItem)) {
					clazz = LithosheetActivity.class;
				}
				Intent intent = new Intent(context, clazz);
				Bundle bundle = new Bundle();
				bundle.putString("postalCode", postalCode);
				bundle.putString("projectName", projectName);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
