/*
 * Checks and requests the external-storage runtime permissions, and offers a shortcut to the app's
 * system settings page when they are refused. Below API 23 (M) these permissions are granted at
 * install, so the presence check reports granted and both request methods do nothing. A typical
 * flow is to test with PermissionGrantedForStorage, call requestStoragePermission if needed, and
 * then pass the names and results from the activity's onRequestPermissionsResult to
 * checkPermissionGrantedForStorage. The Context is cast to Activity wherever a request or an
 * activity launch is made, so those calls require an Activity.
 */
package sg.eldaza.mobile.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

	/**
	 * Request code used by the one-argument requestStoragePermission, to be matched in
	 * onRequestPermissionsResult.
	 */
	public static final int MY_PERMISSIONS_REQUEST_STORAGE = 512;

	/**
	 * Gives false on API 23+ if write or read storage is missing. The list is only used for its
	 * size here.
	 */
	public static boolean PermissionGrantedForStorage(Context activity) {
		boolean granted = true;
		List<String> requiredPermissions = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (activity.checkSelfPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED)
				requiredPermissions
						.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) 
					!= PackageManager.PERMISSION_GRANTED)
					requiredPermissions
							.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			if (requiredPermissions != null && requiredPermissions.size() > 0) {
				
				granted = false;
			}
		}
		return granted;
	}

	public static void requestStoragePermission(final Context activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> requiredPermissions = new ArrayList<String>();
			if (activity.checkSelfPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED)
				requiredPermissions
						.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) 
					!= PackageManager.PERMISSION_GRANTED)
					requiredPermissions
							.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			if (requiredPermissions != null && requiredPermissions.size() > 0) {
				String[] requiredPermissionArray = new String[requiredPermissions
						.size()];
				requiredPermissionArray = requiredPermissions
						.toArray(requiredPermissionArray);
				// Asks only for the permissions still missing, so ones already granted are not
				// prompted again. The answer arrives later in the activity's
				// onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_STORAGE.
				ActivityCompat.requestPermissions((Activity) activity,
						requiredPermissionArray,
						MY_PERMISSIONS_REQUEST_STORAGE);
			}
		}
	}

	/**
	 * Variant that takes the caller's request code, and checks and requests write access only, not
	 * read.
	 */
	public static void requestStoragePermission(final Context activity,
			int permissionRequest) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> requiredPermissions = new ArrayList<String>();
			if (activity.checkSelfPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED)
				requiredPermissions
						.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (requiredPermissions != null && requiredPermissions.size() > 0) {
				String[] requiredPermissionArray = new String[requiredPermissions
						.size()];
				requiredPermissionArray = requiredPermissions
						.toArray(requiredPermissionArray);
				ActivityCompat.requestPermissions((Activity) activity,
						requiredPermissionArray, permissionRequest);
			}
		}
	}

	/**
	 * Pairs each permission name with the result at the same index. It returns true only when both
	 * write and read are reported granted. A result array shorter than the names counts the
	 * missing entries as denied, and empty arrays give false.
	 */
	public static boolean checkPermissionGrantedForStorage(
			String permissions[], int[] grantResults) {
		boolean isWriteGranted = false;
		boolean isReadGranted = false;
		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];

			if (Manifest.permission.WRITE_EXTERNAL_STORAGE
					.equalsIgnoreCase(permission)) {
				if (i < grantResults.length
						&& grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					isWriteGranted = true;
				}
			}
			if (Manifest.permission.READ_EXTERNAL_STORAGE
					.equalsIgnoreCase(permission)) {
				if (i < grantResults.length
						&& grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					isReadGranted = true;
				}
			}
		}
		return (isWriteGranted && isReadGranted);
	}
	
	/**
	 * Yes hands requestCode to goToAppSetting; No only closes the dialog.
	 */
	public static void showPermissionSettingYesNO(final Context appContext,
			String message, final int requestCode) {
		UIUtil.getAlertDialogBuilder(appContext)
				.setTitle("Agent Connect")
				.setMessage(message)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								goToAppSetting(appContext, requestCode);
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}
	
	/**
	 * Opens the system details page for this app's package, where the user can grant permissions
	 * by hand. The outcome returns to the Activity's onActivityResult under requestCode, so
	 * context must be an Activity.
	 */
	public static void goToAppSetting(Context context, int requestCode) {
	    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
	    intent.setData(uri);
	    ((Activity)context).startActivityForResult(intent, requestCode);
	}

}
