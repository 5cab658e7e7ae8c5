/*
 * A three-item chooser for camera, photo library and Dropbox that launches the matching activity
 * for result under its own request code, for the caller's onActivityResult to handle. For the
 * camera it first creates a temp file in the FileCache directory and passes the file's path to
 * listener.onClickCamera. It then launches capture with that file as the output, so the caller
 * knows where the image will be written. On API 23 and above the camera choice goes through
 * askAllPermissionGranted. That method either sends the user to the app's settings when storage
 * permissions are missing or runs the same capture. The two constructors differ in whether the
 * builder and the camera and library launches use an Activity or a Fragment.
 */
package sg.eldaza.mobile.dialog;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.dropbox.chooser.android.DbxChooser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sg.eldaza.mobile.activity.ExternalPhotoPickerActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.image.FileCache;

public class PhotoPickerDialog {

    /**
     * Request codes the caller matches in onActivityResult to tell camera, library and Dropbox
     * results apart.
     */
    public static final int REQUEST_FROM_CAMERA = 90838765;
    public static final int REQUEST_FROM_PHOTO_LIBRARY = 2783456;
    public static final int DBX_CHOOSER_REQUEST = 21111111;
    /**
     * Built once per instance in the constructor; show() reuses it.
     */
    private Dialog dialog;
    private Activity activity;
    private ActionsListener listener;
    /**
     * Replaced with a new chooser on each Dropbox pick.
     */
    private DbxChooser mChooser;

    public PhotoPickerDialog(final Activity activity, ActionsListener listener) {
        this.activity = activity;
        this.listener = listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.pickPhotos);
        builder.setItems(new String[]{activity.getString(R.string.camera), activity.getString(R.string.photoLibrary), activity.getString(R.string.dropbox)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into the items array above: 0 camera, 1 photo library, 2
                // Dropbox.
                if (which == 0) {
                    // Below API 23 storage permissions need no runtime grant, so capture starts at
                    // once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        File photoFile = null;
                        try {
                            // On IOException photoFile stays null and nothing is launched, with no
                            // message to the user.
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            // continue
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // The path is handed over before the camera starts, so the caller
                            // holds it when the capture result arrives.
                            PhotoPickerDialog.this.listener.onClickCamera(photoFile.getAbsolutePath());

                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            activity.startActivityForResult(intent, REQUEST_FROM_CAMERA);
                        }
                    } else {
                        askAllPermissionGranted();
                    }
                } else if (which == 1) {
                    activity.startActivityForResult(new Intent(activity, ExternalPhotoPickerActivity.class), REQUEST_FROM_PHOTO_LIBRARY);
                } else if (which == 2) {
                    mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
                    // DIRECT_LINK asks the chooser to return direct links to the picked files.
                    DbxChooser.ResultType mResultType = DbxChooser.ResultType.DIRECT_LINK;
                    mChooser.forResultType(mResultType)
                            .launch(activity, DBX_CHOOSER_REQUEST);

                }

            }
        });
        // The null listener means Cancel only closes the chooser.
        builder.setNeutralButton(R.string.cancel, null);
        dialog = builder.create();
    }

    /**
     * The builder uses the fragment's activity as its context, and camera and library results go
     * to the fragment. Labels, the library intent and the Dropbox launch use the activity
     * parameter.
     */
    public PhotoPickerDialog(final Fragment fragment, ActionsListener listener, final Activity activity) {
        this.activity = activity;
        this.listener = listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.pickPhotos);
        builder.setItems(new String[]{activity.getString(R.string.camera), activity.getString(R.string.photoLibrary), activity.getString(R.string.dropbox)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            // continue
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            PhotoPickerDialog.this.listener.onClickCamera(photoFile.getAbsolutePath());

                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            // Launched from the fragment so the result reaches the fragment's
                            // onActivityResult.
                            fragment.startActivityForResult(intent, REQUEST_FROM_CAMERA);
                        }
                    } else {
                        // This path launches capture from the activity, so its result reaches the
                        // activity rather than the fragment.
                        askAllPermissionGranted();
                    }
                } else if (which == 1) {
                    fragment.startActivityForResult(new Intent(activity, ExternalPhotoPickerActivity.class), REQUEST_FROM_PHOTO_LIBRARY);
                } else if (which == 2) {
                    mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
                    DbxChooser.ResultType mResultType = DbxChooser.ResultType.DIRECT_LINK;
                    // Launched from the activity, so the Dropbox result reaches the activity even
                    // when a fragment built this dialog.
                    mChooser.forResultType(mResultType)
                            .launch(activity, DBX_CHOOSER_REQUEST);
                }

            }
        });
        builder.setNeutralButton(R.string.cancel, null);
        dialog = builder.create();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void askAllPermissionGranted() {
        // Gathers each storage permission not yet granted; an empty list means capture can
        // proceed.
        List<String> requiredPermissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (this.activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (this.activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // No runtime request is made: OK opens this app's details screen in system settings,
            // and Cancel only closes the message.
            if (requiredPermissions != null && requiredPermissions.size() > 0) {
                this.showMessageOKCancel("You need to allow access to your  storage to save photo from camera",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                intent.setData(uri);
                                activity.startActivity(intent);
                            }
                        });
            } else {


                // Both permissions are held, so the same file-then-capture sequence as the pre-M
                // branch runs here.
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    // continue
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    this.listener.onClickCamera(photoFile.getAbsolutePath());

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    activity.startActivityForResult(intent, REQUEST_FROM_CAMERA);
                }
            }
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    public void show() {
        // Skips the call when the dialog is already up, so a repeated show() does not stack a
        // second chooser.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "from_camera_" + timeStamp;

        // createTempFile appends random characters and, with a null suffix, ".tmp", so two picks
        // in the same second still get distinct files.
        File image = File.createTempFile(imageFileName, null, new FileCache(activity).getCacheDir());
        return image;
    }

    /**
     * Callback telling the caller the absolute path the camera will write to, before capture
     * starts.
     */
    public interface ActionsListener {
        void onClickCamera(String path);
    }
}
