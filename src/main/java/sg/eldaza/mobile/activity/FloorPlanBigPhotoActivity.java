/*
 * Shows a full-screen, swipeable set of plan images with a caption and a close button. onCreate
 * parses the FLOOR_PLAN intent extra as JSON into one ordered list: site maps first, then
 * elevation charts, then floor plan photos. The inner pager adapter takes its page count and
 * images from that list, so the list is filled before the adapter is set. showBlockNo captions
 * whichever page is shown. The pager opens at FLOOR_PLAN_SELECTED, 0 by default.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.HackyViewPager;
import sg.eldaza.mobile.domain.FloorPlanPhotoPO;
import sg.eldaza.mobile.image.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class FloorPlanBigPhotoActivity extends Activity {

       private ViewPager mViewPager;

       /**
        * Shared by onCreate, the pager adapter and the page listener; its order fixes each image's
        * page position.
        */
       private List<FloorPlanPhotoPO> selectedFloorPlanPhotos;

       private Button btnClose;

       /**
        * Requested start page; ViewPager clamps it to the page range when applied.
        */
       private int floorPlanSelected;

       private TextView textViewBlkInfo;

       @Override
       protected void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);

              setContentView(R.layout.activity_floor_plan_big_photo);

              mViewPager = (HackyViewPager) findViewById(R.id.imageViewFlooPlanPhotoPager);
              btnClose = (Button) findViewById(R.id.btnClose);
              textViewBlkInfo = (TextView) findViewById(R.id.textViewBlockDetail);

              // The extra is read as a Serializable and cast to String, so it must have been put
              // as a String holding a JSON object.
              String floor_plan_string = (String) getIntent().getSerializableExtra("FLOOR_PLAN");
              floorPlanSelected = getIntent().getIntExtra("FLOOR_PLAN_SELECTED", 0);
              JSONObject json;
              try {
                     json = new JSONObject(floor_plan_string);
                     selectedFloorPlanPhotos = new ArrayList<FloorPlanPhotoPO>();
                     // The anonymous TypeToken subclasses keep the generic list type at runtime,
                     // so Gson can build typed lists despite erasure.
                     Type collectionType = new TypeToken<List<FloorPlanPhotoPO>>() {
                     }.getType();

                     if (json.has("siteMaps")) {
                            Type sitemapsType = new TypeToken<List<String>>() {
                            }.getType();
                            // getString returns the array's JSON text, which Gson parses into
                            // strings; each string becomes a page labelled " SiteMap".
                            List<String> siteMaps = new Gson().fromJson(json.getString("siteMaps"),
                                                                        sitemapsType);

                            for (String siteMap : siteMaps) {
                                   FloorPlanPhotoPO po = new FloorPlanPhotoPO(siteMap, " SiteMap", "");
                                   selectedFloorPlanPhotos.add(po);
                            }
                     }

                     if (json.has("elevationCharts")) {
                            Type elavatorChart = new TypeToken<List<String>>() {
                            }.getType();
                            List<String> elavatorCharts = new Gson().fromJson(json.getString("elevationCharts"),
                                                                              elavatorChart);
                            // Elevation charts follow the site maps, each labelled "Elevation
                            // Chart".
                            for (String elavator : elavatorCharts) {
                                   FloorPlanPhotoPO po = new FloorPlanPhotoPO(elavator, "Elevation Chart", "");
                                   selectedFloorPlanPhotos.add(po);
                            }

                     }

                     if (json.has("floorPlanPhotos")) {
                            // Floor plan photos are deserialized straight into FloorPlanPhotoPO
                            // objects and appended last; with two site maps and one chart, the
                            // first photo sits at position 3.
                            List<FloorPlanPhotoPO> floorPlans = new Gson().fromJson(json.getString("floorPlanPhotos"),
                                                                                    collectionType);
                            selectedFloorPlanPhotos.addAll(floorPlans);

                     }


              } catch (JSONException e) {
                     e.printStackTrace();
              }
              btnClose.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            finish();
                     }
              });

              mViewPager.setAdapter(new SamplePagerAdapter(FloorPlanBigPhotoActivity.this));

              // ViewPager clamps the index, so reading getCurrentItem back gives a valid position:
              // with five pages and FLOOR_PLAN_SELECTED 9 the pager shows position 4.
              mViewPager.setCurrentItem(floorPlanSelected);
              // The caption is that of the page shown: set here for the first page, then on each page change.
              if (!selectedFloorPlanPhotos.isEmpty()) {
                     showBlockNo(mViewPager.getCurrentItem(), selectedFloorPlanPhotos.get(mViewPager.getCurrentItem()));
              }
              // onPageSelected fires on each change of page, keeping the caption matched to the
              // visible image.
              mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                     @Override
                     public void onPageSelected(int position) {
                            showBlockNo(position, selectedFloorPlanPhotos.get(position));
                     }
              });
       }

       /**
        * Inner class, so it reads the activity's list directly and getCount follows that list's
        * size on every call.
        */
       public class SamplePagerAdapter extends PagerAdapter {

              ImageLoader imageLoader;


              public SamplePagerAdapter(Context applicationContext) {
                     imageLoader = new ImageLoader(applicationContext);

              }


              @Override
              public int getCount() {

                     return selectedFloorPlanPhotos.size();
              }

              @Override
              public View instantiateItem(ViewGroup container, int position) {
                     PhotoView photoView = new PhotoView(container.getContext());

                     FloorPlanPhotoPO po = selectedFloorPlanPhotos.get(position);
                     if (StringUtil.isNullOrEmpty(po.siteMapOrElevationCharts) == false) {
                            // Only spaces are encoded, so "plan a.jpg" becomes "plan%20a.jpg". A
                            // photo with both a chart path and a url has DisplayImage called for
                            // both on the same view.
                            imageLoader.DisplayImage(po.siteMapOrElevationCharts.replace(" ", "%20"), photoView);
                     }
                     if (StringUtil.isNullOrEmpty(po.url) == false) {
                            imageLoader.DisplayImage(po.url.replace(" ", "%20"), photoView);
                     }

                     // Now just add PhotoView to ViewPager and return it
                     container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                     return photoView;
              }

              @Override
              public void destroyItem(ViewGroup container, int position, Object object) {
                     // The object is the view that instantiateItem returned, so removing it undoes
                     // that method's addView.
                     container.removeView((View) object);
              }

              @Override
              public boolean isViewFromObject(View view, Object object) {
                     // Identity works because instantiateItem uses the view itself as the page
                     // key.
                     return view == object;
              }

       }

       /**
        * A non-empty fileType becomes the caption as is; otherwise the caption is built from
        * block, floor, unit and size. Example: blk "12", floorNo "05", unitNo "03", size "1200"
        * and a project floor plan id give "Blk 12 #05-03 (1200) sqft".
        */
       public void showBlockNo(int Position, FloorPlanPhotoPO po) {

              System.out.println("floor No big" + po.floorNo + " unit No " + po.unitNo);
              if (!StringUtil.isNullOrEmpty(po.fileType)) {
                     textViewBlkInfo.setText(po.fileType);
              } else {
                     FloorPlanPhotoPO selectedFloorPlanPhoto = po;
                     String unitInfoString = "";
                     if (StringUtil.isNullOrEmpty(selectedFloorPlanPhoto.blk) == false) {
                            unitInfoString += "Blk " + selectedFloorPlanPhoto.blk;
                     }
                     // If blk is empty, the caption starts with the space before # or Level.
                     if (StringUtil.isNullOrEmpty(selectedFloorPlanPhoto.floorNo) == false) {
                            if (StringUtil.isNullOrEmpty(selectedFloorPlanPhoto.unitNo) == false) {
                                   unitInfoString += " #" + selectedFloorPlanPhoto.floorNo + "-" + selectedFloorPlanPhoto.unitNo;
                            } else {
                                   // Without a unit number only the level is shown, for example "
                                   // Level 05".
                                   unitInfoString += " Level " + selectedFloorPlanPhoto.floorNo;
                            }
                     }

                     // The size is added only when one of the two ids is present: the project id
                     // is checked first and gives sqft, the HDB id gives sqm, and with neither the
                     // size is dropped.
                     if (StringUtil.isNullOrEmpty(selectedFloorPlanPhoto.size) == false) {
                            if (StringUtil.isNullOrEmpty(selectedFloorPlanPhoto.crunchResearchProjectPhotosUnitFloorplanId) == false) {
                                   unitInfoString += " (" + selectedFloorPlanPhoto.size + ") sqft";
                            } else if (StringUtil.isNullOrEmpty(selectedFloorPlanPhoto.crunchResearchHdbFloorPlansId) == false) {
                                   unitInfoString += " (" + selectedFloorPlanPhoto.size + ") sqm";
                            }
                     }
                     textViewBlkInfo.setText(unitInfoString);
              }
       }

}
