/*
 * Shows a map of tracked clients around a target property and lets the user pick clients for an
 * SMS within a draggable radius. Intent extras supply the client list, target, home and optional
 * search address; onMapReady draws clients within 2000 m of the target, and each later camera move
 * draws any listed client that has come into view. Every client marker's snippet holds that client
 * serialized as JSON, which the info window adapter and the click handler parse back. The
 * readyToSendSMS flag switches marker clicks between opening info windows and toggling each
 * client's selected flag, which circle drags also rewrite.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.PropertyTrackerClientPO;
import sg.eldaza.mobile.domain.PropertyTrackerPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.image.RoundedImageView;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * Acts as its own map-ready callback, drag listener and marker click listener; which of these
 * onMapReady registers depends on readyToSendSMS, and the SMS buttons swap the click listener and
 * info window adapter when the mode changes later.
 */
public class PropertyTrackerMapActivity extends BaseActivity implements GoogleMap.OnMarkerDragListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback ,GoogleMap.OnMarkerClickListener {
    /**
     * Cache of the scaled, cropped profile photos produced in drawMarker, keyed by the URL stored
     * in each client's imageCacheUrl; icon redraws after a selection change read from here instead
     * of fetching the photo again, and get a null bitmap when nothing was cached.
     */
    private final MemoryCache memoryCache = new MemoryCache();
    /**
     * Created in setViews and used both for background photo fetches and for the agency logo in
     * the info window, where it is recreated if it is still null.
     */
    ImageLoader imageLoader;
    /**
     * Null until onMapReady delivers the map; the button handlers test it before changing
     * listeners, since a tap can arrive before the map is ready.
     */
    GoogleMap myGoogleMap;
    /**
     * Its coordinates center the camera and the first 2000 m drawing pass, and the client whose
     * name equals its name, ignoring case, has its info window opened when its marker is added.
     */
    PropertyTrackerClientPO targetPropertyTrackerPO;
    ProgressDialog progressDialog;
    /**
     * When present and its postal code differs from home's, the draggable circle is centered here;
     * otherwise the camera centers on the target.
     */
    Address searchAddress;
    /**
     * Drawn with the home icon; its postal code also decides whether the search address gets a
     * circle.
     */
    PropertyTrackerPO home;
    /**
     * Shared client list: circle selection, marker clicks and the cancel button rewrite each
     * element's selected flag, and drawMarker stores the map marker it creates in googleMarker,
     * which is also how later passes tell that a client is already on the map.
     */
    ArrayList<PropertyTrackerClientPO> propertyTrackerClientPOs;
    /**
     * Radius of Earth in meters.
     */
    public static final double RADIUS_OF_EARTH_METERS = 6371009;
    /**
     * Default radius used for new circles.
     */
    private static final double DEFAULT_RADIUS = 2000; // 2km
    /**
     * Color used to stroke the circle and its radius line.
     */
    private int mStrokeColor;
    private static final int ALPHA_MAX = 255;
    private static final int HUE_MAX = 360;
    private static final int WIDTH_MAX = 50;
    /**
     * Set only when onMapReady draws a circle for the search address; the SMS button and
     * onMapReady check it for null before selecting clients inside it.
     */
    DraggableCircle draggableCircle;
    Button btnSendSMS;
    ViewGroup viewGroupSMSGroup;
    Button btnactionCancel;
    Button btnactionSendSMS;
    TextView textViewSelectedSMSCount;
    @Override
    int getRootLayout() {
        return R.layout.activity_property_tracker_map;
    }
    /**
     * True while the user is picking clients for an SMS; it starts from the SMSMode extra, is
     * flipped by the SMS and cancel buttons, and decides what onBackPressed returns.
     */
    Boolean readyToSendSMS = false;
    /**
     * Reads the launch extras; ClientLists and Target are used without null checks later in
     * onMapReady, while SearchLocation and Home are optional. SMSMode defaults to false.
     */
    @Override
    void getParametersFromIntent() {
        propertyTrackerClientPOs = (ArrayList) getIntent().getSerializableExtra("ClientLists");
        targetPropertyTrackerPO = (PropertyTrackerClientPO) getIntent().getSerializableExtra("Target");
        searchAddress = (Address) getIntent().getParcelableExtra("SearchLocation");
        home = (PropertyTrackerPO) getIntent().getSerializableExtra("Home");
        readyToSendSMS = getIntent().getBooleanExtra("SMSMode", false);
    }

    /**
     * Wires the title-bar info dialog, the back arrow, the SMS buttons and the asynchronous map
     * request, then checks Google Play services availability and shows its error dialog for any
     * status other than SUCCESS.
     */
    @Override
    void setViews() {
        imageLoader=new ImageLoader(this);
        ((ImageView)findViewById(R.id.titleBarAction)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestWindowFeature has to come before setContentView, which is why the window
                // is configured first; the copied attributes are then narrowed to wrap the
                // inflated info layout.
                final Dialog d = new Dialog(PropertyTrackerMapActivity.this, android.R.style.Theme_Light_NoTitleBar);
                View contentView = getLayoutInflater().inflate(R.layout.tracker_info, null);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                lp.copyFrom(d.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                d.getWindow().setAttributes(lp);

                d.setContentView(contentView);
                ImageView imageViewCancel=(ImageView)d.findViewById(R.id.imageViewCancel);
                imageViewCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
                d.show();
            }
        });
        ImageView imgBack=(ImageView)findViewById(R.id.imageView_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // getMapAsync returns at once and onMapReady runs later, so nothing in this method may
        // rely on myGoogleMap being set.
        MapFragment mapFragment =
                (MapFragment) getFragmentManager().findFragmentById(R.id.fragment_map);
        mapFragment.getMapAsync(this);
        viewGroupSMSGroup=(ViewGroup)findViewById(R.id.actionSMS);
        btnSendSMS=(Button)findViewById(R.id.sendSMSBlast);
        btnactionSendSMS=(Button)findViewById(R.id.btnActionSendSMS);
        btnactionCancel=(Button)findViewById(R.id.btnCancelSMS);
        textViewSelectedSMSCount=(TextView)findViewById(R.id.selectedCountForSMS) ;
        // When launched directly into SMS mode, the selection bar replaces the send button and the
        // count reflects the selected flags already carried in the incoming list, since no markers
        // exist yet.
        if(readyToSendSMS){
            viewGroupSMSGroup.setVisibility(View.VISIBLE);
            btnSendSMS.setVisibility(View.GONE);
            textViewSelectedSMSCount.setVisibility(View.VISIBLE);
            showSelectedCount();
        }
        // Entering SMS mode: marker clicks now toggle selection, and removing the info window
        // adapter falls back to the map's default window.
        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewGroupSMSGroup.setVisibility(View.VISIBLE);
                textViewSelectedSMSCount.setVisibility(View.VISIBLE);
                btnSendSMS.setVisibility(View.GONE);
                readyToSendSMS=true;
                if(myGoogleMap!=null){
                    myGoogleMap.setOnMarkerClickListener(PropertyTrackerMapActivity.this);
                    myGoogleMap.setInfoWindowAdapter(null);
                }
                // With a circle on the map, each drawn client inside it is selected at once and
                // each drawn client outside is deselected, then the count is refreshed.
                if(draggableCircle!=null) {
                    selectMarkersInCircles(draggableCircle.circle);
                    showSelectedCount();
                }

            }
        });
        // Leaving SMS mode: restores the info window adapter, then clears every selection so the
        // next session starts empty.
        btnactionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(PropertyTrackerMapActivity.this, "Please Wait !", Toast.LENGTH_LONG).show();
                textViewSelectedSMSCount.setVisibility(View.GONE);
                btnSendSMS.setVisibility(View.VISIBLE);
                viewGroupSMSGroup.setVisibility(View.GONE);
                readyToSendSMS=false;
                if(myGoogleMap!=null){
                    myGoogleMap.setOnMarkerClickListener(null);
                    myGoogleMap.setInfoWindowAdapter(new GoogleCustomWindowAdapter());
                }
                // Only clients whose flag flips are touched: the snippet is reserialized so info
                // windows and clicks read the cleared flag, and the icon is redrawn, reusing the
                // cached photo for clients with a socialId and the plain icon otherwise.
                if(propertyTrackerClientPOs!=null && propertyTrackerClientPOs.size()>0){
                    for(PropertyTrackerClientPO po:propertyTrackerClientPOs){
                        if(po.selected){
                            po.selected=false;
                            try {
                                String clientInfoMapAsJson = new ObjectMapper().writeValueAsString(po);
                                if (!(StringUtil.isNullOrEmpty(clientInfoMapAsJson))) {
                                    po.googleMarker.setSnippet(clientInfoMapAsJson);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (!(StringUtil.isNullOrEmpty(po.socialId))){
                                drawMarkerIcon(memoryCache.get(po.imageCacheUrl), po, po.googleMarker);
                            }
                            else{
                                drawMarkerIcon(null,po,po.googleMarker);
                            }

                        }
                    }

                }
                textViewSelectedSMSCount.setText("");

            }
        });
        // Collects the numbers of the selected clients that have a non-empty mobileNum and hands
        // the joined string to the SMS choice dialog.
        btnactionSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = "";
                if(propertyTrackerClientPOs!=null && propertyTrackerClientPOs.size()>0){
                    for(PropertyTrackerClientPO client:propertyTrackerClientPOs){
                        if(!(StringUtil.isNullOrEmpty(client.mobileNum))) {
                            if(client.selected) {
                                // Each number is trimmed and followed by a semicolon, so two
                                // selected clients give "A;B;" with a trailing separator;
                                // unselected clients and blank numbers add nothing, and with none
                                // selected the dialog still opens with an empty string.
                                number += client.mobileNum.trim() + ";";
                            }
                        }
                    }
                    // The dialog opens only when the list exists and is non-empty.
                    new SimpleRowsDialog(PropertyTrackerMapActivity.this, null, new SmsChoiceAdapter(PropertyTrackerMapActivity.this, number)).show();
                }

            }
        });
        // Request code 10 is only passed through to the error dialog; the map setup above is not
        // held back when services are unavailable.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        if (status != ConnectionResult.SUCCESS) {
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            dialog.show();
        }
    }

    /**
     * In SMS mode the client list goes back as RESULT_OK so the caller receives the selected
     * flags; each marker reference is cleared first so only client data travels in the result
     * intent. Outside SMS mode the result is RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if(readyToSendSMS){
            final Intent i = new Intent();
            for(PropertyTrackerClientPO po:propertyTrackerClientPOs){
                po.googleMarker=null;
            }
            i.putExtra("ClientLists", propertyTrackerClientPOs);
            setResult(RESULT_OK, i);
        }
        else{
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();

    }

    /**
     * Shows or hides the shared progress dialog, creating it with a cancel toast on first show;
     * later calls reuse the same instance and skip show when it is already visible.
     */
    private void showProgressDialog(Boolean show) {
        if(progressDialog!=null) {
            System.out.print("showProgressDialog" + progressDialog.isShowing());
        }
        if (show) {
            if (progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                progressDialog = UIUtil.getProgressDialog(this, "", "Please Wait", true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        UIUtil.showToast(PropertyTrackerMapActivity.this, getString(R.string.cancelled));
                    }
                });
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Fetches the client's small profile picture in the background after clearing the image
     * loader's cache, then redraws the marker icon with the unscaled bitmap; a null bitmap gives
     * the icon without a photo.
     */
    private void drawMarkerWithSocialPhoto(final PropertyTrackerClientPO po, final Marker marker) {

        new SimpleTask(this) {
            private Bitmap bitmap;

            @Override
            protected void inTask() throws Exception {
                String api = "https://graph.facebook.com/" + po.socialId + "/picture?type=small";
                imageLoader.clearCache();
                Bitmap bitmapImg = imageLoader.getBitmap(api);
                bitmap = bitmapImg;

            }

            @Override
            protected void afterTask() throws Exception {
                drawMarkerIcon(bitmap,po,marker);
            }
        }.execute();


    }

    /**
     * Rebuilds the icon of an existing marker from the marker layout, so it can follow a selection
     * change without adding a new marker. The photo view is filled only when a bitmap is given,
     * and the badge shows selected_small or unselected_small from po.selected.
     */
    private void drawMarkerIcon(Bitmap clientBitmap,final PropertyTrackerClientPO po,final Marker marker) {

        View myContentsView = getLayoutInflater().inflate(R.layout.layout_map_marker, null);
        if (clientBitmap!=null) {
            RoundedImageView imgUser = (RoundedImageView) myContentsView.findViewById(R.id.imgUserPhoto);
            imgUser.setImageBitmap(clientBitmap);
        }
        ImageView imgSelected = (ImageView) myContentsView.findViewById(R.id.selectedForSMS);
        if (po != null && po.selected) {
            imgSelected.setImageResource(R.drawable.selected_small);
        } else {
            imgSelected.setImageResource(R.drawable.unselected_small);
        }
        ImageView imageViewBackGround = (ImageView) myContentsView.findViewById(R.id.imageViewBackground);
        TextView textViewClientName = (TextView) myContentsView.findViewById(R.id.textViewClientName);
        // Agents get the blue background; other clients are coloured by the sign of
        // capitalGainQuantum, e.g. "2500" gives green, "-1500" red and "0" blue. The value goes
        // through Double.parseDouble, so for non-agents it must hold a number.
        if (po.agentPO != null) {
            imageViewBackGround.setImageResource(R.drawable.icon_friend_blue);
            textViewClientName.setTextColor(getResources().getColor(R.color.seawater));
        } else {
            Double result = Math.signum(Double.parseDouble(po.capitalGainQuantum));
            if (result == 0) {
                imageViewBackGround.setImageResource(R.drawable.icon_friend_blue);
                textViewClientName.setTextColor(getResources().getColor(R.color.seawater));
            } else if (result > 0) {
                imageViewBackGround.setImageResource(R.drawable.icon_friend_green);
                textViewClientName.setTextColor(getResources().getColor(R.color.green));
            } else {
                imageViewBackGround.setImageResource(R.drawable.icon_friend_red);
                textViewClientName.setTextColor(getResources().getColor(R.color.red));
            }
        }
        // Names longer than 10 characters are cut to their first 10, so a 13-character name loses
        // its last three; shorter or empty names are shown as they are.
        if (!StringUtil.isNullOrEmpty(po.name) && po.name.length() > 10) {
            textViewClientName.setText(po.name.substring(0, 10));
        } else {
            textViewClientName.setText(po.name);
        }
        // A freshly inflated view has never been measured, so its measured height is 0 and the
        // first branch runs: measure, create a bitmap of that size, lay out at the origin and draw
        // into it. The second branch runs only for a view that already has a measured size.
        if(myContentsView.getMeasuredHeight()<=0){
            myContentsView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Bitmap b = Bitmap.createBitmap(myContentsView.getMeasuredWidth(), myContentsView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            myContentsView.layout(0, 0, myContentsView.getMeasuredWidth(), myContentsView.getMeasuredHeight());
            myContentsView.draw(c);
            setMarkerIcon(marker,b);
        } else{
            Bitmap b = Bitmap.createBitmap(myContentsView.getLayoutParams().width, myContentsView.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            myContentsView.layout(myContentsView.getLeft(), myContentsView.getTop(), myContentsView.getRight(), myContentsView.getBottom());
            myContentsView.draw(c);
            setMarkerIcon(marker,b);
        }
    }

    private void setMarkerIcon(Marker marker,Bitmap bitmap){
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    /**
     * Adds one map marker for a point and, for client markers, stores it in po.googleMarker.
     * Branches are tried in order: searchID gives a default pin, a non-empty socialID fetches the
     * photo first and adds the marker later, ishome adds the home icon, and anything else adds a
     * coloured client icon at once. clientName becomes the title.
     */
    private void drawMarker(LatLng point, String clientName, Boolean searchID, final String socialID, final String clientNameOnly, Boolean ishome, final PropertyTrackerClientPO po, final Boolean isTarget) {
        String clientInfoMapAsJson="";
        final MarkerOptions markerOptions = new MarkerOptions();
        // The snippet carries the client as JSON for the info window adapter and onMarkerClick; if
        // serialization throws, the snippet stays the empty string, which the adapter treats as a
        // title-only marker.
        try {
            clientInfoMapAsJson = new ObjectMapper().writeValueAsString(po);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Setting latitude and longitude of the marker position
        markerOptions.position(point);
        markerOptions.title(clientName);
        markerOptions.snippet(clientInfoMapAsJson);
        if(searchID){

            markerOptions.icon(BitmapDescriptorFactory.defaultMarker());
            markerOptions.title(clientName);
            myGoogleMap.addMarker(markerOptions);
        }
        else if (!(StringUtil.isNullOrEmpty(socialID))) {
            // The marker is added only after the photo fetch completes, so po.googleMarker stays
            // null in the meantime and selection passes skip this client until then.
            new SimpleTask(this) {
                private Bitmap bitmap;

                @Override
                protected void inTask() throws Exception {
                    String api = "https://graph.facebook.com/" + socialID + "/picture?type=small";
                    Bitmap bitmapImg = imageLoader.getBitmap(api);
                    bitmap = bitmapImg;

                }

                @Override
                protected void afterTask() throws Exception {
                    // If no photo could be loaded, no marker is added, and the client stays
                    // unmarked until a later camera move finds it in view without a marker and
                    // draws it again.
                    if (bitmap != null) {
                        View myContentsView = getLayoutInflater().inflate(R.layout.layout_map_marker, null);
                        ImageView imgSelected = (ImageView) myContentsView.findViewById(R.id.selectedForSMS);
                        if (po != null & po.selected) {
                            imgSelected.setImageResource(R.drawable.selected_small);
                        } else {
                            imgSelected.setImageResource(R.drawable.unselected_small);
                        }
                        RoundedImageView imgUser = (RoundedImageView) myContentsView.findViewById(R.id.imgUserPhoto);
                        // The photo is fitted into 33 dp converted to pixels; on a 480 dpi screen
                        // that is 33 × 3 = 99 px, so a 50 × 50 picture is enlarged to 99 × 99
                        // before cropping.
                        float pixel = convertDpToPixel(Float.parseFloat("33.0"), PropertyTrackerMapActivity.this);
                        Bitmap scaleDown = scaleDown(bitmap, pixel, true);
                        Bitmap bmp = imgUser.getCroppedBitmap(scaleDown,60);
                        String api = "https://graph.facebook.com/" + socialID + "/picture?type=small";
                        // The cropped photo is cached under the picture URL, which is also kept on
                        // the client so drawMarkerIcon can find it after selection changes.
                        po.imageCacheUrl = api;
                        memoryCache.put(po.imageCacheUrl, bmp);

                        imgUser.setImageBitmap(bmp);

                        ImageView imageViewBackGround = (ImageView) myContentsView.findViewById(R.id.imageViewBackground);
                        TextView textViewClientName = (TextView) myContentsView.findViewById(R.id.textViewClientName);
                        if (po.agentPO != null) {
                            imageViewBackGround.setImageResource(R.drawable.icon_friend_blue);
                            textViewClientName.setTextColor(getResources().getColor(R.color.seawater));
                        } else {
                            Double result = Math.signum(Double.parseDouble(po.capitalGainQuantum));
                            if (result == 0) {
                                imageViewBackGround.setImageResource(R.drawable.icon_friend_blue);
                                textViewClientName.setTextColor(getResources().getColor(R.color.seawater));
                            } else if (result > 0) {
                                imageViewBackGround.setImageResource(R.drawable.icon_friend_green);
                                textViewClientName.setTextColor(getResources().getColor(R.color.green));
                            } else {
                                imageViewBackGround.setImageResource(R.drawable.icon_friend_red);
                                textViewClientName.setTextColor(getResources().getColor(R.color.red));
                            }
                        }
                        if (!StringUtil.isNullOrEmpty(po.name) && po.name.length() > 10) {
                            textViewClientName.setText(po.name.substring(0, 10));
                        } else {
                            textViewClientName.setText(po.name);
                        }
                        if(myContentsView.getMeasuredHeight()<=0){
                            myContentsView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            Bitmap b = Bitmap.createBitmap(myContentsView.getMeasuredWidth(), myContentsView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(b);
                            myContentsView.layout(0, 0, myContentsView.getMeasuredWidth(), myContentsView.getMeasuredHeight());
                            myContentsView.draw(c);
                            // anchor(0.5, 1) places the bottom center of the icon on the
                            // coordinate, so the icon sits above the client's location rather than
                            // centered on it.
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(b)).anchor(0.5f, 1);
                            po.googleMarker = myGoogleMap.addMarker(markerOptions);
                            // Opening the target's info window as soon as its marker exists makes
                            // the map show that client's details first.
                            if (isTarget) {
                                po.googleMarker.showInfoWindow();
                            }
                        }
                        else{
                            Bitmap b = Bitmap.createBitmap(myContentsView.getLayoutParams().width, myContentsView.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(b);
                            myContentsView.layout(myContentsView.getLeft(), myContentsView.getTop(), myContentsView.getRight(), myContentsView.getBottom());
                            myContentsView.draw(c);
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(b)).anchor(0.5f, 1);
                            po.googleMarker = myGoogleMap.addMarker(markerOptions);
                            if (isTarget) {
                                po.googleMarker.showInfoWindow();
                            }
                        }

                    }
                }
            }.execute();
        }
        else if(ishome){
            // The home marker uses icon_myhome and the title "Home"; it is not stored in any
            // client, so selection code never sees it.
            View myContentsView = getLayoutInflater().inflate(R.layout.layout_map_marker, null);
            ImageView imageViewHome=(ImageView)myContentsView.findViewById(R.id.imageViewBackground);
            imageViewHome.setImageResource(R.drawable.icon_myhome);
            if(myContentsView.getMeasuredHeight()<=0){
                myContentsView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Bitmap b = Bitmap.createBitmap(myContentsView.getMeasuredWidth(), myContentsView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                myContentsView.layout(0, 0, myContentsView.getMeasuredWidth(), myContentsView.getMeasuredHeight());
                myContentsView.draw(c);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(b)).anchor(0.5f, 1);
                markerOptions.title("Home");
                myGoogleMap.addMarker(markerOptions);
            } else{
                Bitmap b = Bitmap.createBitmap(myContentsView.getLayoutParams().width, myContentsView.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                myContentsView.layout(myContentsView.getLeft(), myContentsView.getTop(), myContentsView.getRight(), myContentsView.getBottom());
                myContentsView.draw(c);
                markerOptions.title("Home");
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(b)).anchor(0.5f, 1);
                myGoogleMap.addMarker(markerOptions);
            }
        }else{
            // Clients without a socialId get their coloured icon synchronously, with the same
            // badge, colour and name rules as drawMarkerIcon.
            View myContentsView = getLayoutInflater().inflate(R.layout.layout_map_marker, null);
            ImageView imgSelected=(ImageView)myContentsView.findViewById(R.id.selectedForSMS);
            if(po!=null & po.selected){
                imgSelected.setImageResource(R.drawable.selected_small);
            }
            else{
                imgSelected.setImageResource(R.drawable.unselected_small);
            }
            ImageView imageViewBackGround=(ImageView)myContentsView.findViewById(R.id.imageViewBackground);
            TextView textViewClientName=(TextView)myContentsView.findViewById(R.id.textViewClientName);
            if(po.agentPO!=null){
                imageViewBackGround.setImageResource(R.drawable.icon_friend_blue);
                textViewClientName.setTextColor(getResources().getColor(R.color.seawater));
            }
            else {
                Double result=Math.signum(Double.parseDouble(po.capitalGainQuantum));
                if(result==0){
                    imageViewBackGround.setImageResource(R.drawable.icon_friend_blue);
                    textViewClientName.setTextColor(getResources().getColor(R.color.seawater));
                }
                else if(result>0){
                    imageViewBackGround.setImageResource(R.drawable.icon_friend_green);
                    textViewClientName.setTextColor(getResources().getColor(R.color.green));
                }
                else{
                    imageViewBackGround.setImageResource(R.drawable.icon_friend_red);
                    textViewClientName.setTextColor(getResources().getColor(R.color.red));
                }
            }
            if(!StringUtil.isNullOrEmpty(po.name) && po.name.length()>10){
                textViewClientName.setText(po.name.substring(0,10));
            }
            else{
                textViewClientName.setText(po.name);
            }
            if(myContentsView.getMeasuredHeight()<=0){
                myContentsView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Bitmap b = Bitmap.createBitmap(myContentsView.getMeasuredWidth(), myContentsView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                myContentsView.layout(0, 0, myContentsView.getMeasuredWidth(), myContentsView.getMeasuredHeight());
                myContentsView.draw(c);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(b)).anchor(0.5f, 1);
                po.googleMarker = myGoogleMap.addMarker(markerOptions);
                if (isTarget) {
                    po.googleMarker.showInfoWindow();
                }
            }
            else{
                Bitmap b = Bitmap.createBitmap(myContentsView.getLayoutParams().width, myContentsView.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                myContentsView.layout(myContentsView.getLeft(), myContentsView.getTop(), myContentsView.getRight(), myContentsView.getBottom());
                myContentsView.draw(c);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(b)).anchor(0.5f, 1);
                po.googleMarker = myGoogleMap.addMarker(markerOptions);
                if (isTarget) {
                    po.googleMarker.showInfoWindow();
                }
            }

        }
    }

    /**
     * Fills the map's default info window frame: getInfoWindow returns null, which makes the map
     * call getInfoContents and wrap the returned view.
     */
    class GoogleCustomWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
        /**
         * One view instance serves every marker, so any field a branch leaves untouched still
         * holds what the previous marker wrote; the map renders the returned view as an image each
         * time a window opens.
         */
        private final View myContentsView = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        @Override
        public View getInfoContents(Marker marker) {
            // Client markers carry JSON in their snippet; markers without one, such as the search
            // circle's center titled with the address, show only the title.
            if (!StringUtil.isNullOrEmpty(marker.getSnippet())) {
                ViewGroup layout=(ViewGroup)myContentsView.findViewById(R.id.main_detail_view);
                layout.setVisibility(View.VISIBLE);
                String clientsData=marker.getSnippet();
                // Gson rebuilds a detached copy of the client from the snippet, so the window
                // reflects the flags as of the last time the snippet was written, not the live
                // list element.
                PropertyTrackerClientPO propertyTrackerPO=(new Gson()).fromJson(clientsData, PropertyTrackerClientPO.class);
                if(propertyTrackerPO!=null){
                    // The holder of child view references is stored as the content view's tag.
                    ContentMapView mapView=new PropertyTrackerMapActivity.ContentMapView();
                    TextView textViewTitle=(TextView)myContentsView.findViewById(R.id.searchLocation);
                    textViewTitle.setText("");
                    mapView.textViewAgentName = (TextView) myContentsView.findViewById(R.id.agentName);
                    mapView.textViewDistance = (TextView) myContentsView.findViewById(R.id.distance_in_km);
                    mapView.textViewPhoneNo = (TextView) myContentsView.findViewById(R.id.textViewPhoneNo);
                    mapView.textViewAddress = (TextView) myContentsView.findViewById(R.id.address);
                    mapView.imageViewWalker = (ImageView) myContentsView.findViewById(R.id.walkerIcon);
                    mapView.textViewSaleXValue = (TextView) myContentsView.findViewById(R.id.textViewXValue);
                    mapView.textViewCapitalGain = (TextView) myContentsView.findViewById(R.id.textViewCapitalGain);
                    mapView.textViewRentalYield = (TextView) myContentsView.findViewById(R.id.textViewRentalYield);
                    mapView.textViewBoughtOn = (TextView) myContentsView.findViewById(R.id.textViewBoughtDate);
                    mapView.textViewBasedOn = (TextView) myContentsView.findViewById(R.id.textViewLatestTransactionDate);
                    mapView.imageViewBasedOn=(ImageView)myContentsView.findViewById(R.id.icon_based_on);
                    mapView.viewGroupCapitalGain = (ViewGroup) myContentsView.findViewById(R.id.xvalueLayout);
                    mapView.viewGroupAgency = (ViewGroup) myContentsView.findViewById(R.id.agentViewLayout);
                    myContentsView.setTag(mapView);

                    if (!StringUtil.isNullOrEmpty(propertyTrackerPO.name)) {
                        mapView.textViewAgentName.setText(propertyTrackerPO.name);

                    }

                    // Agent entries show the street name and the agency block and hide the
                    // capital-gain block; the logo is loaded only when a logo path is given.
                    if (propertyTrackerPO.agentPO != null) {


                        if (!StringUtil.isNullOrEmpty(propertyTrackerPO.streetName)) {
                            mapView.textViewAddress.setText(propertyTrackerPO.streetName);
                            mapView.textViewAddress.setVisibility(View.VISIBLE);
                        } else {
                            mapView.textViewAddress.setVisibility(View.GONE);
                        }
                        mapView.viewGroupCapitalGain.setVisibility(View.GONE);
                        mapView.viewGroupAgency.setVisibility(View.VISIBLE);
                        AgentPO agentPO=propertyTrackerPO.agentPO;
                        System.out.println("Agency Logo "+agentPO.getAgencyLogo());
                        if (!StringUtil.isNullOrEmpty(agentPO.getAgencyLogo())) {
                            mapView.imageViewAgencyLogo = (ImageView) myContentsView.findViewById(R.id.imageViewAgencyLogo);
                            String url;
                            // An absolute URL is used as is; anything else is treated as a path
                            // and prefixed with the base URL from PackageUtil.
                            if (URLUtil.isValidUrl(agentPO.getAgencyLogo())) {
                                url = agentPO.getAgencyLogo();
                            } else {
                                url = PackageUtil.getBaseUrl(PropertyTrackerMapActivity.this) + agentPO.getAgencyLogo();
                            }
                            if(imageLoader!=null){
                                // Spaces are replaced by %20 before loading, so a logo path
                                // containing spaces still forms a usable URL.
                                imageLoader.DisplayImage(url.replaceAll(" ", "%20"), mapView.imageViewAgencyLogo);
                            }
                            else{
                                imageLoader=new ImageLoader(PropertyTrackerMapActivity.this);
                                imageLoader.DisplayImage(url.replaceAll(" ", "%20"), mapView.imageViewAgencyLogo);
                            }
                        }
                        mapView.textViewAgencyName = (TextView) myContentsView.findViewById(R.id.agencyName);
                        if (!StringUtil.isNullOrEmpty(agentPO.getAgencyName())) {
                            mapView.textViewAgencyName.setText(agentPO.getAgencyName());
                        } else {
                            mapView.textViewAgencyName.setText("");
                        }
                        TextView textViewAgentNo=(TextView)myContentsView.findViewById(R.id.agencyNo);
                        if (!StringUtil.isNullOrEmpty(agentPO.getCeaRegNo())) {
                            textViewAgentNo.setText(agentPO.getCeaRegNo());
                        } else {
                            textViewAgentNo.setText("");
                        }

                    } else {
                        // Other clients show the capital-gain block instead of the agency block.
                        mapView.viewGroupCapitalGain.setVisibility(View.VISIBLE);
                        mapView.viewGroupAgency.setVisibility(View.GONE);
                        // The address line prefers formattedAddress, then projectName, each
                        // followed by the property type and unit; with neither, only the property
                        // type is shown.
                        if (!StringUtil.isNullOrEmpty(propertyTrackerPO.formattedAddress)) {
                            mapView.textViewAddress.setText(propertyTrackerPO.formattedAddress + " " + propertyTrackerPO.propertyTypeString + " " + propertyTrackerPO.formattedUnit);
                        }
                        else if(!StringUtil.isNullOrEmpty(propertyTrackerPO.projectName)){
                            mapView.textViewAddress.setText(propertyTrackerPO.projectName + " " + propertyTrackerPO.propertyTypeString+" "+ propertyTrackerPO.formattedUnit);
                        }
                        else {
                            mapView.textViewAddress.setText(propertyTrackerPO.propertyTypeString);
                        }
                        // A missing or "0" X-Value shows a dash; otherwise the value is formatted
                        // with a dollar sign by NumberUtil.
                        if (!StringUtil.isNullOrEmpty(propertyTrackerPO.capitalGainXValue) && !propertyTrackerPO.capitalGainXValue.equals("0")) {
                            String xValue = NumberUtil.formatPriceCommaWithCurrencyKformat(propertyTrackerPO.capitalGainXValue, "$");
                            mapView.textViewSaleXValue.setText("Sale X-Value:" + xValue);
                        } else {
                            mapView.textViewSaleXValue.setText("Sale X-Value:-");
                        }

                        // Capital gain is shown only when the X-Value and the last transacted
                        // price are both present and not "0" and the quantum itself is present and
                        // not "0"; each other case shows a dash.
                        if (!StringUtil.isNullOrEmpty(propertyTrackerPO.capitalGainXValue)
                                && !propertyTrackerPO.capitalGainXValue.equalsIgnoreCase("0") &&
                                (!StringUtil.isNullOrEmpty(propertyTrackerPO.capitalGainLastTransactedPrice)
                                        && !propertyTrackerPO.capitalGainLastTransactedPrice.equalsIgnoreCase("0"))) {

                            if (!StringUtil.isNullOrEmpty(propertyTrackerPO.capitalGainQuantum) && !propertyTrackerPO.capitalGainQuantum.equals("0")) {
                                String quantum = NumberUtil.formatPriceCommaWithCurrencyKformat(propertyTrackerPO.capitalGainQuantum, "$");
                                String percentage = "";
                                if (!StringUtil.isNullOrEmpty(propertyTrackerPO.capitalGainPercent)) {
                                    percentage = " ( " + propertyTrackerPO.capitalGainPercent + "% )";
                                }
                                // A positive quantum is green and a negative one red; the same
                                // formatted text is also written to capitalGainText on the parsed
                                // copy.
                                if (Math.signum(Double.parseDouble(propertyTrackerPO.capitalGainQuantum)) > 0) {
                                    mapView.textViewCapitalGain.setText("Capital Gain:" + quantum + percentage);
                                    mapView.textViewCapitalGain.setTextColor(getResources().getColor(R.color.green));
                                } else {
                                    mapView.textViewCapitalGain.setText("Capital Gain:" + quantum + percentage);
                                    mapView.textViewCapitalGain.setTextColor(getResources().getColor(R.color.red));
                                }
                                propertyTrackerPO.capitalGainText = quantum + percentage;
                            } else {
                                mapView.textViewCapitalGain.setText("Capital Gain:-");
                            }

                        } else {
                            mapView.textViewCapitalGain.setText("Capital Gain:-");
                        }
                        // With an X-Value the yield comes from capitalGainRentalYield; without one
                        // it comes from capitalGainRentXValue, and when that is also missing the
                        // yield line keeps what the previous marker set. A positive value is
                        // green, a non-positive one red, and a dash is green.
                        if (!StringUtil.isNullOrEmpty(propertyTrackerPO.capitalGainXValue) && !propertyTrackerPO.capitalGainXValue.equalsIgnoreCase("0")) {
                            if (!StringUtil.isNullOrEmpty(propertyTrackerPO.capitalGainRentalYield) && !propertyTrackerPO.capitalGainRentalYield.equals("0")) {
                                String rentalYield = propertyTrackerPO.capitalGainRentalYield;
                                mapView.textViewRentalYield.setText("Rental Yield :" + rentalYield+"%");
                                if (Math.signum(Double.parseDouble(propertyTrackerPO.capitalGainRentalYield)) > 0) {
                                    mapView.textViewRentalYield.setTextColor(getResources().getColor(R.color.green));
                                } else {
                                    mapView.textViewRentalYield.setTextColor(getResources().getColor(R.color.red));
                                }
                            } else {
                                mapView.textViewRentalYield.setText("Rental Yield :-");
                                mapView.textViewRentalYield.setTextColor(getResources().getColor(R.color.green));
                            }

                        } else {
                            if (!StringUtil.isNullOrEmpty(propertyTrackerPO.capitalGainRentXValue) && !propertyTrackerPO.capitalGainRentXValue.equalsIgnoreCase("0")) {
                                if (!StringUtil.isNullOrEmpty(propertyTrackerPO.capitalGainRentXValue) && !propertyTrackerPO.capitalGainRentXValue.equals("0")) {
                                    String rentalYield = propertyTrackerPO.capitalGainRentXValue;
                                    mapView.textViewRentalYield.setText("Rental Yield :" + rentalYield+"%");
                                    if (Math.signum(Double.parseDouble(propertyTrackerPO.capitalGainRentXValue)) > 0) {
                                        mapView.textViewRentalYield.setTextColor(getResources().getColor(R.color.green));
                                    } else {
                                        mapView.textViewRentalYield.setTextColor(getResources().getColor(R.color.red));
                                    }
                                } else {
                                    mapView.textViewRentalYield.setText("Rental Yield :-");
                                    mapView.textViewRentalYield.setTextColor(getResources().getColor(R.color.green));
                                }


                            }


                        }

                        // With a transacted price the Bought line shows it, extended with month
                        // and year when the date parses.
                        if ((!StringUtil.isNullOrEmpty(propertyTrackerPO.capitalGainLastTransactedPrice)
                                && !propertyTrackerPO.capitalGainLastTransactedPrice.equals("0"))) {
                            String BoughtPrice = NumberUtil.formatPriceCommaWithCurrencyKformat(propertyTrackerPO.capitalGainLastTransactedPrice, "$");
                            mapView.textViewBoughtOn.setText("Bought:" + BoughtPrice);
                            if (!StringUtil.isNullOrEmpty(propertyTrackerPO.capitalGainLastTransactedDate)) {
                                // The stored date is read as day, short month name and year and
                                // written back as month and year only; on ParseException the line
                                // keeps just the price.
                                SimpleDateFormat input = new SimpleDateFormat("dd MMM yyyy");
                                SimpleDateFormat output = new SimpleDateFormat("MMM yyyy");
                                try {
                                    Date inputedDate = input.parse(propertyTrackerPO.capitalGainLastTransactedDate);
                                    mapView.textViewBoughtOn.setText("Bought:" + BoughtPrice + "(" + output.format(inputedDate) + ")");
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }

                        } else {

                            mapView.textViewBasedOn.setText("");
                            mapView.imageViewBasedOn.setVisibility(View.GONE);

                        }
                    }
                    // The based-on icon is shown and the line reads capitalGainDate or a dash, for
                    // agents and other clients alike.
                    mapView.imageViewBasedOn.setVisibility(View.VISIBLE);
                    if (!StringUtil.isNullOrEmpty(propertyTrackerPO.capitalGainDate)) {
                        mapView.textViewBasedOn.setText("Based on:" + propertyTrackerPO.capitalGainDate);
                    } else {
                        mapView.textViewBasedOn.setText("Based on:-");
                    }

                    // The number is shown only when showMobileNo is set and the number is
                    // non-empty; otherwise a dash.
                    if(propertyTrackerPO.showMobileNo){
                        if (!StringUtil.isNullOrEmpty(propertyTrackerPO.mobileNum)) {
                            mapView.textViewPhoneNo.setText(propertyTrackerPO.mobileNum);
                        } else {
                            mapView.textViewPhoneNo.setText("-");
                        }
                    }
                    else{
                        mapView.textViewPhoneNo.setText("-");
                    }

                    // An empty distance hides both the distance text and the walker icon.
                    if(StringUtil.isNullOrEmpty(propertyTrackerPO.distanceInKmFormat)){
                        mapView.textViewDistance.setVisibility(View.GONE);
                        mapView.imageViewWalker.setVisibility(View.GONE);
                    }
                    else{
                        mapView.textViewDistance.setVisibility(View.VISIBLE);
                        mapView.imageViewWalker.setVisibility(View.VISIBLE);
                        mapView.textViewDistance.setText(propertyTrackerPO.distanceInKmFormat);
                    }

                }


            }
            else{
                // Title-only window: the detail block is hidden and the marker title goes into the
                // search-location line.
                ViewGroup layout=(ViewGroup)myContentsView.findViewById(R.id.main_detail_view);
                TextView textViewTitle=(TextView)myContentsView.findViewById(R.id.searchLocation);

                textViewTitle.setText(marker.getTitle());

                layout.setVisibility(View.GONE);
            }

            return myContentsView;
        }
    }

    /**
     * Holder for the info window's child views, filled in getInfoContents.
     */
    class ContentMapView{
        TextView textViewAgentName;
        TextView textViewAddress;
        TextView textViewPhoneNo;
        TextView textViewDistance;
        ImageView imageViewWalker;
        TextView textViewSaleXValue;
        TextView textViewCapitalGain;
        TextView textViewRentalYield;
        TextView textViewBoughtOn;
        TextView textViewBasedOn;
        ImageView imageViewAgencyLogo;
        ImageView imageViewBasedOn;
        TextView textViewAgencyName;
        ViewGroup viewGroupAgency;
        ViewGroup viewGroupCapitalGain;
        TextView imageViewPhoneNo;
        TextView textViewAgentNo;
    }

    /**
     * Scales by densityDpi / 160, the baseline density: 33 dp at 480 dpi gives 99 px, and at 160
     * dpi the value is unchanged.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
    /**
     * Inverse of convertDpToPixel: 99 px at 480 dpi gives 33 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
    /**
     * Uses the smaller of the two ratios so the result fits inside a square of maxImageSize while
     * keeping the aspect ratio; a 100 × 50 bitmap with max 99 gives ratio 0.99 and a 99 × 50
     * result, since 49.5 rounds up. Smaller images are enlarged the same way.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,boolean filter) {
        float ratio = Math.min(  maxImageSize / realImage.getWidth(),maxImageSize / realImage.getHeight() );
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap    = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    /**
     * Runs once the map exists and performs the first drawing. Order matters: listeners first,
     * then clients within 2000 m of the target, then the circle or home marker with the camera
     * move, then, in SMS mode, preselection inside the circle.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The dialog is created but not shown here; the camera listener dismisses it if it is
        // showing.
        if (progressDialog == null) {
            progressDialog = UIUtil.getProgressDialog(this, "", "", true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    UIUtil.showToast(PropertyTrackerMapActivity.this, getString(R.string.cancelled));
                }
            });
        }
        myGoogleMap=googleMap;

        // In SMS mode the activity handles marker clicks and no adapter is set; otherwise the
        // custom info window and the drag listener for the circle are installed. The drag listener
        // is registered only on this non-SMS path.
        if(readyToSendSMS) {
            //enable marker clicks
            myGoogleMap.setOnMarkerClickListener(this);
            myGoogleMap.setInfoWindowAdapter(null);
        }
        else{
            // marker info
            myGoogleMap.setInfoWindowAdapter(new GoogleCustomWindowAdapter());
            myGoogleMap.setOnMarkerDragListener(this);
        }
        myGoogleMap.setOnMapLoadedCallback(this);
        // After each camera move, each listed client with coordinates, no marker yet and a
        // position inside the visible bounds is drawn, so clients beyond the first 2000 m appear
        // as the user pans or zooms out.
        myGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LatLngBounds curScreen = myGoogleMap.getProjection().getVisibleRegion().latLngBounds;
                if(propertyTrackerClientPOs!=null) {
                    for (PropertyTrackerClientPO po : propertyTrackerClientPOs) {


                        if (po.googleMarker == null&&!(StringUtil.isNullOrEmpty(po.latitude))&&!(StringUtil.isNullOrEmpty(po.longitude))) {
                            double lat = Double.parseDouble(po.latitude);
                            double lon = Double.parseDouble(po.longitude);
                            if(curScreen.contains(new LatLng(lat,lon))) {
                                LatLng latlng = new LatLng(lat, lon);
                                if (latlng != null) {
                                    String name = "";

                                    // The target is matched by name, ignoring case, so a client
                                    // with the target's name gets its info window opened;
                                    // targetPropertyTrackerPO.name must be non-null here.
                                    if (targetPropertyTrackerPO != null && (targetPropertyTrackerPO.name).equalsIgnoreCase(po.name)) {
                                        drawMarker(latlng, name, false, po.socialId, po.name, false, po, true);

                                    } else {
                                        drawMarker(latlng, name, false, po.socialId, po.name, false, po, false);

                                    }
                                }
                            }


                        }
                    }
                }
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }


            }
        });
        // This first pass draws only clients within 2000 m of the target, so the map starts with
        // nearby clients and the camera listener adds the rest.
        drawMarkersForFirstTwoKioMeters(targetPropertyTrackerPO);
        mStrokeColor = getResources().getColor(R.color.green);
         String subscriptionType = UserDao.getSubscriptionType(this);
        Boolean isShowRadius=true;
        if (StringUtil.isNullOrEmpty(subscriptionType)) {
            isShowRadius=false;
        } else if (("TRI".equalsIgnoreCase(subscriptionType)) || ("LTH".equalsIgnoreCase(subscriptionType))) {
           isShowRadius=false;
        }
        // A circle is drawn only when there is a search address, a home, and their postal codes
        // differ; in every other case the home marker, if any, is drawn and the camera centers on
        // the target. The search address's postal code must be non-null when home is set.
        if(searchAddress!=null){
            // draw search location
            if(home!=null && !(searchAddress.getPostalCode()).equalsIgnoreCase(home.postalCode)) {
                double lat = searchAddress.getLatitude();
                double lon = searchAddress.getLongitude();
                LatLng latlng = new LatLng(lat, lon);
                if (latlng != null) {
                    // The circle starts at DEFAULT_RADIUS, 2000 m, with the first address line as
                    // its center marker title, and the camera moves to it at zoom 13.5.
                    DraggableCircle circle=new DraggableCircle(latlng, DEFAULT_RADIUS,searchAddress.getAddressLine(0));
                    draggableCircle=circle;
                    myGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 13.5f));

                }
            }
            else{
                if(home!=null) {
                    double lat = Double.parseDouble(home.latitude);
                    double lon = Double.parseDouble(home.longitude);
                    LatLng latlng = new LatLng(lat, lon);
                    if (latlng != null) {
                        drawMarker(latlng, home.address, false, home.socialId, home.name, true,null,false);
                    }
                }
                double latdefault = Double.parseDouble(targetPropertyTrackerPO.latitude);
                double landefault = Double.parseDouble(targetPropertyTrackerPO.longitude);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latdefault, landefault), 13.5f));
            }

        }
        else{
            if(home!=null) {
                double lat = Double.parseDouble(home.latitude);
                double lon = Double.parseDouble(home.longitude);
                LatLng latlng = new LatLng(lat, lon);
                if (latlng != null) {
                    drawMarker(latlng, home.address, false, home.socialId, home.name, true,null,false);

                }
            }
            double latdefault = Double.parseDouble(targetPropertyTrackerPO.latitude);
            double landefault = Double.parseDouble(targetPropertyTrackerPO.longitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latdefault, landefault), 13.5f));

        }

        // Preselection covers only markers already added; photo markers still being fetched have
        // no googleMarker yet and are skipped.
        if(draggableCircle!=null && readyToSendSMS){
            selectMarkersInCircles(draggableCircle.circle);
            showSelectedCount();
        }
    }

    /**
     * Dismissing here keeps a showing dialog from outliving the activity's window.
     */
    @Override
    protected void onStop() {
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Repeats the dismissal for the destroy path; the isShowing check keeps it from dismissing a
     * dialog twice.
     */
    @Override
    protected void onDestroy() {
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    /**
     * Called repeatedly during a drag, so the circle and its line follow the marker as it moves.
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        onMarkerMoved(marker);
    }

    /**
     * At drag end, SMS mode reselects clients against the final circle, and the km label is
     * redrawn for the new radius. Client markers are added without draggable set, so drags here
     * come from the circle's markers.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        if(readyToSendSMS){
            selectMarkersInCircles(draggableCircle.circle);
            showSelectedCount();
        }
        draggableCircle.changedRadius();
    }

    /**
     * Updates {@link #draggableCircle} based on the marker locations.
     */
    private void onMarkerMoved(Marker marker) {
        draggableCircle.onMarkerMoved(marker);
    }

    /**
     * Makes each drawn client's selected flag match whether it lies inside the circle, ignoring
     * clients without a marker. Only flips trigger work: the snippet is reserialized and the icon
     * redrawn with the cached photo.
     */
    private void selectMarkersInCircles(Circle circle) {
        float[] distance = new float[2];
        for (PropertyTrackerClientPO po : propertyTrackerClientPOs) {
            if ((po.googleMarker!=null) ) {
                Location.distanceBetween(po.googleMarker.getPosition().latitude, po.googleMarker.getPosition().longitude,circle.getCenter().latitude, circle.getCenter().longitude, distance);
                // distanceBetween writes the distance in meters to distance[0]; with a 2000 m
                // radius a client 2500 m away is deselected, while one at exactly 2000 m counts as
                // inside.
                if (distance[0] > circle.getRadius()) {
                    if (po.selected) {
                        po.selected = false;
                        try {
                            String clientInfoMapAsJson = new ObjectMapper().writeValueAsString(po);
                            if (!(StringUtil.isNullOrEmpty(clientInfoMapAsJson))) {
                                po.googleMarker.setSnippet(clientInfoMapAsJson);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!(StringUtil.isNullOrEmpty(po.socialId))) {
                            Bitmap bitmap = memoryCache.get(po.imageCacheUrl);
                            drawMarkerIcon(bitmap, po, po.googleMarker);
                        } else {
                            drawMarkerIcon(null, po, po.googleMarker);
                        }
                    }
                }
                else {
                    if(!po.selected) {
                        po.selected=true;
                        try {
                            String clientInfoMapAsJson = new ObjectMapper().writeValueAsString(po);
                            if (!(StringUtil.isNullOrEmpty(clientInfoMapAsJson))) {
                                po.googleMarker.setSnippet(clientInfoMapAsJson);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!(StringUtil.isNullOrEmpty(po.socialId))) {
                            Bitmap bitmap = memoryCache.get(po.imageCacheUrl);
                            drawMarkerIcon(bitmap, po, po.googleMarker);
                        } else {
                            drawMarkerIcon(null, po, po.googleMarker);
                        }
                    }
                }

            }
        }
    }

    /**
     * In SMS mode a click on a client marker toggles that client's selection; the snippet copy and
     * the list element are both updated so the next click, the info window and the back result
     * agree.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        System.out.println("OnMarkerClick");
        if(readyToSendSMS){
            String trackerPOString=marker.getSnippet();
            if(!StringUtil.isNullOrEmpty(trackerPOString)) {
                PropertyTrackerClientPO propertyTrackerPO = new Gson().fromJson(trackerPOString, PropertyTrackerClientPO.class);
                // The list element is found by userId so its flag and marker can be updated; the
                // parsed copy is a separate object.
                int index=containsId(propertyTrackerClientPOs,propertyTrackerPO.userId);
                PropertyTrackerClientPO originalPO=propertyTrackerClientPOs.get(index);
                originalPO.googleMarker=marker;
                // Both the list element and the copy get the negation of the flag the snippet
                // held, so a click on a selected client deselects it.
                originalPO.selected=!propertyTrackerPO.selected;
                if(propertyTrackerPO!=null){
                    propertyTrackerPO.selected=!propertyTrackerPO.selected;
                    try {
                        String clientInfoMapAsJson = new ObjectMapper().writeValueAsString(propertyTrackerPO);
                        if (!(StringUtil.isNullOrEmpty(clientInfoMapAsJson))) {
                            marker.setSnippet(clientInfoMapAsJson);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!(StringUtil.isNullOrEmpty(propertyTrackerPO.socialId))){
                        Bitmap bitmap=memoryCache.get(originalPO.imageCacheUrl);
                        // The icon is redrawn from the copy, using the photo cached for the list
                        // element.
                        drawMarkerIcon(bitmap,propertyTrackerPO,marker);
                    }
                    else{
                        drawMarkerIcon(null,propertyTrackerPO,marker);
                    }
                    showSelectedCount();
                }
                else{
                    System.out.println("json is null");
                }
                // Returning true consumes the click, so the map neither opens an info window nor
                // moves the camera. Markers with no snippet, such as the circle's, fall through to
                // false.
                return true;
            }
        }
        // returning false lets the map show the marker's info window
        return false;
    }
    /**
     * Linear search by userId ignoring case; indexOf then gives the position of the matching
     * element, and -1 means no client has the id. Each element's userId must be non-null.
     */
    public static int containsId(List<PropertyTrackerClientPO> list, String id)
    {
        for (PropertyTrackerClientPO object : list)
        {
            if (object.userId.equalsIgnoreCase(id))
            {
                return list.indexOf(object);
            }
        }
        return -1;
    }
    @Override
    public void onMapLoaded() {
        Log.d("OnMapLoaded ","loaded");
    }
    /**
     * Adds markers for clients without one whose distance to targetPO is below DEFAULT_RADIUS. The
     * target's and each client's latitude and longitude are parsed to measure that distance, so
     * they must hold numbers.
     */
    public void drawMarkersForFirstTwoKioMeters(PropertyTrackerClientPO targetPO){

        float[] distance = new float[2];
        double targetLat = Double.parseDouble(targetPO.latitude);
        double targetLon = Double.parseDouble(targetPO.longitude);
        for (PropertyTrackerClientPO po: propertyTrackerClientPOs) {
            if(po.googleMarker==null){
                double trackerLat=Double.parseDouble(po.latitude);
                double trackerLon=Double.parseDouble(po.longitude);
                Location.distanceBetween(trackerLat, trackerLon, targetLat, targetLon, distance);
                // The comparison is strict, so a client exactly 2000 m away waits for the camera
                // pass, while one at 1999 m is drawn now.
                if(distance[0]<DEFAULT_RADIUS) {
                    // draw tracker
                    if (!(StringUtil.isNullOrEmpty(po.latitude)) && !(StringUtil.isNullOrEmpty(po.longitude))) {
                        double lat = Double.parseDouble(po.latitude);
                        double lon = Double.parseDouble(po.longitude);
                        LatLng latlng = new LatLng(lat, lon);
                        if (latlng != null) {
                            String name = "";

                            if (targetPropertyTrackerPO != null && (targetPropertyTrackerPO.name).equalsIgnoreCase(po.name)) {
                                drawMarker(latlng, name, false, po.socialId, po.name, false, po, true);

                            } else {
                                drawMarker(latlng, name, false, po.socialId, po.name, false, po, false);

                            }
                        }


                    }
                }
            }

        }
    }
    /**
     * Returns the point radius meters due east of center. The angle radius / R is converted to
     * degrees and divided by cos(latitude) because meridians converge: 2000 m gives about 0.01799°
     * at the equator and about 0.03597° at 60° latitude.
     */
    private static LatLng toRadiusLatLng(LatLng center, double radius) {
        double radiusAngle = Math.toDegrees(radius / RADIUS_OF_EARTH_METERS) /
                Math.cos(Math.toRadians(center.latitude));
        return new LatLng(center.latitude, center.longitude + radiusAngle);
    }
    /**
     * Ground distance in meters between the center and the edge point, used as the circle radius
     * after the edge marker moves.
     */
    private static double toRadiusMeters(LatLng center, LatLng radius) {
        float[] result = new float[1];
        Location.distanceBetween(center.latitude, center.longitude,
                radius.latitude, radius.longitude, result);
        return result[0];
    }
    /**
     * A circle with a draggable marker at its center and one on its edge.
     */
    private class DraggableCircle {

        /**
         * Dragging this marker moves the circle and carries the edge marker with it.
         */
        private final Marker centerMarker;
        /**
         * Dragging this marker changes the radius.
         */
        private final Marker radiusMarker;
        /**
         * Shows the radius in km as a bitmap, placed midway along the radius line; only the
         * three-argument constructor creates it.
         */
        private Marker radiumsInKmMarker;
        public Polyline polyLine;
        private final Circle circle;
        /**
         * Current radius in meters, kept in step with the circle by onMarkerMoved.
         */
        private double radius;
        /**
         * Builds a circle whose radius is the distance from center to radiusLatLng, with a default
         * center pin, an azure edge pin and a 5 px stroke; no km label or radius line is drawn.
         */
        public DraggableCircle(LatLng center, LatLng radiusLatLng) {
            radius = toRadiusMeters(center, radiusLatLng);
            centerMarker = myGoogleMap.addMarker(new MarkerOptions()
                    .position(center)
                    .draggable(true));
            radiusMarker = myGoogleMap.addMarker(new MarkerOptions()
                    .position(radiusLatLng)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            circle = myGoogleMap.addCircle(new CircleOptions()
                    .center(center)
                    .radius(radius)
                    .strokeWidth(5)
                    .strokeColor(mStrokeColor));
        }
        /**
         * Builds the search circle: a titled center marker with its info window open, a green edge
         * marker due east at radius, a km label at the midpoint, a 10 px circle and a line from
         * center to edge, in that order because the label and line read the markers' positions.
         */
        public DraggableCircle(LatLng center, double radius,String name) {
            this.radius = radius;
            centerMarker = myGoogleMap.addMarker(new MarkerOptions()
                    .position(center)
                    .title(name)
                    .draggable(true));
            // show location name of the searched address
            centerMarker.showInfoWindow();
            // anchor(0.5, 0.5) centers the edge icon on the circle's edge instead of placing it
            // above the point.
            radiusMarker = myGoogleMap.addMarker(new MarkerOptions()
                    .position(toRadiusLatLng(center, radius))
                    .draggable(true)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.green_dark)));
            // calculate position for km number
            double dLon = Math.toRadians(radiusMarker.getPosition().longitude - centerMarker.getPosition().longitude);

            // Great-circle midpoint of center and edge, used as the label position; for two points
            // on the equator at longitudes 0 and 0.018 it gives latitude 0 and longitude 0.009.
            double lat1 = Math.toRadians(centerMarker.getPosition().latitude);
            double lat2 = Math.toRadians(radiusMarker.getPosition().latitude);
            double lon1 = Math.toRadians(centerMarker.getPosition().longitude);
            double Bx = Math.cos(lat2) * Math.cos(dLon);
            double By = Math.cos(lat2) * Math.sin(dLon);
            double lat3 = Math.atan2(Math.sin(lat1) + Math.sin(lat2), Math.sqrt( (Math.cos(lat1)+Bx)*(Math.cos(lat1)+Bx) + By*By ) );
            double lon3 = lon1 + Math.atan2(By, Math.cos(lat1) + Bx);
           lat3 = Math.toDegrees(lat3);
            lon3 = Math.toDegrees(lon3);
            View myContentsView = getLayoutInflater().inflate(R.layout.tracker_km_line, null);
            TextView textViewRadiusInKm = (TextView) myContentsView.findViewById(R.id.textViewRadiusInKm);
            // radius is in meters; 2000 gives 2.0 and the label "2.00 km", with two decimals from
            // %.2f.
            Double distance_km=radius/1000;
            String distanceInKmFormat=String.format("%.2f", distance_km)+" km";
            textViewRadiusInKm.setText(distanceInKmFormat);
            Bitmap kmBitmap;
            if(myContentsView.getMeasuredHeight()<=0){
                myContentsView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Bitmap b = Bitmap.createBitmap(myContentsView.getMeasuredWidth(), myContentsView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                myContentsView.layout(0, 0, myContentsView.getMeasuredWidth(), myContentsView.getMeasuredHeight());
                myContentsView.draw(c);
                kmBitmap=b;
            } else{
                Bitmap b = Bitmap.createBitmap(myContentsView.getLayoutParams().width, myContentsView.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                myContentsView.layout(myContentsView.getLeft(), myContentsView.getTop(), myContentsView.getRight(), myContentsView.getBottom());
                myContentsView.draw(c);
                kmBitmap=b;
            }
            if(kmBitmap!=null){
                radiumsInKmMarker = myGoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(lat3,lon3))
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(kmBitmap)));

            }
            // The circle uses mStrokeColor, which onMapReady sets before it creates the circle; an
            // unset int field would be 0.
            circle = myGoogleMap.addCircle(new CircleOptions()
                    .center(center)
                    .radius(radius)
                    .strokeWidth(10)
                    .strokeColor(mStrokeColor));
            if (polyLine != null) {
                polyLine.remove();
            }

            // A 5 px line in the stroke colour joins the center and edge markers, marking the
            // radius the label measures.
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(mStrokeColor);
            polylineOptions.width(5);
            ArrayList<LatLng> arrayPoints=new ArrayList<>();
            arrayPoints.add(centerMarker.getPosition());
            arrayPoints.add(radiusMarker.getPosition());
            polylineOptions.addAll(arrayPoints);
            polyLine = myGoogleMap.addPolyline(polylineOptions);
        }

        /**
         * Recomputes the midpoint and redraws the km label for the current radius; onMarkerDragEnd
         * calls it, so the label changes once per drag rather than during it. It does nothing if
         * the label marker was never created.
         */
        public void changedRadius(){
            if(radiumsInKmMarker!=null){
                double dLon = Math.toRadians(radiusMarker.getPosition().longitude - centerMarker.getPosition().longitude);

                double lat1 = Math.toRadians(centerMarker.getPosition().latitude);
                double lat2 = Math.toRadians(radiusMarker.getPosition().latitude);
                double lon1 = Math.toRadians(centerMarker.getPosition().longitude);
                double Bx = Math.cos(lat2) * Math.cos(dLon);
                double By = Math.cos(lat2) * Math.sin(dLon);
                double lat3 = Math.atan2(Math.sin(lat1) + Math.sin(lat2), Math.sqrt( (Math.cos(lat1)+Bx)*(Math.cos(lat1)+Bx) + By*By ) );
                double lon3 = lon1 + Math.atan2(By, Math.cos(lat1) + Bx);
                lat3 = Math.toDegrees(lat3);
                lon3 = Math.toDegrees(lon3);
                System.out.println("marker changed"+radius);
                View myContentsView = getLayoutInflater().inflate(R.layout.tracker_km_line, null);
                TextView textViewRadiusInKm = (TextView) myContentsView.findViewById(R.id.textViewRadiusInKm);
                Double distance_km=radius/1000;
                String distanceInKmFormat=String.format("%.2f", distance_km)+" km";
                textViewRadiusInKm.setText(distanceInKmFormat);
                // The freshly inflated label view takes this first branch, which is also the one
                // that moves the label to the new midpoint.
                if(myContentsView.getMeasuredHeight()<=0){
                    myContentsView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Bitmap b = Bitmap.createBitmap(myContentsView.getMeasuredWidth(), myContentsView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    myContentsView.layout(0, 0, myContentsView.getMeasuredWidth(), myContentsView.getMeasuredHeight());
                    myContentsView.draw(c);
                    radiumsInKmMarker.setIcon(BitmapDescriptorFactory.fromBitmap(b));
                    radiumsInKmMarker.setPosition(new LatLng(lat3,lon3));
                } else{
                    Bitmap b = Bitmap.createBitmap(myContentsView.getLayoutParams().width, myContentsView.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    myContentsView.layout(myContentsView.getLeft(), myContentsView.getTop(), myContentsView.getRight(), myContentsView.getBottom());
                    myContentsView.draw(c);
                    radiumsInKmMarker.setIcon(BitmapDescriptorFactory.fromBitmap(b));
                }
            }
        }

        /**
         * Returns whether the marker belongs to the circle. A center drag moves the circle and
         * places the edge marker due east at the unchanged radius; an edge drag measures a new
         * radius and replaces the line from center to edge.
         */
        public boolean onMarkerMoved(Marker marker) {
            boolean isCircleMarker;
            if (marker.equals(centerMarker)) {
                circle.setCenter(marker.getPosition());
                radiusMarker.setPosition(toRadiusLatLng(marker.getPosition(), radius));
                isCircleMarker = true;
            } else if (marker.equals(radiusMarker)) {
                // The edge marker may be dragged in any direction; the radius is its distance from
                // the center, not its east offset.
                radius = toRadiusMeters(centerMarker.getPosition(), radiusMarker.getPosition());
                circle.setRadius(radius);
                isCircleMarker = true;
                if (polyLine != null) {
                    polyLine.remove();
                }

                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.color(mStrokeColor);
                polylineOptions.width(5);
                ArrayList<LatLng> arrayPoints=new ArrayList<>();
                arrayPoints.add(centerMarker.getPosition());
                arrayPoints.add(radiusMarker.getPosition());
                polylineOptions.addAll(arrayPoints);
                polyLine = myGoogleMap.addPolyline(polylineOptions);
            }
            else{
                isCircleMarker = false;
            }
            return isCircleMarker;
        }

        /**
         * Applies the current stroke color to the circle.
         */
        public void onStyleChange() {
            circle.setStrokeColor(mStrokeColor);
        }
    }
    /**
     * Counts selected clients in the list whether or not they have a marker and shows e.g. "3
     * selected"; a null or empty list shows "0 selected". The label is made visible each time.
     */
    private void showSelectedCount(){
        System.out.println("showSelectedCount");
        int count=0;
        if(propertyTrackerClientPOs!=null && propertyTrackerClientPOs.size()>0){
            for(PropertyTrackerClientPO client:propertyTrackerClientPOs){
                if(client.selected) {
                    count++;
                }
            }
        }
        textViewSelectedSMSCount.setVisibility(View.VISIBLE);
        textViewSelectedSMSCount.setText(count+" selected");
    }
}
