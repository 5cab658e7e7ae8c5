/*
 * Lets the user review and edit a list of listing photos (rotate, crop, caption, watermark, set a
 * cover, delete, add more) and then upload the pending ones to the server. All state lives in
 * imageItemsToEdit, whose ImageItem objects are changed in place and shown by two linked Gallery
 * widgets, a large one and a thumbnail strip. Their adapters load bitmaps from local files, server
 * URLs or Dropbox links, and store decoded, rotated copies in memoryCache. Results from the
 * cropper, camera, photo library, Dropbox chooser and watermark screen all come back through
 * onActivityResult. Uploading is recursive: uploadPhotos posts one pending item, and its response
 * handler calls uploadPhotos again until none remain.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.chooser.android.DbxChooser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.comparator.ComparatorCustom;
import sg.eldaza.mobile.component.ClearableAutoCompleteTextView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.image.FileCache;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleTask;

public class PhotoEditingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {
    /**
     * Watermark option passed in by the caller. It becomes waterMark only when no explicit
     * watermark was given, and it is forwarded unchanged to WatermarkActivity.
     */
    private String defaultWaterMarkOption;
    private ImageLoader imageLoader;
    private Gallery gallerySmallView;
    private Gallery galleryBigView;
    private Button btnUploadAll;
    /**
     * Shared list behind both galleries. Every adapter position, selectedIndex and upload position
     * indexes into it, and edits change its items in place. It is replaced as a whole when the
     * intent carries an "imageItems" extra.
     */
    ArrayList<ImageItem> imageItemsToEdit = new ArrayList<ImageItem>();
    private Button btnAddMore;
    private Button btnImageRotateRight;
    private Button btnRotateLeft;
    private Button btnWaterMark;
    private Button buttonCrop;
    private Button buttonDelete;
    private Button buttonSetCoverPhoto;

    /**
     * Item at the big gallery's current position, set only by that gallery's selection listener.
     * The crop, delete and watermark handlers dereference it, so they rely on a selection having
     * fired first.
     */
    private ImageItem selectedImageItem;
    private String listingID;
    /**
     * File path the camera will write to, received through onClickCamera before the camera starts
     * and read when REQUEST_FROM_CAMERA returns.
     */
    private String currentImagePath;
    /**
     * Underscore-separated watermark option string that setWaterMarkDefault splits into type,
     * color, font and style.
     */
    private String waterMark;
    /**
     * Index into imageItemsToEdit of the current big-gallery item. The intent can preset it, and
     * it is applied as the initial selection after layout.
     */
    private int selectedIndex = 0;
    /**
     * Single-character watermark codes parsed from waterMark. setWaterMarkDefault copies them onto
     * every item, and the big adapter reads them back from the items to style the overlay.
     */
    private char selectedType;
    private char selectedColor;
    private String selectedFont;
    private char selectedStyle;
    /**
     * Filled from the loadUserInfo response and used to build the watermark text for types N, A
     * and M.
     */
    private String agentName;
    private String agentPhoneNo;
    private TextView textViewEditCaption;
    /**
     * Small-gallery cell that currently has the white highlight. It is kept so the highlight can
     * be removed when another cell is selected.
     */
    private ViewGroup mOldImageView;
    private ViewGroup mNewImageView;
    
    /**
     * Holds decoded and rotated bitmaps keyed by an item's resource path or URL, or by the
     * thumbnail URL for uploaded server items. Rotation, crop and camera handlers remove an item's
     * entry, so the adapters decode it again at the new angle.
     */
    private final MemoryCache memoryCache=new MemoryCache();
    /**
     * Records the item each ImageView was last bound to. Background loads compare their item with
     * this entry before setting a bitmap, so a recycled view never shows an older item's image.
     * The weak keys let discarded views be collected.
     */
    private Map<ImageView, ImageItem> imageMaps=Collections.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());
    private BaseAdapter adapterBigView;
    private BaseAdapter adapterSmallView;

    /**
     * Screen width in dp minus 12, divided by 4; computed in setViews.
     */
    float cellWidthDp;
    
    @Override
    int getRootLayout() {
        return R.layout.photo_editing_layout;
    }

    /**
     * Each extra is read only when present, so absent extras leave the field initialisers in
     * place, such as the empty list and index 0.
     */
    @SuppressWarnings("unchecked")
    @Override
    void getParametersFromIntent() {
        if (getIntent().hasExtra("imageItems")) {
            imageItemsToEdit = (ArrayList<ImageItem>) getIntent().getSerializableExtra("imageItems");
            System.out.println("imageItems Passed " + imageItemsToEdit.size());
        }
        if (getIntent().hasExtra("listingID")) {
            listingID = getIntent().getStringExtra("listingID");
        }
        if (getIntent().hasExtra("watermark")) {
            waterMark = getIntent().getStringExtra("watermark");
        }
        if (getIntent().hasExtra("defaultWaterMarkOption")) {
            defaultWaterMarkOption = getIntent().getStringExtra("defaultWaterMarkOption");
            // The default option fills in only when it is non-empty and no explicit watermark came
            // in; an explicit watermark always wins.
            if (StringUtil.isNullOrEmpty(defaultWaterMarkOption)==false && StringUtil.isNullOrEmpty(waterMark)) {
                waterMark = defaultWaterMarkOption;
            }
        }
        if (getIntent().hasExtra("selectedIndex")) {
            selectedIndex = getIntent().getIntExtra("selectedIndex", 0);
        }

        // Read a second time without the hasExtra guard, so listingID is null when the extra is
        // absent.
        listingID = getIntent().getStringExtra("listingID");
        System.out.println("watermark and default watermark " + waterMark + " : "+defaultWaterMarkOption);
    }

    /**
     * Binds views and click handlers, builds both gallery adapters, requests the agent's name and
     * phone for the watermark, and finally restores the preset selection. It reads
     * imageItemsToEdit and selectedIndex, so the intent extras must already have been parsed.
     */
    @Override
    void setViews() {
        imageLoader = new ImageLoader(this);
        galleryBigView = (Gallery) findViewById(R.id.galleryBig);
        gallerySmallView = (Gallery) findViewById(R.id.gallerySmall);
        btnImageRotateRight = (Button) findViewById(R.id.btnRotateRight);
        btnRotateLeft = (Button) findViewById(R.id.btnRotateLeft);
        buttonDelete = (Button) findViewById(R.id.btnDelete);
        buttonSetCoverPhoto = (Button) findViewById(R.id.btnSetCoverPhoto);
        buttonCrop = (Button) findViewById(R.id.btnCrop);
        btnWaterMark = (Button) findViewById(R.id.btnWaterMark);
        btnUploadAll = (Button) findViewById(R.id.btnUploadAll);
        btnAddMore = (Button) findViewById(R.id.btnAddMore);
        textViewEditCaption = (TextView) findViewById(R.id.editTextCaption);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        // Example: 1080 px wide at density 3 is 360 dp, so the width is (360 − 12) / 4 = 87 dp.
        cellWidthDp = (outMetrics.widthPixels / density - 12)/4;
        
        textViewEditCaption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createUIForGetCaption();
            }
        });
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnAddMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker needs mounted external storage. Otherwise an error dialog is shown
                // and no picker opens.
                if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState()) == false) {
                    UIUtil.getAlertDialog(PhotoEditingActivity.this, getString(R.string.error),
                            getString(R.string.externalStorageNotMounted)).show();
                } else {
                    // The dialog reports the camera file path back through onClickCamera, and each
                    // source returns its result in onActivityResult.
                    new PhotoPickerDialog(PhotoEditingActivity.this, PhotoEditingActivity.this).show();
                }
            }
        });

        btnUploadAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs the whole recursive upload. The callback fires only after every pending
                // item has been posted and any cover photo has been set, and then the success
                // dialog from getAlertDialogAndClose is shown.
                uploadPhotos(true, new UploadPhotosInterface() {
                    @Override
                    public void onUploadSuccessfully() {
                        setResult(RESULT_OK);
                        UIUtil.getAlertDialogAndClose(PhotoEditingActivity.this, null, "Photos Uploaded Successfully")
                        .show();
                    }
                });

            }

        });
        // Crop needs a bitmap that already carries the item's rotation. Remote items are always
        // fetched in the background. Local items are decoded in the background only when rotated,
        // and an unrotated local file is handed to the cropper directly.
        buttonCrop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("image resource " + selectedImageItem.resource);

                if (selectedImageItem.imageItemType.equals(ImageItemType.FROM_SERVER)
                        || selectedImageItem.imageItemType.equals(ImageItemType.FROM_DROPOX)) {
                  
                    new SimpleTask(PhotoEditingActivity.this){
                        private Bitmap bitmap;
                        @Override
                        protected void inTask() throws Exception {
                            // Rotating clears isUploaded, so an uploaded item has no rotation
                            // waiting to be applied. Its server copy at urlBig is cropped as it
                            // is.
                            if (selectedImageItem.isUploaded) {
                                bitmap =
                                        imageLoader
                                        .getBitmap(URLUtil.isValidUrl(selectedImageItem.photoPo.urlBig) ? selectedImageItem.photoPo.urlBig.replaceAll(
                                                " ", "%20") : PackageUtil.getBaseUrl(PhotoEditingActivity.this)
                                                + selectedImageItem.photoPo.urlBig);
                            } else {
                                // A non-uploaded remote item still has an HTTP(S) resource unless
                                // an earlier crop replaced it with a local file path; that case
                                // takes the file branch below.
                                if (URLUtil.isHttpUrl(selectedImageItem.resource)
                                        || URLUtil.isHttpsUrl(selectedImageItem.resource)) {
                                    // Server items prefer photoPo.urlBig for full size. Dropbox
                                    // items, which have no PhotoPO, use their link.
                                    String url = selectedImageItem.photoPo != null ? selectedImageItem.photoPo.urlBig
                                            : selectedImageItem.resource;
                                    bitmap =
                                            imageLoader
                                            .getBitmap(URLUtil.isValidUrl(url) ? url
                                                    .replaceAll(" ", "%20") : PackageUtil
                                                    .getBaseUrl(PhotoEditingActivity.this)
                                                    + url);

                                    bitmap = ImageUtil.RotateBitmap(bitmap, selectedImageItem.angle);
                                } else {
                                    bitmap = ImageUtil.RotateBitmap(
                                            MediaStore.Images.Media.getBitmap(PhotoEditingActivity.this.getContentResolver(),
                                                    Uri.fromFile(new File(selectedImageItem.resource))),
                                                    selectedImageItem.angle);
                                }
                            }                            
                        }
                        @Override
                        protected void afterTask() throws Exception {
                            // getImageUri stores the bitmap in MediaStore, and the content Uri it
                            // returns becomes the cropper's source.
                            beginCrop(getImageUri(PhotoEditingActivity.this, bitmap));
                        }
                    }.setShowProgressBar(false).execute();
                    
                } else {
                    if (selectedImageItem.angle > 0) {
                        new SimpleTask(PhotoEditingActivity.this){
                            private Bitmap bitmap;
                            @Override
                            protected void inTask() throws Exception {                                
                                if(selectedImageItem.angle>0){
                                    bitmap = ImageUtil.RotateBitmap(
                                            MediaStore.Images.Media.getBitmap(PhotoEditingActivity.this.getContentResolver(),
                                                    Uri.fromFile(new File(selectedImageItem.resource))),
                                                    selectedImageItem.angle);
                                }else{
                                    bitmap =
                                            MediaStore.Images.Media.getBitmap(PhotoEditingActivity.this.getContentResolver(),
                                                    Uri.fromFile(new File(selectedImageItem.resource)));
                                }
                            }
                            @Override
                            protected void afterTask() throws Exception {
                                beginCrop(getImageUri(PhotoEditingActivity.this,
                                        bitmap));
                            }
                        }.setShowProgressBar(true).execute();
                     
                    } else {
                        // No rotation is pending, so the original file Uri goes straight to the
                        // cropper and no bitmap copy is made.
                        beginCrop(Uri.fromFile(new File(selectedImageItem.resource)));
                    }
                }

            }
        });

        btnImageRotateRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The angle grows by 90 without wrapping, so 270 becomes 360 and then 450.
                // RotateBitmap receives the raw total.
                ImageItem item = imageItemsToEdit.get(selectedIndex);
                item.angle += 90;
                // Clearing isUploaded makes findImageToUpload resend the image. Removing the cache
                // entry makes the big adapter decode it again at the new angle.
                item.isUploaded = false;
                memoryCache.remove(item.resource);
                adapterBigView.notifyDataSetChanged();
            }
        });
        btnRotateLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageItem item = imageItemsToEdit.get(selectedIndex);
                // Wrapping only at zero or below keeps the result non-negative: 0 becomes 270, 90
                // becomes 0, and 180 becomes 90.
                if (item.angle <= 0) {
                    item.angle += 360;
                }
                item.angle -= 90;
                item.isUploaded = false;
                memoryCache.remove(item.resource);
                adapterBigView.notifyDataSetChanged();
            }
        });

        buttonDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "NO" label sits on the positive button and only dismisses the dialog;
                // deletion runs from the negative "YES" button.
                UIUtil.getAlertDialogBuilder(PhotoEditingActivity.this).setMessage("Are you sure you want to delete?")
                        .setPositiveButton("NO", null).setNegativeButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The current field value is passed in, so the delete request
                                // refers to the photo selected when YES was pressed.
                                deleteSRXPhotos("U", selectedImageItem);
                            }
                        }).create().show();
            }
        });

        buttonSetCoverPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( final View v) {
                setCoverPhoto(selectedIndex);                
            }
        });

        // The watermark screen gets the current item, the full list and the option strings, and it
        // returns a new "watermark" extra under request code 10.
        btnWaterMark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(PhotoEditingActivity.this, WatermarkActivity.class);
                i.putExtra("photoPO", selectedImageItem);
                i.putExtra("listingPropertyId", listingID);
                i.putExtra("watermarkOption", waterMark);
                i.putExtra("imageItems", imageItemsToEdit);
                i.putExtra("selectedIndex", selectedIndex);
                i.putExtra("defaultWaterMarkOption", defaultWaterMarkOption);
                startActivityForResult(i, 10);
            }
        });

        // Both adapters are created only once. If setViews runs again, the existing adapters and
        // their state are reused.
        if(adapterBigView==null){
            adapterBigView = new SimpleBaseAdapter() {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = View.inflate(PhotoEditingActivity.this, R.layout.photo_editing_gallery_layout, null);
                        convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
                                Gallery.LayoutParams.MATCH_PARENT));
                    }
                    final ImageView imageViewRow = (ImageView) convertView.findViewById(R.id.imageViewPhotoEditing);
                    TextView textViewWaterMark = (TextView) convertView.findViewById(R.id.textViewWaterMark);
                    final ImageItem imageItem = imageItemsToEdit.get(position);
                    textViewWaterMark.setText(imageItem.waterMarkText);

                    // setting Water Mark Text color

                    switch (imageItem.selectedColor) {
                        case 'W':
                            textViewWaterMark.setTextColor(getResources().getColor(R.color.white));
                            break;
                        case 'B':
                            textViewWaterMark.setTextColor(getResources().getColor(R.color.blue_classified));
                            break;
                        case 'L':
                            textViewWaterMark.setTextColor(getResources().getColor(R.color.gray));
                            break;
                        case 'G':
                            textViewWaterMark.setTextColor(getResources().getColor(R.color.green));
                            break;
                        case 'R':
                            textViewWaterMark.setTextColor(getResources().getColor(R.color.red));
                            break;
                        default:
                            break;
                    }

                    // setting Water Mark Text Font

                    if (StringUtil.isNullOrEmpty(imageItem.selectedFont) == false) {
                        if (imageItem.selectedFont.equals(WatermarkActivity.FONT_SERIF)) {
                            textViewWaterMark.setTypeface(Typeface.SERIF);
                        } else if (imageItem.selectedFont.equals(WatermarkActivity.FONT_SAN_SERIF)) {
                            textViewWaterMark.setTypeface(Typeface.SANS_SERIF);
                        } else if (imageItem.selectedFont.equals(WatermarkActivity.FONT_MONOSPACE)) {
                            textViewWaterMark.setTypeface(Typeface.MONOSPACE);
                        }
                    }

                    // setting Water Mark Text Style

                    switch (imageItem.selectedStyle) {
                        case 'P':
                            textViewWaterMark.setTypeface(textViewWaterMark.getTypeface(), Typeface.NORMAL);
                            break;
                        case 'B':
                            textViewWaterMark.setTypeface(textViewWaterMark.getTypeface(), Typeface.BOLD);
                            break;
                        case 'I':
                            textViewWaterMark.setTypeface(textViewWaterMark.getTypeface(), Typeface.ITALIC);
                            break;
                        case 'A':
                            textViewWaterMark.setTypeface(textViewWaterMark.getTypeface(), Typeface.BOLD_ITALIC);
                            break;
                        default:
                            break;
                    }

                    TextView textViewCoverPhoto = (TextView) convertView.findViewById(R.id.textViewCover);
                    if (imageItem.isCoverPhoto) {
                        textViewCoverPhoto.setVisibility(View.VISIBLE);
                    } else {
                        textViewCoverPhoto.setVisibility(View.GONE);
                    }
                    // Cancelling any pending ImageLoader request and rebinding the view in
                    // imageMaps stops loads started for a previous item from reaching this
                    // recycled view.
                    imageLoader.cancelLoadImage(imageViewRow);
                    imageMaps.put(imageViewRow, imageItem);

                    // Camera and library files are decoded as thumbnails bounded by 400×380 dp,
                    // rotated, and cached under the file path. The small adapter uses the same
                    // key, so a bitmap decoded for one gallery is reused by the other.
                    if (imageItem.imageItemType == ImageItemType.FROM_CAMERA
                            || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
                        Bitmap imageBitmap=memoryCache.get(imageItem.resource);

                        if(imageBitmap==null){
                            new SimpleTask(PhotoEditingActivity.this) {
                                private Bitmap bitmap;

                                @Override
                                protected void inTask() throws Exception {
                                    bitmap=ImageUtil.getThumbnailFromFile((int)PackageUtil.dpToPixels(PhotoEditingActivity.this, 400),(int)PackageUtil.dpToPixels(PhotoEditingActivity.this, 380), imageItem.resource);
                                    bitmap=ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                    memoryCache.put(imageItem.resource, bitmap);
                                }

                                @Override
                                protected void afterTask() throws Exception {
                                    // Identity check against imageMaps: if the view was rebound
                                    // while the task ran, the bitmap stays in the cache and is not
                                    // shown here.
                                    if(imageViewRow!=null && imageMaps.containsKey(imageViewRow)){
                                        if(imageItem==imageMaps.get(imageViewRow)){
                                            imageViewRow.setImageBitmap(bitmap);
                                        }
                                    }
                                }
                            }.setShowProgressBar(true).execute();
                            
                        }else{
                            imageViewRow.setImageBitmap(imageBitmap);
                        }
                    } else {
                        // Resource items get no image from this adapter, so a recycled view keeps
                        // whatever bitmap it held.
                        if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {

                        } else {
                            if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
                                // Uploaded server items show their thumbnail URL. A cached bitmap
                                // under that URL is used if one exists; otherwise ImageLoader
                                // fetches it into the view.
                                if (imageItem.isUploaded) {
                                    Bitmap thumbNail=memoryCache.get(imageItem.photoPo.getThumbnailUrl());
                                    if(thumbNail==null){
                                        imageLoader.DisplayImage(
                                                URLUtil.isValidUrl(imageItem.photoPo.getThumbnailUrl()) ? imageItem.photoPo.getThumbnailUrl()
                                                        .replaceAll(" ", "%20") : PackageUtil.getBaseUrl(PhotoEditingActivity.this)
                                                        + imageItem.photoPo.getThumbnailUrl(), imageViewRow);
                                    }else{
                                        imageViewRow.setImageBitmap(thumbNail);
                                    }
                                } else {
                                    if (URLUtil.isHttpUrl(imageItem.resource)
                                            || URLUtil.isHttpsUrl(imageItem.resource)) {
                                        // A rotated remote image has to be fetched in full and
                                        // rotated locally, because ImageLoader.DisplayImage shows
                                        // it as served.
                                        if (imageItem.angle > 0) { 
                                            new SimpleTask(PhotoEditingActivity.this){
                                                private Bitmap bitmap;
                                                @Override
                                                protected void inTask() throws Exception {
                                                    bitmap = imageLoader.getBitmap(URLUtil.isValidUrl(imageItem.resource) ? imageItem.resource
                                                            .replaceAll(" ", "%20") : PackageUtil
                                                            .getBaseUrl(PhotoEditingActivity.this)
                                                            + imageItem.resource);
                                                    bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                                    memoryCache.put(imageItem.resource, bitmap);                                                                                                        
                                                }

                                                @Override
                                                protected void afterTask() throws Exception {
                                                    if(imageViewRow!=null && imageMaps.containsKey(imageViewRow)){
                                                        if(imageItem==imageMaps.get(imageViewRow)){
                                                            imageViewRow.setImageBitmap(bitmap);
                                                        }
                                                    }
                                                }
                                            }.setShowProgressBar(true).execute();
                                        } else {
                                            imageLoader.DisplayImage(URLUtil.isValidUrl(imageItem.resource) ? imageItem.resource
                                                    .replaceAll(" ", "%20") : PackageUtil.getBaseUrl(PhotoEditingActivity.this)
                                                    + imageItem.resource, imageViewRow);
                                        }
                                    } else {
                                        // A server item whose resource is not HTTP(S) is a local
                                        // file produced by handleCrop.
                                        System.out.println("is not HTTP ");

                                        Bitmap bitmap=memoryCache.get(imageItem.resource);
                                        if(bitmap==null){
                                            new SimpleTask(PhotoEditingActivity.this){
                                                private Bitmap bitmap;
                                                @Override
                                                protected void inTask() throws Exception {
                                                    bitmap = ImageUtil.getThumbnailFromFile((int)PackageUtil.dpToPixels(PhotoEditingActivity.this, 400),(int)PackageUtil.dpToPixels(PhotoEditingActivity.this, 380), imageItem.resource);
                                                    bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                                   
                                                    memoryCache.put(imageItem.resource, bitmap);
                                                }

                                                @Override
                                                protected void afterTask() throws Exception {
                                                    if(imageViewRow!=null && imageMaps.containsKey(imageViewRow)){
                                                        if(imageItem==imageMaps.get(imageViewRow)){
                                                            imageViewRow.setImageBitmap(bitmap);
                                                        }
                                                    }
                                                }
                                                
                                            }.setShowProgressBar(true).execute();
                                            
                                       }else{
                                           imageViewRow.setImageBitmap(bitmap);
                                       }
                                    }
                                }
                            } else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                                // Dropbox items keep their link as the resource until a crop
                                // replaces it with a local file path.
                                if (URLUtil.isHttpsUrl(imageItem.resource) || URLUtil.isHttpUrl(imageItem.resource)) {
                                    if (imageItem.angle > 0) {
                                        new SimpleTask(PhotoEditingActivity.this){
                                            private Bitmap bitmap;
                                            @Override
                                            protected void inTask() throws Exception {
                                                bitmap = imageLoader.getBitmap(imageItem.resource);
                                                bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                                memoryCache.put(imageItem.resource, bitmap);
                                            }

                                            @Override
                                            protected void afterTask() throws Exception {
                                                if(imageViewRow!=null && imageMaps.containsKey(imageViewRow)){
                                                    if(imageItem==imageMaps.get(imageViewRow)){
                                                        imageViewRow.setImageBitmap(bitmap);
                                                    }
                                                }
                                            }
                                                                                                     
                                        }.setShowProgressBar(true).execute();
                                        
                                    } else {
                                        // Unrotated Dropbox items show the 200x200 thumbnail Uri
                                        // saved when the file was picked, not the full image.
                                        imageLoader.DisplayImage(imageItem.thumbnail.replaceAll(" ", "%20"), imageViewRow);
                                    }
                                } else {
                                    // A non-HTTP Dropbox resource is a cropped local file and is
                                    // decoded like a camera image.
                                    Bitmap imageBitmap = memoryCache.get(imageItem.resource);

                                    if(imageBitmap==null){
                                        new SimpleTask(PhotoEditingActivity.this){
                                            private Bitmap bitmap;
                                            @Override
                                            protected void inTask() throws Exception {
                                                bitmap=ImageUtil.getThumbnailFromFile((int)PackageUtil.dpToPixels(PhotoEditingActivity.this, 400),(int)PackageUtil.dpToPixels(PhotoEditingActivity.this, 380), imageItem.resource);
                                                bitmap=ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                                memoryCache.put(imageItem.resource, bitmap);
                                            }

                                            @Override
                                            protected void afterTask() throws Exception {
                                                if(imageViewRow!=null && imageMaps.containsKey(imageViewRow)){
                                                    if(imageItem==imageMaps.get(imageViewRow)){
                                                        imageViewRow.setImageBitmap(bitmap);
                                                    }
                                                }
                                            }
                                        }.setShowProgressBar(true).execute();
                                    }else{
                                        imageViewRow.setImageBitmap(imageBitmap);
                                    }
                                }
                            }
                        }
                    }

                    return convertView;
                }

                @Override
                public Object getItem(int position) {
                    return imageItemsToEdit.get(position);
                }

                @Override
                public int getCount() {
                    // Returns 0 for a null list so neither gallery breaks before the list is set.
                    return imageItemsToEdit == null ? 0 : imageItemsToEdit.size();
                }
            };
        }

        if(adapterSmallView==null){
            adapterSmallView = new SimpleBaseAdapter() {

                @Override
                public int getCount() {
                    return imageItemsToEdit == null ? 0 : imageItemsToEdit.size();
                }
                
                
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null)
                        convertView = View.inflate(PhotoEditingActivity.this, R.layout.photo_editing_gallery_small_layout,
                                null);

                    final ImageView imageViewRow = (ImageView) convertView.findViewById(R.id.imageViewPhotoEditing);
                    final ImageItem imageItem = imageItemsToEdit.get(position);
                    TextView textViewCoverPhoto = (TextView) convertView.findViewById(R.id.textViewCover);
                    if (imageItem.isCoverPhoto) {
                        textViewCoverPhoto.setVisibility(View.VISIBLE);
                    } else {
                        textViewCoverPhoto.setVisibility(View.GONE);
                    }
                    imageLoader.cancelLoadImage(imageViewRow);
                    imageMaps.put(imageViewRow, imageItem);

                    if (imageItem.imageItemType == ImageItemType.FROM_CAMERA
                            || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
                        Bitmap bitmap=memoryCache.get(imageItem.resource);
                        if(bitmap==null){
                            new SimpleTask(PhotoEditingActivity.this){
                                private Bitmap bitmap;
                                @Override
                                protected void inTask() throws Exception {
                                    // This adapter uses the same size bounds and cache key as the
                                    // big one, so whichever gallery decodes first fills the cache
                                    // for both.
                                    bitmap=ImageUtil.getThumbnailFromFile((int)PackageUtil.dpToPixels(PhotoEditingActivity.this, 400),(int)PackageUtil.dpToPixels(PhotoEditingActivity.this, 380), imageItem.resource);
                                    bitmap=ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                                    memoryCache.put(imageItem.resource, bitmap);
                                }

                                @Override
                                protected void afterTask() throws Exception {
                                    if(imageViewRow!=null && imageMaps.containsKey(imageViewRow)){
                                        if(imageItem==imageMaps.get(imageViewRow)){
                                            imageViewRow.setImageBitmap(bitmap);
                                        }
                                    }
                                }
                            }.setShowProgressBar(false).execute();
                           
                        }else{
                            imageViewRow.setImageBitmap(bitmap);
                        }
                    } else {
                        if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {

                        } else {
                            if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
                                Bitmap bitmap=memoryCache.get(imageItem.photoPo.getThumbnailUrl());
                                if(bitmap==null){
                                    imageLoader.DisplayImage(
                                            URLUtil.isValidUrl(imageItem.photoPo.getThumbnailUrl()) ? imageItem.photoPo
                                                    .getThumbnailUrl().replaceAll(" ", "%20") : PackageUtil
                                                    .getBaseUrl(PhotoEditingActivity.this) + imageItem.photoPo.getThumbnailUrl(),
                                                    imageViewRow);
                                }else{
                                    imageViewRow.setImageBitmap(bitmap);
                                }
                            } else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                                imageLoader.DisplayImage(imageItem.thumbnail.replaceAll(" ", "%20"), imageViewRow);
                            }
                        }
                    }

                    return convertView;
                }
            };
        }

        gallerySmallView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Picking a thumbnail moves the big gallery, whose listener then updates
                // selectedIndex and the caption.
                galleryBigView.setSelection(position, true);
                mNewImageView = (ViewGroup) view;
                // Only one cell is highlighted at a time: the previous cell's background is
                // cleared before the new one is painted white.
                if (mOldImageView != null) {
                    mOldImageView.setBackgroundResource(0);
                }
                if (mNewImageView != null) {
                    mNewImageView.setBackgroundColor(getResources().getColor(R.color.white));
                    mOldImageView = mNewImageView;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        galleryBigView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The big gallery's selection is what sets selectedIndex and selectedImageItem,
                // which every edit handler reads.
                selectedIndex = position;
                selectedImageItem = (ImageItem) adapterBigView.getItem(position);
                setCaption();
                gallerySmallView.setSelection(position, true);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        galleryBigView.setAdapter(adapterBigView);
        gallerySmallView.setAdapter(adapterSmallView);
        adapterBigView.notifyDataSetChanged();
        adapterSmallView.notifyDataSetChanged();

        gallerySmallView.setSpacing(10);

        // Fetches the agent's name and mobile number. Once they arrive, setWaterMarkDefault
        // rebuilds the watermark text on every item.
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "loadUserInfo");

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke",
                parametersMap, "Name", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        agentName = (String) json.get("Name");
                        agentPhoneNo = (String) json.get("Mobile");
                        setWaterMarkDefault();
                    }
                }).execute();

        // Posting defers the initial selection until the gallery has been laid out with its
        // adapter data, so the preset selectedIndex takes effect.
        galleryBigView.post(new Runnable() {

            @Override
            public void run() {
                galleryBigView.setSelection(selectedIndex);
            }
        });
    }

    /**
     * Creates an empty cache file named from_camera_<timestamp> as the crop output and starts a
     * square crop. The result returns under Crop.REQUEST_CROP. If the file cannot be created, the
     * stack trace is printed and no crop starts.
     */
    private void beginCrop(Uri source) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "from_camera_" + timeStamp;
        try {

            // A null suffix makes File.createTempFile use ".tmp", and it adds its own random part
            // after the prefix.
            File image =
                    File.createTempFile(imageFileName, /* prefix */
                            null, /* suffix */
                            new FileCache(getApplicationContext()).getCacheDir() /*
                             * directory
                             */
                            );
            Uri destination = Uri.fromFile(image);
            Crop.of(source, destination).asSquare().start(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a text dialog pre-filled with the current caption. OK writes the text to the item at
     * selectedIndex and marks it caption-changed, so the next upload includes it even if the image
     * itself is already uploaded.
     */
    public void createUIForGetCaption() {

        // text caption

        AlertDialog.Builder builder = new AlertDialog.Builder(PhotoEditingActivity.this);
        builder.setTitle("Add A Caption");
        final ClearableAutoCompleteTextView input = new ClearableAutoCompleteTextView(PhotoEditingActivity.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        if (selectedImageItem != null && StringUtil.isNullOrEmpty(selectedImageItem.caption) == false) {
            input.setText(selectedImageItem.caption);
        }
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String m_Text = input.getText().toString();
                ImageItem item = imageItemsToEdit.get(selectedIndex);
                item.caption = m_Text;
                item.isCaptionChanged = true;
                setCaption();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Shows the placeholder when the caption is null or empty, and does nothing while no item is
     * selected.
     */
    private void setCaption() {
        if (selectedImageItem != null) {
            if (StringUtil.isNullOrEmpty(selectedImageItem.caption)) {
                textViewEditCaption.setText("Add a caption");
            } else {
                textViewEditCaption.setText(selectedImageItem.caption);
            }
        }
    }

    /**
     * MediaStore.Images.Media.insertImage saves the bitmap to the device's shared image collection
     * under the title "Title" and returns its content Uri as a string, which is parsed for the
     * cropper.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        try {
            bytes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Camera, library and Dropbox items exist only on the device, so they are removed from the
     * list at once. Server items are removed only after the server confirms, and only when their
     * PhotoPO has an id. Resource items just show an error toast.
     */
    private void deleteSRXPhotos(String photoType, final ImageItem selectedImageItem) {
        if (selectedImageItem.imageItemType == ImageItemType.FROM_LIBRARY
                || selectedImageItem.imageItemType == ImageItemType.FROM_CAMERA
                || selectedImageItem.imageItemType == ImageItemType.FROM_DROPOX) {
            imageItemsToEdit.remove(selectedImageItem);
            adapterBigView.notifyDataSetChanged();
            adapterSmallView.notifyDataSetChanged();

        } else if (selectedImageItem.imageItemType == ImageItemType.FROM_SERVER) {
            if (!StringUtil.isNullOrEmpty(selectedImageItem.photoPo.getId())) {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("action", "deleteListingPhotos");
                parameters.put("listingPropertyId", listingID);
                parameters.put("almsListing", "Yes");
                parameters.put("photoId", selectedImageItem.photoPo.getId());
                parameters.put("photoType", photoType);

                SimpleRequestResponseTask task = new SimpleRequestResponseTask(PhotoEditingActivity.this,
                        PackageUtil.getBaseUrl(PhotoEditingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, null,
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            @Override
                            public void handleResponse(JSONObject json) throws Exception {
                                System.out.println(" json deleting " + json.toString());
                                // The list changes only on result "success", so a failed delete
                                // leaves the photo in both galleries.
                                if (json.has("result") && json.getString("result").equals("success")) {
                                    setResult(RESULT_OK);
                                    imageItemsToEdit.remove(selectedImageItem);
                                    adapterBigView.notifyDataSetChanged();
                                    adapterSmallView.notifyDataSetChanged();
                                }
                            }
                        });
                // The task's own response check is turned off; the handler above inspects "result"
                // itself.
                task.setCheckResponse(false).execute();
            }
        } else if (selectedImageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
            UIUtil.showToast(PhotoEditingActivity.this, "Error");
        }
    }

    @Override
    public void onClickCamera(String filePath) {
        System.out.println("AbsolutePath filePath" + filePath);
        currentImagePath = filePath;
    }

    private interface UploadPhotosInterface {
        public void onUploadSuccessfully();
    }

    /**
     * Returns the first non-resource item, in list order, that still needs a post: either its
     * image is not uploaded or only its caption changed. Null ends the upload recursion.
     */
    private ImageItem findImageToUpload() {
        if (imageItemsToEdit != null) {
            for (ImageItem i : imageItemsToEdit) {
                if (i.imageItemType != ImageItemType.FROM_RESOURCE && (false == i.isUploaded || i.isCaptionChanged)) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first cover-flagged item that has a PhotoPO. New local items have none, so their
     * cover flag travels only in their upload parameters.
     */
    private ImageItem findImageToSetCoverPhoto() {
        if (imageItemsToEdit != null) {
            for (ImageItem i : imageItemsToEdit) {
                if (i.photoPo != null && i.isCoverPhoto == true)
                    return i;
            }
        }
        return null;
    }

    /**
     * Counts only items whose image is not uploaded; caption-only changes are excluded. Example:
     * new A, uploaded B with a new caption, new C gives 2.
     */
    private Integer findImageToUploadCount() {
        int count = 0;
        if (imageItemsToEdit != null) {
            for (ImageItem i : imageItemsToEdit) {
                if (i.imageItemType != ImageItemType.FROM_RESOURCE && false == i.isUploaded) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Each call uploads one item. Its response handler marks the item done and calls this method
     * again, so items go up one at a time in list order. When nothing is left, the cover photo is
     * set on the server if one applies, and then the callback runs.
     */
    private void uploadPhotos(final boolean needFinalise, final UploadPhotosInterface callback) {
        final ImageItem itemToUpload = findImageToUpload();
        final int itemToUploadCount = findImageToUploadCount();
        if (itemToUpload == null) {
            final ImageItem itemToSetCoverPhoto = findImageToSetCoverPhoto();
            if (null != itemToSetCoverPhoto) {
                // RESULT_OK is set before the cover request so the caller sees a change even if
                // that request never completes.
                setResult(RESULT_OK);
                setListingCoverPhoto(itemToSetCoverPhoto.photoPo.getId(), callback);
            } else {
                setResult(RESULT_OK);
                callback.onUploadSuccessfully();
            }
        } else {
            String listingPropertyId = listingID;
            if (!StringUtil.isNullOrEmpty(listingPropertyId)) {
                System.out.println("listingPropertyId" + listingPropertyId);

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("action", "uploadSRXPhoto");                
                // Listing ids are sent with an "A" prefix: "12345" becomes "A12345". An id
                // containing "A" anywhere is sent unchanged.
                if (!listingPropertyId.contains("A")) {
                    listingPropertyId = "A" + listingPropertyId;
                }
                parameters.put("listingId", listingPropertyId);
                parameters.put("caption", itemToUpload.caption);
                // Position is the item's 1-based index in the current list, so reordering or
                // deleting items changes the positions sent.
                parameters.put("position", String.valueOf(imageItemsToEdit.indexOf(itemToUpload) + 1));
                parameters.put("coverPhoto", String.valueOf(itemToUpload.isCoverPhoto));
                System.out.println("parameters string "+parameters.toString());
                // finaliseChanges goes only with the last item whose image is not uploaded. With
                // new items A and B, A is sent with a count of 2 and no flag, and B is sent with a
                // count of 1 and the flag. Caption-only items after that are sent with a count of
                // 0 and no flag.
                if (itemToUploadCount == 1 && false == itemToUpload.isUploaded) {
                    parameters.put("finaliseChanges", "true");
                }
                
                SimpleRequestResponseTask uploadingTask = new SimpleRequestResponseTask(PhotoEditingActivity.this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters,
                        "photo", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            @Override
                            public void handleResponse(JSONObject json) throws Exception {
                                // Marking the item done before the recursive call stops
                                // findImageToUpload from returning it again. Without this the same
                                // item would be posted in a loop.
                                itemToUpload.isUploaded = true;
                                itemToUpload.isCaptionChanged = false;
                                uploadPhotos(needFinalise, callback);
                            }
                        }) {
                            @Override
                            protected void doInBackgroundBeforePost(final Context context, final Map<String, String> parameters) {
                                PhotoPO po = itemToUpload.photoPo;
                                if (po != null) {
                                    parameters.put("listingPhotoId", po.getId());
                                    if (false == itemToUpload.isUploaded) {
                                        parameters.put("listingPhoto",
                                                ImageUtil.encodeImage(generateAndHandleImage(itemToUpload)));
                                    }
                                } else {
                                    parameters.put("listingPhoto",
                                            ImageUtil.encodeImage(generateAndHandleImage(itemToUpload)));
                                }
                                super.doInBackgroundBeforePost(context, parameters);
                            }
                };
                // setCloseWhenError(false) keeps the screen open on error. The progress title
                // shows the item's 1-based position.
                uploadingTask.setCloseWhenError(false)
                        .setLoadingTitleMessage(
                                null,
                                getString(R.string.uploadingPhoto) + " " + (imageItemsToEdit.indexOf(itemToUpload) + 1))
                                .execute();
            } else {
                // With no listing id, nothing is uploaded and the callback never runs.
                Toast.makeText(this, "Unexpected Error Occurs ! Please try again later ", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts the cover choice and calls the optional callback after the server replies. An empty id
     * skips the request but still sets RESULT_OK and calls the callback, so the upload flow always
     * reaches its end.
     */
    private void setListingCoverPhoto(final String photoID, final UploadPhotosInterface callback) {
        if (!StringUtil.isNullOrEmpty(photoID)) {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("action", "setListingCoverPhoto");
            parameters.put("listingPropertyId", listingID);
            parameters.put("almsListing", "Yes");
            parameters.put("photoId", photoID);
            SimpleRequestResponseTask task = new SimpleRequestResponseTask(PhotoEditingActivity.this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters,
                    "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject json) throws Exception {
                            setResult(RESULT_OK);
                            if (callback != null) {
                                callback.onUploadSuccessfully();
                            }
                        }
                    });
            task.execute();
        } else {
            setResult(RESULT_OK);
            if (callback != null) {
                callback.onUploadSuccessfully();
            }
        }
    }

    /**
     * Local files are decoded within a 2000x2000 bound and rotated. An unrotated picker item is
     * fetched through ImageLoader. A server item is rebuilt, from its cropped file or else from
     * urlBig, only when it is not uploaded. In every other case, resource items included, the
     * result is null.
     */
    private Bitmap generateAndHandleImage(final ImageItem item) {
        Bitmap bitmap = null;
        if (item.imageItemType == ImageItemType.FROM_CAMERA || item.imageItemType == ImageItemType.FROM_LIBRARY) {
            bitmap = ImageUtil.decodeFile(new File(item.resource), PhotoEditingActivity.this, 2000, 2000);
            bitmap = ImageUtil.RotateBitmap(bitmap, item.angle);
        } else if (item.imageItemType == ImageItemType.FROM_DROPOX) {
            if (item.angle > 0) {
                // A cropped Dropbox item has a local file path instead of its link, so the file is
                // decoded rather than fetched.
                if (URLUtil.isHttpUrl(item.resource) || URLUtil.isHttpsUrl(item.resource)) {
                    bitmap = imageLoader.getBitmap(item.resource);
                } else {
                    bitmap = ImageUtil.decodeFile(new File(item.resource), PhotoEditingActivity.this, 2000, 2000);
                }
                bitmap = ImageUtil.RotateBitmap(bitmap, item.angle);
            } else {
                bitmap = imageLoader.getBitmap(item.resource);
            }
            if(bitmap==null){
                Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
            }
        } else if (item.imageItemType == ImageItemType.FROM_SERVER) {
            if (false == item.isUploaded) {
                if (new File(item.resource).isFile()) {
                    bitmap = ImageUtil.decodeFile(new File(item.resource), PhotoEditingActivity.this, 2000, 2000);
                } else {
                    bitmap = imageLoader.getBitmap(URLUtil.isValidUrl(item.photoPo.urlBig) ? item.photoPo.urlBig.replaceAll(" ",
                            "%20") : PackageUtil.getBaseUrl(PhotoEditingActivity.this) + item.photoPo.urlBig);
                }
                bitmap = ImageUtil.RotateBitmap(bitmap, item.angle);
            }
        }
        return bitmap;
    }

    /**
     * Requests the listing's photos, parses the JSON string under data.listingImageLinks into
     * PhotoPO objects with Gson, and rebuilds the list from them.
     */
    private void getListingPhoto() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "loadListingPhotos");
        parameters.put("almsListing", "Yes");
        parameters.put("exclusive", "No");
        parameters.put("isIncludeOneMapPhoto", "false");
        parameters.put("isIncludeProjectPhotos", "true");
        parameters.put("isMapOrStreetView", "false");
        parameters.put("isIncludeProjectPhotosHidden", "true");
        // Applies the same "A" prefix rule as uploadPhotos.
        parameters.put("listingPropertyId", listingID.contains("A") ? listingID : "A" + listingID);

        new SimpleRequestResponseTask(PhotoEditingActivity.this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters,
                "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        Type collectionType = new TypeToken<List<PhotoPO>>(){}.getType();
                        List<PhotoPO> photos = new Gson().fromJson(json.getJSONObject("data").getString("listingImageLinks"), collectionType);
                        clearAndRefreshListing(photos);
                    }
                }).execute();
    }

    /**
     * A null response list leaves the current items untouched. Otherwise the list is cleared,
     * sorted on the "position" property through ComparatorNullBottom, and refilled with server
     * items, skipping project photos.
     */
    private void clearAndRefreshListing(final List<PhotoPO> photoPOs) {
        if(photoPOs!=null){
            imageItemsToEdit.clear();           
            Collections.sort(photoPOs, new ComparatorCustom.ComparatorNullBottom("position", true));
            for (PhotoPO photo : photoPOs) {
                if (photo.projectPhoto == false) {
                    insertImage(new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(),
                            photo,0,"", true));
                }
            }
            adapterBigView.notifyDataSetChanged();
            adapterSmallView.notifyDataSetChanged();
        } 
    }

    private void insertImage(final ImageItem item) {
        // Adding at index size() appends, so new photos always go to the end and upload after the
        // existing ones.
        imageItemsToEdit.add(imageItemsToEdit.size(), item);
    }

    /**
     * Clears every cover flag first so exactly one item is flagged locally. An item that already
     * has a server id is pushed at once with no callback. New items carry the flag in their upload
     * request instead.
     */
    private void setCoverPhoto(int selectedIndex) {
        for (int i = 0; i < imageItemsToEdit.size(); i++) {
            ImageItem imageItem = imageItemsToEdit.get(i);
            imageItem.isCoverPhoto = false;
        }
        ImageItem imageItem = imageItemsToEdit.get(selectedIndex);
        imageItem.isCoverPhoto = true;
        if (imageItem.photoPo != null && !StringUtil.isNullOrEmpty(imageItem.photoPo.getId())) {
            setListingCoverPhoto(imageItem.photoPo.getId(), null);
        }

        adapterBigView.notifyDataSetChanged();
        adapterSmallView.notifyDataSetChanged();

    }

    /**
     * A successful crop points the item at the cropped file. The angle is reset because the
     * cropper's input was already rotated, and isUploaded is cleared so the file is sent on the
     * next upload. The item's source type stays the same, which is why the adapters check for
     * non-HTTP resources. A cancelled crop changes nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            File editedFile = new File(Crop.getOutput(result).getPath());
            System.out.println("cropped image url" + editedFile);
            ImageItem item = imageItemsToEdit.get(selectedIndex);
            item.isUploaded = false;
            item.angle = 0;
            // The old resource's cache entry is removed before the path is replaced; once the path
            // changes, that key could no longer be found.
            memoryCache.remove(item.resource);
            item.resource = editedFile.getAbsolutePath();
            adapterBigView.notifyDataSetChanged();
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches by request code: crop, camera, photo library, Dropbox chooser, and 10 for the
        // watermark screen.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (requestCode == PhotoPickerDialog.REQUEST_FROM_CAMERA) {
            System.out.println("resultcode " + resultCode);

            if (resultCode == RESULT_OK) {
                // A null angle from ImageUtil.getAngleForImage is treated as 0, so the image is
                // shown as decoded.
                Integer angle = ImageUtil.getAngleForImage(currentImagePath);
                if (angle == null)
                    angle = 0;
                if (!StringUtil.isNullOrEmpty(currentImagePath)) {
                    ImageItem item = new ImageItem(ImageItemType.FROM_CAMERA, currentImagePath, null, null, angle,"", false);
                    insertImage(item);
                    // Removes any bitmap cached under this path in case it came from an earlier
                    // capture to the same file.
                    memoryCache.remove(currentImagePath);
                    adapterBigView.notifyDataSetChanged();
                    adapterSmallView.notifyDataSetChanged();
                }
            }
        } else if (requestCode == PhotoPickerDialog.REQUEST_FROM_PHOTO_LIBRARY) {
            if (resultCode == RESULT_OK) {
                // The library paths are read as a JSON string list from shared preference key
                // "tempData". A path already in the list is skipped, and one toast reports any
                // skips.
                String paths = PackageUtil.getValueByKeyFromSharedPreference(this, null, "tempData", null);
                List<String> filePaths = new Gson().fromJson(paths, new TypeToken<List<String>>(){}.getType());
                boolean findDuplication = false;
                for (String path : filePaths) {
                    if (isDuplicationFile(path)) {
                        findDuplication = true;
                    } else {
                        Integer angle = ImageUtil.getAngleForImage(path);
                        if (angle == null)
                            angle = 0;
                        ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, path, null, null, angle,"", false);
                        insertImage(item);
                    }
                }
                if (findDuplication) {
                    UIUtil.showToast(this, getString(R.string.duplicationOfPhotosAreRemoved));
                }
                adapterBigView.notifyDataSetChanged();
                adapterSmallView.notifyDataSetChanged();
            }
        } else if (requestCode == PhotoPickerDialog.DBX_CHOOSER_REQUEST) {
            if (resultCode == RESULT_OK) {
                DbxChooser.Result result = new DbxChooser.Result(data);
                Log.d("main", "Link to selected file: " + result.getLink());
                boolean findDuplication = false;
                // The chooser link is the duplicate key. A new item stores the link as its
                // resource and the 200x200 thumbnail for display.
                if (isDuplicationFile(result.getLink().toString())) {
                    findDuplication = true;

                } else {
                    Map<String, Uri> thumbs = result.getThumbnails();
                    ImageItem item =
                            new ImageItem(ImageItemType.FROM_DROPOX, result.getLink().toString(), null, null, 0,thumbs.get("200x200").toString(), false);
                    insertImage(item);
                }
                // The galleries refresh only when an item was added; a duplicate just shows the
                // toast.
                if (findDuplication) {
                    UIUtil.showToast(this, getString(R.string.duplicationOfPhotosAreRemoved));
                } else {
                    adapterBigView.notifyDataSetChanged();
                    adapterSmallView.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 10) {
            // The watermark screen returns a new option string, which is re-parsed and applied to
            // every item.
            if (resultCode == RESULT_OK && data != null) {
                if (data.hasExtra("watermark")) {
                    waterMark = data.getStringExtra("watermark");
                    setWaterMarkDefault();
                    System.out.println("resultcode" + waterMark);
                }
            }
        }
    }

    /**
     * Splits waterMark on "_" into type, color, font and style, filling missing parts with N, W,
     * FONT_SERIF and P. Example: "M_G" gives type M, color G, serif, plain. Java's split drops
     * trailing empty parts, so "A_" yields just ["A"].
     */
    void setWaterMarkDefault() {
        char defaultType = 'N';
        if (!StringUtil.isNullOrEmpty(waterMark)) {
            List<String> watermarkList = Arrays.asList(waterMark.split("_"));
            selectedType = watermarkList.size() > 0 ? watermarkList.get(0).charAt(0) : defaultType;
            selectedColor = watermarkList.size() > 1 ? watermarkList.get(1).charAt(0) : 'W';
            selectedFont = watermarkList.size() > 2 ? watermarkList.get(2).toString() : WatermarkActivity.FONT_SERIF;
            selectedStyle = watermarkList.size() > 3 ? watermarkList.get(3).charAt(0) : 'P';
        } else {
            selectedType = 'N';
            selectedColor = 'W';
            selectedFont = WatermarkActivity.FONT_SERIF;
            selectedStyle = 'P';
        }

        String showText = "";
        // Chooses the overlay text by type: N is the name, A is name and phone, M is the phone, S
        // is a fixed site text, W is no text, and any other code falls back to the name. These
        // values are null until loadUserInfo answers.
        switch (selectedType) {
            case 'N':
                showText = agentName;
                break;
            case 'A':
                showText = agentName + " " + agentPhoneNo;
                break;
            case 'M':
                showText = agentPhoneNo;
                break;
            case 'S':
                showText = "propertysite.example";
                break;
            case 'W':
                showText = "";
                break;
            default:
                showText = agentName;
                break;
        }

        // Every item gets the same watermark settings, and only the big gallery is refreshed
        // because only it draws the overlay.
        if (imageItemsToEdit != null) {
            for (ImageItem item : imageItemsToEdit) {
                item.selectedType = selectedType;
                item.selectedColor = selectedColor;
                item.selectedFont = selectedFont;
                item.selectedStyle = selectedStyle;
                item.waterMarkText = showText;
            }
            adapterBigView.notifyDataSetChanged();
        }
    }

    /**
     * Only library and Dropbox items are compared, by exact string match on the resource. Camera
     * and server items never count as duplicates.
     */
    private boolean isDuplicationFile(String path) {
        for (ImageItem imageItem : imageItemsToEdit) {
            if (imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
                if (path != null && path.equals(imageItem.resource)) {
                    return true;
                }
            } else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                if (path != null && path.equals(imageItem.resource)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks before leaving only when some image is not uploaded; caption-only changes do not
     * trigger the prompt. "NO" (the positive button) leaves without uploading. "YES" runs the full
     * upload and then shows the success dialog. With nothing pending, RESULT_OK is set and the
     * screen closes.
     */
    @Override
    public void onBackPressed() {
        final int itemToUploadCount = findImageToUploadCount();
        if (itemToUploadCount > 0) {
            UIUtil.getAlertDialogBuilder(PhotoEditingActivity.this).setMessage("Do you want to save and go back to My Photos?")
            .setPositiveButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PhotoEditingActivity.super.onBackPressed();
                }
            }).setNegativeButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {                    
                    uploadPhotos(true, new UploadPhotosInterface() {
                        @Override
                        public void onUploadSuccessfully() {
                            setResult(RESULT_OK);
                            UIUtil.getAlertDialogAndClose(PhotoEditingActivity.this, null, "Photos Uploaded Successfully")
                            .show();
                        }
                    });
                }
            }).create().show();
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }
}
