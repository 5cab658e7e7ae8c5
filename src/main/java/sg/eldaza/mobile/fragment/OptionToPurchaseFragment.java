/*
 * Runs the option-to-purchase step of a mortgage application form: a pair of mutually exclusive
 * granted/not-granted checkboxes, a date field, and a grid of document photos. onCreateView takes
 * the application, consents and portfolio item from the hosting IPAApplicationFormActivity,
 * rebuilds a blank application when there is none or it has id 0, and lists the stored OTP
 * documents from the local SQLite source. Photos from the camera, the library or Dropbox are
 * inserted before the trailing add tile, queued in imageItemsToUpload, and uploadMcDocument then
 * works through the queue one item at a time. For each item it re-encodes the image, copies it
 * into app-private storage and records it in the local database. Next and Save-and-exit post the
 * application as JSON to the server and store the returned copy back in the activity.
 */
package sg.eldaza.mobile.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.dropbox.chooser.android.DbxChooser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.IPAApplicationFormActivity;
import sg.eldaza.mobile.activity.LoanSupportDocActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.common.Utils;
import sg.eldaza.mobile.component.ExpandableHeightGridView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.domain.Mortgage_Document;
import sg.eldaza.mobile.image.FileCache;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * Implements PhotoPickerDialog.ActionsListener so the picker can report the camera's target path
 * through onClickCamera. The picked images come back through onActivityResult, keyed by the
 * picker's request codes.
 */
public class OptionToPurchaseFragment extends Fragment implements PhotoPickerDialog.ActionsListener {

    /**
     * Shared with the host activity. It is replaced by the server's copy after each successful
     * save, so later saves carry what the server returned.
     */
    ApplicationPO applicationPO;

    CheckBox chkOTPGranted;
    CheckBox chkOTPNotGranted;

    private ExpandableHeightGridView gridViewOTP;
    private PhotoAdapter otp_adapter;

    TextView textViewDateOfOTP;

    private ImageLoader imageLoader;

    private String currentImagePath;
    /**
     * Maps each grid ImageView to the item it was last bound to. Weak keys let recycled or
     * discarded views drop out. Async thumbnail loads check this map so they don't paint a view
     * that now shows another item.
     */
    private Map<ImageView, ImageItem> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());
    /**
     * Thumbnail cache keyed by the image's file path. Entries are removed when a new image arrives
     * at a path, so a stale thumbnail is not reused.
     */
    private final MemoryCache memoryCache = new MemoryCache();
    private ClientPortfolioItemPO portfolioItemPO;
    private List<ClientPortfolioConsentPO> portfolioConsentsList;
    private List<MortgageApplicationDocumentPO> documentsList;
    DatePickerDialog datePickerOTPDate;
    private SimpleDateFormat dateFormatter;
    /**
     * Rebuilt on every onActivityResult. findImageToUpload reads it, so it holds whatever the last
     * result put there, including the add tile and items already stored.
     */
    ArrayList<ImageItem> imageItemsToUpload;

    public OptionToPurchaseFragment() {
        this.imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());
        this.documentsList = new ArrayList<MortgageApplicationDocumentPO>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        imageLoader = new ImageLoader(getActivity());
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // These casts require the hosting activity to be an IPAApplicationFormActivity; any other
        // host throws ClassCastException here.
        applicationPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        portfolioConsentsList = ((IPAApplicationFormActivity) getActivity()).getPortfolioConsentsList();
        portfolioItemPO = ((IPAApplicationFormActivity) getActivity()).getClientPortfolioItemPO();

        // A null application becomes a fresh one linked to the first consent and the portfolio
        // item. portfolioItemPO is read only when at least one consent exists, and the application
        // type always comes from the activity.
        if (applicationPO == null) {
            applicationPO = new ApplicationPO();
            applicationPO.applicants = new ArrayList<>();

            if (portfolioConsentsList != null) {
                if (portfolioConsentsList.size() > 0) {
                    ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
                    applicationPO.clientPortfolioConsentId = contestPO.id;
                    applicationPO.clientPortfolioItemId = portfolioItemPO.id;
                }
            }
            applicationPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        } else if (applicationPO.id == 0) {
            applicationPO = new ApplicationPO();
            applicationPO.applicants = new ArrayList<>();

            if (portfolioConsentsList != null) {
                if (portfolioConsentsList.size() > 0) {
                    ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
                    applicationPO.clientPortfolioConsentId = contestPO.id;
                    applicationPO.clientPortfolioItemId = portfolioItemPO.id;
                }
            }
            applicationPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        }

        View viewGroup = inflater.inflate(R.layout.fragment_option_to_purchase, container, false);

        chkOTPGranted = (CheckBox) viewGroup.findViewById(R.id.chkYes);
        chkOTPNotGranted = (CheckBox) viewGroup.findViewById(R.id.chkNo);

        textViewDateOfOTP = (TextView) viewGroup.findViewById(R.id.textViewOTPDate);

        gridViewOTP = (ExpandableHeightGridView) viewGroup.findViewById(R.id.gridView_otp);
        // Checking one box unchecks the other, so at most one is checked. Unchecking a box leaves
        // the other alone, so both may end up unchecked. The setChecked(false) call fires the
        // other listener with false, which does nothing, so the two listeners don't loop.
        chkOTPGranted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chkOTPNotGranted.setChecked(!isChecked);
                }
            }
        });
        chkOTPNotGranted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chkOTPGranted.setChecked(!isChecked);
                }
            }
        });

        Calendar newCalendar = Calendar.getInstance();
        // The pattern has no Locale, so the month abbreviation follows the device's default
        // locale. Whatever this produces is stored verbatim as otpDate on save.
        dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");
        // The picker opens on today's date. Its callback month is zero-based, the same as
        // Calendar.MONTH, so it is passed to set unchanged. The current time of day is kept in
        // newDate but is not shown by the pattern.
        datePickerOTPDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                textViewDateOfOTP.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        textViewDateOfOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerOTPDate.show();
            }
        });

        // The grid starts with a single resource tile that acts as the add button. Every insert
        // uses index size - 1, which keeps this tile last.
        ImageItem item_otp = null;
        List<ImageItem> OTPDocsImagesItems = new ArrayList<ImageItem>();
        item_otp = new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_upload_photo), "", null, 0, "", false);
        OTPDocsImagesItems.add(item_otp);

        otp_adapter = new PhotoAdapter(OTPDocsImagesItems, getActivity(), Mortgage_Document.Other_Docs_Type);
        gridViewOTP.setExpanded(true);
        gridViewOTP.setAdapter(otp_adapter);
        otp_adapter.notifyDataSetChanged();

        // Stored documents are looked up by portfolio item id. Only those whose type matches OTP,
        // compared case-insensitively, are shown; each is built from the stored record and its
        // path and inserted before the add tile.
        MortgageAppDataSource dataSource = new MortgageAppDataSource(getActivity());
        dataSource.open();
        documentsList = dataSource.selectMortgageDocumentsByPortfolioItemId(String.valueOf(applicationPO.clientPortfolioItemId));
        dataSource.close();

        if (documentsList == null) {
            documentsList = new ArrayList<MortgageApplicationDocumentPO>();
        }

        if (documentsList != null && documentsList.size() > 0) {
            for (MortgageApplicationDocumentPO photo : documentsList) {
                if (Mortgage_Document.OTP.equalsIgnoreCase(photo.documentType)) {
                    ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, photo.url, photo, 0, "", true);
                    otp_adapter.imageItems.add(otp_adapter.imageItems.size() - 1, item);
                }
            }
            otp_adapter.notifyDataSetChanged();
        }

        // applicationPO is never null at this point. A non-empty stored OTP date restores the text
        // and checks the granted box, which through its listener also unchecks the other box.
        if (applicationPO != null) {
            if (!StringUtil.isNullOrEmpty(applicationPO.otpDate)) {
                textViewDateOfOTP.setText(applicationPO.otpDate);
                chkOTPGranted.setChecked(true);
            }
        }

        // Both buttons save the same way. The flag only decides what happens after the server
        // answers: false moves on to supporting documents, true finishes the activity.
        viewGroup.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUpdateMortgageApplication(false);
            }
        });
        viewGroup.findViewById(R.id.btnSaveAndExist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUpdateMortgageApplication(true);
            }
        });
        return viewGroup;
    }


    /**
     * Builds the list of document keys from every stored document of the portfolio item, of any
     * type, then posts the whole application. Each key is the digits left after deleting all
     * non-digits from the type, so a type "doc12" gives 12. A non-empty type with no digits leaves
     * "" and parseInt throws NumberFormatException.
     */
    private void addUpdateMortgageApplication(final boolean exist) {
        MortgageAppDataSource dataSource = new MortgageAppDataSource(getActivity());

        dataSource.open();
        List<MortgageApplicationDocumentPO> appList = dataSource.selectMortgageDocumentsByPortfolioItemId(String.valueOf(applicationPO.clientPortfolioItemId));
        dataSource.close();

        List<Integer> documentsKeys = new ArrayList<Integer>();

        for (MortgageApplicationDocumentPO po : appList) {
            if (!StringUtil.isNullOrEmpty(po.documentType)) {
                documentsKeys.add(Integer.parseInt(po.documentType.replaceAll("\\D+", "")));
            }
        }

        // Passing the keys through a HashSet drops duplicates. The resulting order is the set's
        // iteration order, not the order of the stored documents.
        HashSet<Integer> hashSet = new HashSet<Integer>();
        hashSet.addAll(documentsKeys);
        documentsKeys.clear();
        documentsKeys.addAll(hashSet);
        applicationPO.documents = new int[documentsKeys.size()];

        for (int i = 0; i < documentsKeys.size(); i++) {
            applicationPO.documents[i] = documentsKeys.get(i);
        }

        applicationPO.documents = new int[documentsKeys.size()];
        for (int i = 0; i < applicationPO.documents.length; i++) {
            applicationPO.documents[i] = documentsKeys.get(i);
        }

        // The date is sent only while the granted box is checked. Otherwise it is cleared to an
        // empty string, even if a date is still shown.
        if (chkOTPGranted.isChecked()) {
            applicationPO.otpDate = textViewDateOfOTP.getText().toString();
        } else {
            applicationPO.otpDate = "";
        }

        Map<String, String> parameters = new HashMap<String, String>();

        // isSubmission is always "false", so this request saves the application but does not
        // submit it.
        parameters.put("action", "addUpdateMortgageApplication");
        parameters.put("application", new Gson().toJson(applicationPO));
        parameters.put("isSubmission", String.valueOf(false));

        // The request posts to the server's mortgage endpoint, and the callback runs only when the
        // response has a "result" key.
        new SimpleRequestResponseTask(getActivity(),
                PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke",
                parameters,
                "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {

                // The result is parsed back into an ApplicationPO and stored both in the host and
                // here. A later onCreateView that finds a non-zero id then keeps this copy instead
                // of rebuilding it.
                if (json.has("result")) {
                    java.lang.reflect.Type returnType = new TypeToken<ApplicationPO>() {
                    }.getType();
                    ApplicationPO appPO = new Gson().fromJson(json.getString("result"), returnType);

                    Intent intent = new Intent();
                    intent.putExtra("APPLICATION_PO", appPO);

                    ((IPAApplicationFormActivity) getActivity()).setApplicationPO(appPO);
                    applicationPO = appPO;

                    // For save-and-exit, the saved application is returned to the caller under
                    // APPLICATION_PO with RESULT_OK. Otherwise the host's
                    // getSupportingDocumentsFragment is called and its return value is ignored.
                    if (exist) {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        ((IPAApplicationFormActivity) getActivity()).getSupportingDocumentsFragment();
                    }
                }
            }
        }).execute();
    }

    @Override
    public void onClickCamera(String mCurrentPhotoPath) {
        // Stored so onActivityResult knows which file the camera wrote, since the camera result
        // itself is not read for the path.
        currentImagePath = mCurrentPhotoPath;
    }

    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result starts a new queue. The queue is filled with every adapter item, and
        // findImageToUpload later skips the add tile and anything already stored.
        imageItemsToUpload = new ArrayList<ImageItem>();

        if (requestCode == PhotoPickerDialog.REQUEST_FROM_CAMERA) {
            if (getActivity().RESULT_OK == resultCode) {
                // A null angle from ImageUtil becomes 0, so the image is used unrotated.
                Integer angle = ImageUtil.getAngleForImage(currentImagePath);
                if (angle == null) {
                    angle = 0;
                }
                ImageItem item = new ImageItem(ImageItemType.FROM_CAMERA, currentImagePath, null, null, angle, "", false);
                item.mortgage_document_type = Mortgage_Document.OTP;

                int size = otp_adapter.imageItems.size();
                otp_adapter.imageItems.add(size - 1, item);
                // Drops any cached thumbnail for this path so the new photo is decoded fresh.
                memoryCache.remove(currentImagePath);
                otp_adapter.notifyDataSetChanged();
                imageItemsToUpload.addAll(otp_adapter.imageItems);
                otp_adapter.notifyDataSetChanged();
            }

            // Runs even when the camera was cancelled. The queue is then empty, so the callback,
            // which does nothing here, fires at once.
            uploadMcDocument(new UploadPhotosInterface() {
                @Override
                public void onUploadSuccessfully() {
                }
            });

        } else if (requestCode == PhotoPickerDialog.REQUEST_FROM_PHOTO_LIBRARY) {
            if (getActivity().RESULT_OK == resultCode) {
                // The library picker hands its selection over as a JSON list of paths saved under
                // the shared-preference key "tempData".
                String paths = PackageUtil.getValueByKeyFromSharedPreference(getActivity(), null, "tempData", null);

                java.lang.reflect.Type type = new TypeToken<List<String>>() {
                }.getType();
                List<String> filePaths = new Gson().fromJson(paths, type);

                for (String path : filePaths) {
                    Integer angle = ImageUtil.getAngleForImage(path);
                    if (angle == null) {
                        angle = 0;
                    }
                    ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY, path, null, null, angle, "", false);
                    item.mortgage_document_type = Mortgage_Document.OTP;

                    int size = otp_adapter.imageItems.size();
                    otp_adapter.imageItems.add(size - 1, item);
                    // The whole list is appended once per path, so the queue holds duplicates.
                    // This is harmless for picking, because findImageToUpload checks the shared
                    // isUploaded flag on the same objects.
                    imageItemsToUpload.addAll(otp_adapter.imageItems);
                    memoryCache.remove(currentImagePath);
                }
                otp_adapter.notifyDataSetChanged();
                uploadMcDocument(new UploadPhotosInterface() {
                    @Override
                    public void onUploadSuccessfully() {
                    }
                });
            }
        } else if (requestCode == PhotoPickerDialog.DBX_CHOOSER_REQUEST) {
            if (getActivity().RESULT_OK == resultCode) {
                // Dropbox results supply a link to the file plus a 200x200 thumbnail URI. The grid
                // shows the thumbnail, and the link is what gets downloaded.
                final DbxChooser.Result result = new DbxChooser.Result(data);

                if (result != null && result.getLink() != null) {
                    Map<String, Uri> thumbs = result.getThumbnails();
                    ImageItem item = new ImageItem(ImageItemType.FROM_DROPOX, result.getLink().toString(), null, null, 0, thumbs.get("200x200").toString(), false);
                    item.mortgage_document_type = Mortgage_Document.OTP;

                    int size = otp_adapter.imageItems.size();
                    otp_adapter.imageItems.add(size - 1, item);
                    imageItemsToUpload.addAll(otp_adapter.imageItems);
                }
                otp_adapter.notifyDataSetChanged();
                uploadMcDocument(new UploadPhotosInterface() {
                    @Override
                    public void onUploadSuccessfully() {
                        // Only the Dropbox branch shows a message, once the whole chain has run
                        // out of items to store.
                        UIUtil.getAlertDialog(getActivity(), "Agent Connect ", "Save successfully!").show();
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The grid adapter over imageItems. The add tile is kept last, and every stored or newly
     * picked image sits before it.
     */
    class PhotoAdapter extends SimpleBaseAdapter {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        float cellWidthDp = 0;
        Context photo_context;
        public List<ImageItem> imageItems;
        String currentPhotoType;

        public PhotoAdapter(List<ImageItem> images, Context context, String photoType) {
            photo_context = context;
            imageItems = new ArrayList<ImageItem>();
            imageItems.addAll(images);
            currentPhotoType = photoType;
            display.getMetrics(outMetrics);
            final float density = getResources().getDisplayMetrics().density;
            // Cells are a quarter of the screen width in dp after a 12 dp margin. For example,
            // 1080 px at density 3 is 360 dp, so (360 - 12) / 4 = 87 dp per cell.
            cellWidthDp = ((float) outMetrics.widthPixels / density - 12) / 4;
        }

        @Override
        public int getCount() {
            return imageItems == null ? 0 : imageItems.size();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ImageItem imageItem = imageItems.get(position);

            // Only newly inflated views get their size, 8 dp less than the cell width, so 79 dp in
            // the example above. Recycled views keep the size they already have.
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.mortgage_document_row, null);
                Resources r = Resources.getSystem();
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cellWidthDp - 8, r.getDisplayMetrics());
                convertView.setLayoutParams(new AbsListView.LayoutParams((int) px, (int) px));
            }

            final ImageView holder = (ImageView) convertView.findViewById(R.id.imageViewValuationPhoto);
            final ImageView btnDelete = (ImageView) convertView.findViewById(R.id.imageViewDelete);

            // Records the item this view now shows. The async thumbnail load compares against this
            // entry before painting.
            imageMaps.put(holder, imageItem);

            // Local images show a 145 by 100 dp thumbnail, rotated by the item's angle. A cache
            // hit is shown directly; otherwise the thumbnail is decoded in the background and
            // cached by path.
            if (imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
                Bitmap bitmap = memoryCache.get(imageItem.resource);
                if (bitmap == null) {
                    new SimpleTask(getActivity()) {

                        private Bitmap bitmap;

                        @Override
                        protected void inTask() throws Exception {
                            bitmap = ImageUtil.getThumbnailFromFile(
                                    (int) PackageUtil.dpToPixels(getActivity(), 145),
                                    (int) PackageUtil.dpToPixels(getActivity(), 100),
                                    imageItem.resource);
                            bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
                            memoryCache.put(imageItem.resource, bitmap);
                        }

                        @Override
                        protected void afterTask() throws Exception {
                            // the view may have been recycled for another item meanwhile
                            if (holder != null && imageMaps.containsKey(holder) && imageItem == imageMaps.get(holder)) {
                                holder.setImageBitmap(bitmap);
                            }
                        }

                    }.setShowProgressBar(false).execute();

                } else {
                    holder.setImageBitmap(bitmap);
                }
                btnDelete.setVisibility(View.VISIBLE);
            } else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
                // The add tile cancels any network load still pending on this recycled view, so it
                // can't overwrite the icon. Its delete button is hidden.
                imageLoader.cancelLoadImage(holder);
                btnDelete.setVisibility(View.INVISIBLE);
                holder.setImageResource(Integer.parseInt(imageItem.resource));
            } else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                btnDelete.setVisibility(View.VISIBLE);
                // Spaces are escaped as %20 before the thumbnail URL goes to the ImageLoader.
                String url = imageItem.thumbnail.replaceAll(" ", "%20");
                imageLoader.DisplayImage(url, holder);
            } else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
                btnDelete.setVisibility(View.VISIBLE);
                imageLoader.cancelLoadImage(holder);
                String url = imageItem.resource.replaceAll(" ", "%20");
                imageLoader.DisplayImage(url, holder);
            }

            // Only the add tile reacts to a click. It opens the photo picker when external storage
            // is mounted and shows an error otherwise.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
                        if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
                            UIUtil.getAlertDialog(getActivity(), getString(R.string.error), getString(R.string.externalStorageNotMounted)).show();
                        } else {
                            new PhotoPickerDialog(OptionToPurchaseFragment.this, OptionToPurchaseFragment.this, getActivity()).show();
                        }
                    }
                }
            });

            // Delete acts only on items that have a stored document record. It removes the
            // database row, deletes the local file and drops the item at the position captured
            // when this view was bound. For other items, clicking does nothing.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageItem.applicationDocumentPO != null) {
                        MortgageAppDataSource mortgageAppSource = new MortgageAppDataSource(getActivity());
                        mortgageAppSource.open();
                        mortgageAppSource.deleteDocument(String.valueOf(imageItem.applicationDocumentPO.id));
                        mortgageAppSource.close();

                        if (!StringUtil.isNullOrEmpty(imageItem.applicationDocumentPO.url)) {
                            deleteFile(new File(imageItem.applicationDocumentPO.url));
                        }
                        imageItems.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }


    /**
     * Returns the first queued item that is not a resource or server image and is not yet stored.
     * It returns null when the queue is null or nothing is left, and that null ends the chain.
     */
    private ImageItem findImageToUpload() {
        if (imageItemsToUpload != null) for (ImageItem item : imageItemsToUpload)
            if (item.imageItemType != ImageItemType.FROM_RESOURCE &&
                    item.imageItemType != ImageItemType.FROM_SERVER &&
                    !item.isUploaded) {
                return item;
            }
        return null;
    }

    private interface UploadPhotosInterface {
        public void onUploadSuccessfully();
    }

    /**
     * Stores one queued item per call and calls itself again when that item is done, until
     * findImageToUpload returns null and the callback runs. If a step fails, the chain stops
     * silently without calling the callback.
     */
    private void uploadMcDocument(final UploadPhotosInterface callback) {
        final ImageItem itemToUpload = findImageToUpload();
        if (itemToUpload != null) {
            UserDao.getUserId(getActivity());
            // Dropbox items download the full file from the link in the background. SaveImage then
            // writes it privately, a document record is inserted and re-read by its new id, and
            // the item is marked stored before recursing.
            if (itemToUpload.imageItemType == ImageItemType.FROM_DROPOX) {

                try {
                    final URL url = new URL(itemToUpload.resource);
                    new DownloadImageTask(new LoanSupportDocActivity.OnTaskCompleted() {
                        @Override
                        public void onTaskCompleted(Bitmap bm) {
                            // A null bitmap shows an alert and ends the chain here, so the item
                            // stays unstored.
                            if (bm == null) {
                                Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
                                UIUtil.getAlertDialog(getActivity(), null, "Image loader get bitmap not working ").show();
                            } else {
                                final Bitmap toSaveBitmap = bm;
                                String savedImage = SaveImage(toSaveBitmap);
                                if (!StringUtil.isNullOrEmpty(savedImage)) {
                                    MortgageAppDataSource dataSource = new MortgageAppDataSource(getActivity());

                                    MortgageApplicationDocumentPO docPo = new MortgageApplicationDocumentPO();
                                    docPo.documentType = itemToUpload.mortgage_document_type;
                                    docPo.url = savedImage;
                                    docPo.selectedInd = true;
                                    docPo.agentID = UserDao.getUserId(getActivity());
                                    docPo.portfolioItemId = applicationPO.clientPortfolioItemId;
                                    docPo.portfolioId = portfolioItemPO.clientPortfolioId;
                                    docPo.applicationId = String.valueOf(applicationPO.id);

                                    dataSource.open();
                                    String documentID = dataSource.createMortgageAppDocs(docPo, String.valueOf(applicationPO.clientPortfolioItemId));
                                    MortgageApplicationDocumentPO po = dataSource.selectMortgageDocumentsByMortgageId(documentID);
                                    dataSource.close();

                                    itemToUpload.applicationDocumentPO = po;
                                    itemToUpload.isUploaded = true;
                                    uploadMcDocument(callback);
                                }
                            }
                        }
                    }).execute(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else {
                // Camera and library items are first re-encoded into a temporary JPEG on external
                // storage. A null file means an alert has already been shown, and the chain stops.
                final File imageFile = generateAndHandleImage(itemToUpload);
                if (imageFile == null) {
                    return;
                }
                new SimpleTask(getActivity()) {
                    private boolean saved;

                    @Override
                    protected void inTask() throws Exception {
                        // Runs off the UI thread: the file is copied privately, a document record
                        // is created, the item is marked stored and the temporary file is deleted.
                        // saved is set only when every one of these steps has run.
                        String savedImage = copyFileFromString(imageFile.getAbsolutePath());
                        if (!StringUtil.isNullOrEmpty(savedImage)) {

                            MortgageAppDataSource dataSource = new MortgageAppDataSource(getActivity());
                            MortgageApplicationDocumentPO docPo = new MortgageApplicationDocumentPO();
                            docPo.documentType = itemToUpload.mortgage_document_type;
                            docPo.url = savedImage;
                            docPo.selectedInd = true;
                            docPo.portfolioItemId = applicationPO.clientPortfolioItemId;
                            docPo.portfolioId = portfolioItemPO.clientPortfolioId;
                            docPo.applicationId = String.valueOf(applicationPO.id);

                            dataSource.open();
                            String documentID = dataSource.createMortgageAppDocs(docPo, String.valueOf(applicationPO.clientPortfolioItemId));
                            MortgageApplicationDocumentPO po = dataSource.selectMortgageDocumentsByMortgageId(documentID);
                            dataSource.close();

                            itemToUpload.applicationDocumentPO = po;
                            itemToUpload.isUploaded = true;

                            deleteFile(imageFile);
                            saved = true;
                        }
                    }

                    // This continues the chain on the UI thread once the database work has
                    // succeeded in the background.
                    @Override
                    protected void afterTask() throws Exception {
                        if (saved) {
                            uploadMcDocument(callback);
                        }
                    }

                }.setShowProgressBar(true).execute();

            }
        } else {
            callback.onUploadSuccessfully();
        }
    }

    /**
     * Downscales the source to fit 300 by 500 and writes it as JPEG at quality 50. A missing
     * source writes nothing, and decoding or write errors are thrown as IOException.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        if (sourceFile.exists()) {
            // Decoding uses 300 by 500 as the limits. A null bitmap makes compress throw inside
            // the try, and that error is rethrown as IOException.
            Bitmap out = ImageUtil.decodeFile(sourceFile, getActivity(), 300, 500);
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(destFile);
                if (!out.compress(Bitmap.CompressFormat.JPEG, 50, fOut)) {
                    throw new IOException("Unable to encode " + sourceFile);
                }
                fOut.flush();
                out.recycle();
            } catch (Exception e) {
                System.out.println("Is Exception");
                throw new IOException(e);
            } finally {
                if (fOut != null) {
                    fOut.close();
                }
            }
        }
    }

    /**
     * Copies the file into the app-private "mortgage_images" directory under a random name from 0
     * to 9999 that no existing file uses. Returns null when decoding or writing fails.
     */
    private String copyFileFromString(String source) {
        File sourceDir = new File(source);
        ContextWrapper cw = new ContextWrapper(getActivity());
        // Context.getDir creates the directory if needed, inside the app's private data area.
        File directory = cw.getDir("mortgage_images", Context.MODE_PRIVATE);
        File myDir = Utils.unusedNumberedFile(directory, "Mortgage-", ".jpg");

        try {
            copyFile(sourceDir, myDir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return myDir.getAbsolutePath();
    }

    /**
     * True only for MEDIA_MOUNTED. A read-only mount reports a different state and gives false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * Decodes the item with 1280 passed as both dimension limits, rotates it, and writes it as a
     * quality-80 JPEG under "agentconnect" on external storage. It returns that file, or null
     * after an alert when storage is not writable or the write fails.
     */
    private File generateAndHandleImage(ImageItem item) {
        final int MAX_DIMENTION = 1280;
        final int QUALITY = 80;

        Bitmap bitmap = null;


        File imageFileToUpload = null;
        if ((item.imageItemType == ImageItemType.FROM_CAMERA) || (item.imageItemType == ImageItemType.FROM_LIBRARY)) {
            File myImage = new File(item.resource);
            bitmap = ImageUtil.decodeFile(myImage, getActivity(), MAX_DIMENTION, MAX_DIMENTION);
            bitmap = ImageUtil.RotateBitmap(bitmap, item.angle);
        } else if (item.imageItemType == ImageItemType.FROM_DROPOX) {
            if (item.angle > 0) {
                File myImage = new File(item.resource);
                bitmap = ImageUtil.decodeFile(myImage, getActivity(), MAX_DIMENTION, MAX_DIMENTION);
                bitmap = ImageUtil.RotateBitmap(bitmap, item.angle);
            } else {
                // An unrotated Dropbox item takes its bitmap from the ImageLoader by link. A null
                // result is only logged here, and the write below then fails and returns null.
                bitmap = imageLoader.getBitmap(item.resource);
            }

            if (bitmap == null) {
                Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
            }
        }

        final Bitmap toSaveBitmap = bitmap;

        if (isExternalStorageWritable()) {
            System.out.println("Writable");
        } else {
            UIUtil.getAlertDialog(getActivity(), null, "Unable File Creation ").show();
            return null;
        }
        String root = Environment.getExternalStorageDirectory().toString();
        File dir = new File(root + "/agentconnect");
        dir.mkdirs();

        // The name carries the current time to the second. The chain handles one item at a time
        // and deletes each temporary file after copying, so one file per call is expected.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "imageUploadMortgage" + timeStamp + ".jpg";
        File file = new File(dir, imageFileName);
        FileOutputStream out = null;
        try {

            out = new FileOutputStream(file);
            // A null bitmap throws NullPointerException here, which the catch turns into the same
            // alert and a null return.
            if (!toSaveBitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                throw new IOException("Unable to encode " + file);
            }
            out.flush();
            out.close();
            imageFileToUpload = file;

        } catch (Exception e) {
            Log.e("IMAGE_ERROR", "Unable to write upload copy", e);
            UIUtil.getAlertDialog(getActivity(), null, "Unable File Creation ").show();
            Utils.closeQuietly(out);
        }
        return imageFileToUpload;
    }

    /**
     * Writes the bitmap as JPEG at quality 90 under a random name that no existing file uses.
     * The absolute path is returned even if the write failed.
     */
    private String SaveImage(Bitmap finalBitmap) {

        ContextWrapper cw = new ContextWrapper(getActivity());
        File directory = cw.getDir("mortgage_images", Context.MODE_PRIVATE);
        File myDir = Utils.unusedNumberedFile(directory, "Mortgage-", ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(myDir);
            // The boolean from compress is not checked, so a failed encode still returns the path.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            Utils.closeQuietly(out);
        }
        return myDir.getAbsolutePath();
    }

    /**
     * Downloads and decodes one image off the UI thread. The result, or null after an IOException,
     * is handed to the listener on the UI thread.
     */
    public class DownloadImageTask extends AsyncTask<URL, Void, Bitmap> {
        LoanSupportDocActivity.OnTaskCompleted listener;
        FileCache fileCache;

        public DownloadImageTask(LoanSupportDocActivity.OnTaskCompleted listener) {
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(URL... imgURL) {
            fileCache = new FileCache(getActivity());
            Bitmap bitmap = null;

            try {
                // Only the first URL passed to execute is read.
                InputStream in = imgURL[0].openConnection().getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The listener runs before the superclass call, so it sees the bitmap as soon as the
            // task completes.
            listener.onTaskCompleted(bitmap);
            super.onPostExecute(bitmap);
        }
    }
}
