package sg.eldaza.mobile.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sg.eldaza.mobile.activity.R;

/**
 * Picks a photo to send: from the photo library (the result's data is the picked image's
 * MediaStore Uri) or from the camera, which writes the photo to a new file whose path
 * getUriString gives once the camera returns. The context must be the Activity that receives the
 * result under the given request codes.
 */
public class CameraDialog {

    private static String uriString;

    public static Dialog generateCameraDialog(final Context context, final int photoGalleryRequestCode, final int cameraRequestCode) {
        final Activity activity = (Activity) context;
        return new AlertDialog.Builder(context).setTitle(R.string.pickPhotos)
                .setItems(new String[] { context.getString(R.string.camera), context.getString(R.string.photoLibrary) }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                            if (dir == null) {
                                dir = activity.getFilesDir();
                            }
                            dir.mkdirs();
                            File photo = new File(dir, "SSM_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".jpg");
                            Uri uri = Uri.fromFile(photo);
                            uriString = photo.getPath();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            activity.startActivityForResult(intent, cameraRequestCode);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            activity.startActivityForResult(intent, photoGalleryRequestCode);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).create();
    }

    /**
     * The path of the file the last camera capture was written to.
     */
    public static String getUriString() {
        return uriString;
    }
}
