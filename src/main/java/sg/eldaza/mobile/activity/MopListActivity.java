/*
 * Fetches a list of records from the server and shows each one as a row in a ListView. setViews
 * sets the title, finds the list, starts loadMopList and wires the back button. loadMopList runs a
 * SimpleRequestResponseTask whose handleResponse callback reads the "result" string from the JSON
 * reply and has Gson turn it into MopPo objects, each with nested MopDetail entries. An empty
 * reply shows a no-result dialog; otherwise a MopListAdapter is attached. The adapter fills each
 * row with a joined address, a lease line and one sub-row per detail.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MopListActivity extends BaseActivity {
    /**
     * Assigned in setViews before loadMopList starts, because the response handler sets its
     * adapter.
     */
    private ListView listViewMop;

    @Override
    int getRootLayout() {
        return R.layout.moplist;
    }

    @Override
    void getParametersFromIntent() {
    }

    @Override
    void setViews() {
        textViewTitleGlobal.setText(getString(R.string.mopList_title));

        listViewMop = (ListView) findViewById(R.id.listView_mop);

        // Must run after listViewMop is found; the handler would otherwise act on a null list
        // view.
        loadMopList();

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadMopList() {
        // The query is fixed: nothing from the intent is added, and getParametersFromIntent does
        // nothing.
        String requestUrl = PackageUtil.getBaseUrl(MopListActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke?action=loadAllHdbMop";

        (new SimpleRequestResponseTask(MopListActivity.this, requestUrl, null, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @SuppressWarnings("unchecked")
            public void handleResponse(JSONObject jsonObject) throws Exception {

                // The anonymous TypeToken subclass keeps the generic type List<MopPo>, so Gson
                // builds MopPo objects rather than untyped maps.
                Type collectionType = new TypeToken<List<MopPo>>() {
                }.getType();
                // The "result" field carries the JSON array as a string, which is parsed a second
                // time here; if the field is missing, getString throws out of handleResponse.
                List<MopPo> mops = new Gson().fromJson(jsonObject.getString("result"), collectionType);
                // A null list and an empty list are handled the same way: a dialog is shown and no
                // adapter is set.
                if (mops == null || mops.size() == 0) {
                    UIUtil.showNoResultAlertDialog(MopListActivity.this);
                } else {
                    listViewMop.setAdapter(new MopListAdapter(MopListActivity.this, mops));
                }
            }
        })).setCloseWhenError(false).execute();
    }

    private class MopListAdapter extends BaseAdapter {
        private Context context;
        private List<MopPo> mops;

        public MopListAdapter(Context context, List<MopPo> mops) {
            this.context = context;
            this.mops = mops;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getView is never asked for a position in it.
            return mops == null ? 0 : mops.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row still holds the previous record's content, so each part below is
            // either overwritten or hidden on every call.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.moplist_row, null);
            }

            final MopPo po = mops.get(position);

            // Each non-empty part is added with two leading spaces, and trim drops the leading
            // ones. For example, building "12", address "A" and an empty postal code give "  12
            // A", which becomes "12  A".
            String address = "";
            if (!StringUtil.isNullOrEmpty(po.getBuildingNumber())) {
                address += "  " + po.getBuildingNumber();
            }
            if (!StringUtil.isNullOrEmpty(po.getAddressString())) {
                address += "  " + po.getAddressString();
            }
            if (!StringUtil.isNullOrEmpty(po.getPostalCode())) {
                address += "  " + po.getPostalCode();
            }
            address = address.trim();

            TextView textViewAddress = (TextView) convertView.findViewById(R.id.textView_address);
            // If all three parts are empty, the address line is hidden instead of being left
            // blank.
            if (StringUtil.isNullOrEmpty(address)) {
                textViewAddress.setText("");
                textViewAddress.setVisibility(View.GONE);
            } else {
                textViewAddress.setText(address);
                textViewAddress.setVisibility(View.VISIBLE);
            }

            TextView textViewLeaseCommence = (TextView) convertView.findViewById(R.id.textView_leaseCommence);
            if (StringUtil.isNullOrEmpty(po.getLeaseCommencementDate())) {
                textViewLeaseCommence.setText("");
                textViewLeaseCommence.setVisibility(View.GONE);
            } else {
                textViewLeaseCommence.setText(context.getString(R.string.leaseCommence) + ": " + po.getLeaseCommencementDate());
                textViewLeaseCommence.setVisibility(View.VISIBLE);
            }

            LinearLayout linearLayoutContainer = (LinearLayout) convertView.findViewById(R.id.viewGroup_mopDetailsContainer);
            // Clears the detail sub-rows left from the record this recycled row showed before;
            // without it they would pile up.
            linearLayoutContainer.removeAllViews();
            List<MopDetail> mopDetails = po.getMopDetails();
            if (mopDetails == null || mopDetails.size() == 0) {
                linearLayoutContainer.setVisibility(View.GONE);
            } else {
                linearLayoutContainer.setVisibility(View.VISIBLE);
                for (MopDetail mopDetail : mopDetails) {
                    View view = View.inflate(context, R.layout.moplist_row_mopdetail, null);
                    TextView textViewRow = (TextView) view.findViewById(R.id.textView_row);

                    // For example, unit type "X" and count "3" give "X: 3 " followed by the units
                    // string. An empty type gives only the count part, and an empty count leaves
                    // "X: ".
                    String value = mopDetail.getUnitType();
                    if (!StringUtil.isNullOrEmpty(value)) {
                        value += ": ";
                    } else {
                        value = "";
                    }

                    value += StringUtil.isNullOrEmpty(mopDetail.getNoOfUnit()) ? "" : mopDetail.getNoOfUnit() + " " + context.getString(R.string.units);

                    textViewRow.setText(value);

                    linearLayoutContainer.addView(view);
                }
            }

            return convertView;
        }
    }

    /**
     * Gson fills this through its fields, so the field names must match the keys in the JSON
     * reply.
     */
    private class MopPo {
        private String buildingNumber;
        private String addressString;
        private String postalCode;
        private String leaseCommencementDate;
        private List<MopDetail> mopDetails;

        public String getBuildingNumber() {
            return buildingNumber;
        }

        public void setBuildingNumber(String buildingNumber) {
            this.buildingNumber = buildingNumber;
        }

        public String getAddressString() {
            return addressString;
        }

        public void setAddressString(String addressString) {
            this.addressString = addressString;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public void setPostalCode(String postalCode) {
            this.postalCode = postalCode;
        }

        public String getLeaseCommencementDate() {
            return leaseCommencementDate;
        }

        public void setLeaseCommencementDate(String leaseCommencementDate) {
            this.leaseCommencementDate = leaseCommencementDate;
        }

        public List<MopDetail> getMopDetails() {
            return mopDetails;
        }

        public void setMopDetails(List<MopDetail> mopDetails) {
            this.mopDetails = mopDetails;
        }
    }

    /**
     * The unit count is kept as a String and shown exactly as the server sent it.
     */
    private class MopDetail {
        private String unitType;
        private String noOfUnit;

        public String getNoOfUnit() {
            return noOfUnit;
        }

        public void setNoOfUnit(String noOfUnit) {
            this.noOfUnit = noOfUnit;
        }

        public String getUnitType() {
            return unitType;
        }

        public void setUnitType(String unitType) {
            this.unitType = unitType;
        }
    }
}
