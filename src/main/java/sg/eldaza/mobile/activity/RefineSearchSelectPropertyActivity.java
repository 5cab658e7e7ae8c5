/*
 * Builds a checkbox list of property types for a refined search, then returns the user's choices
 * to the calling activity. populateItems picks which groups to list from boolean intent extras,
 * and generateTable turns each item into an indented checkbox row, pre-checked when its id was in
 * the earlier selection. When the title bar's done action is tapped, the checked ids, their
 * subtype ids and any model names go back in the result intent. The properties list and
 * checkboxList are filled in the same order, and both are read again when the selection is
 * collected.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.listener.SelectPropertyTypeCheckBoxOnClickListener;

/**
 * Lets the user pick property types for a refined search and returns the selection.
 *
 */

public class RefineSearchSelectPropertyActivity extends Activity {


    public static final String PROPERTY_TYPE_ANY = "1";
    public static final String PROPERTY_TYPE_ALL_PRIVATE = "12";
    public static final String PROPERTY_TYPE_ALL_HDB = "13";
    public static final String PROPERTY_TYPE_ALL_COMMERCIAL = "14";
    public static final String PROPERTY_TYPE_COMMERCIAL_OFFICE = "145";
    public static final String PROPERTY_TYPE_COMMERCIAL_SHOP = "146";
    public static final String PROPERTY_TYPE_COMMERCIAL_SHOPHOUSE = "147";
    public static final String PROPERTY_TYPE_COMMERCIAL_WAREHOUSE = "148";
    public static final String PROPERTY_TYPE_COMMERCIAL_FACTORY = "149";
    public static final String PROPERTY_TYPE_CONDO_APART = "123";
    public static final String PROPERTY_TYPE_CONDO = "1234";
    public static final String PROPERTY_TYPE_EXCLUSIVE_CONDO = "1236";
    public static final String PROPERTY_TYPE_WALK_UP = "1237";
    public static final String PROPERTY_TYPE_LANDED = "124";
    public static final String PROPERTY_TYPE_TERRACE = "1245";
    public static final String PROPERTY_TYPE_SEMI_D = "1246";
    public static final String PROPERTY_TYPE_DETACHED = "1247";
    public static final String PROPERTY_TYPE_CLUSTER = "1248";
    public static final String PROPERTY_TYPE_HDB_1RM = "132";
    public static final String PROPERTY_TYPE_HDB_2RM = "133";
    public static final String PROPERTY_TYPE_HDB_3RM = "134";
    public static final String PROPERTY_TYPE_HDB_4RM = "135";
    public static final String PROPERTY_TYPE_HDB_5RM = "136";
    public static final String PROPERTY_TYPE_HDB_EXE = "137";
    public static final String PROPERTY_TYPE_HDB_HUDC = "138";
    public static final String PROPERTY_TYPE_HDB_JUMBO = "139";
    public static final String PROPERTY_TYPE_HDB_SHOP_HOUSE = "144";
    public static final String PROPERTY_TYPE_APART = "1235";

    /**
     * Keys of the item maps built by createItem; each item holds the property id, its label, its
     * indent and its subtype id.
     */
    private static final String ITEM_SPACING = "spacing";
    private static final String ITEM_PROPERTY_TYPE = "propertyType";

    /** The Constant ITEM_PROPERTY_ID. */
    public static final String ITEM_PROPERTY_ID = "propertyTypeId";

    /** The Constant ITEM_SUBTYPE_ID. */
    public static final String ITEM_SUBTYPE_ID = "subtypeId";
    
    /** The Constant PARAM_SELECTED_PROPERTY_TYPE. */
    private static final String PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";

    private static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";

    public static final String PARAM_SEARCH_MODELS = "selectedModelTypes";

    private static final String PARAM_SEARCH_BY = "searchBy";

    private static final String PARAM_PROJECT_TYPE = "projectType";

    /** List of checkboxes. */
    private List<CheckBox> checkboxList;

    /** List of properties. */
    private List<Map<String, ?>> properties;

    /** TableLayout where list of Property Type is displayed. */
    private TableLayout tableLayout;

    /** Model names of the checked items, comma separated. */
    private String selectedModels = "";

    /** Subtype ids that are not added to the returned search subtypes. */
    private HashSet<String> projectsPropertyType = new HashSet<String>(Arrays.asList("80", "81", "82", "85", "86"));

    /**
     * Called initially when the activity starts up.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.select_property_type_layout);
            checkboxList = new ArrayList<CheckBox>();
            Intent intent = getIntent();
            // The items must exist before generateTable runs, and they are also kept in the
            // properties field for later lookup of subtype ids.
            properties = populateItems(intent);
            TitleBar2 titlebar2 = (TitleBar2) findViewById(R.id.titlebar2);
            titlebar2.setTitle(getResources().getString(R.string.propertyType));
            titlebar2.setActionText(getResources().getString(R.string.done));
            
            // The done action is the only path that sets a result and finishes the activity.
            titlebar2.setActionHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionDone();
                }                
            });

            tableLayout = (TableLayout) findViewById(R.id.TableLayoutPropertyType);
            // The same intent is passed on so that rows can be pre-checked from its earlier
            // selection.
            generateTable(properties, intent);

        } catch(Exception e) {
            // Any failure while building the screen is only logged, so the activity can stay open
            // with a partial table.
            Log.e("BACKGROUND_PROC", e.getMessage());
        }
    }

    /**
     * Creates a table row with an indented checkbox for each property type.
     *
     * @param listOfItems the property type items
     * @param intent the intent holding the previously selected property types
     */
    private void generateTable(List<Map<String, ?>> listOfItems, Intent intent) {
        final TableRow.LayoutParams tableLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        // A bottom margin of one pixel leaves a thin gap between rows.
        tableLayoutParams.setMargins(0, 0, 0, 1);

        final LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Holds the ids returned by an earlier selection; it can be null when the caller sends
        // none.
        String[] selectedList = intent.getStringArrayExtra(PARAM_SELECTED_PROPERTY_TYPE);

        for (Map<String, ?> map : listOfItems) {
            final TableRow tr = new TableRow(this);
            TextView spacingTextView = new TextView(this);
            // The leading spaces in this text view indent child types under their group header.
            spacingTextView.setText((String) map.get(ITEM_SPACING));
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText((String) map.get(ITEM_PROPERTY_TYPE));
            String id = (String) map.get(ITEM_PROPERTY_ID);
            // The tag carries the property id that getCheckedItems later reads back.
            checkBox.setTag(id);
            checkBox.setChecked(containsPropertyType(selectedList, id));
            // The listener gets the same checkboxList that this loop is still filling, so it sees
            // every row once the table is complete.
            checkBox.setOnClickListener(new SelectPropertyTypeCheckBoxOnClickListener(id,checkboxList));
            
            checkBox.setTextColor(Color.BLACK);
            checkBox.isSelected();
            checkboxList.add(checkBox);

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.addView(spacingTextView, linearLayoutParam);
            linearLayout.addView(checkBox, linearLayoutParam);

            tableLayout.addView(tr, linearLayoutParam);
            tr.setLayoutParams(tableLayoutParams);
            tr.setPadding(5, 0, 0, 0);
            tr.addView(linearLayout, tableLayoutParams);

        }
    }

    /**
     * Returns false when selectedList is null; otherwise it checks each entry in turn, so the
     * entries must not be null.
     */
    private boolean containsPropertyType(String[] selectedList, String id) {
        boolean exists = false;
        if (selectedList != null) {
            for (int i = 0; i < selectedList.length; i++) {
                if (selectedList[i].equals(id)) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    /**
     * Prepares the list, based on which groups of property types are to be displayed.
     *
     * @param intent the intent
     * @return the list< map< string,? extends object>>
     */
    private List<Map<String, ?>> populateItems(Intent intent) {
        // getBoolean returns false for a missing key, so a group is shown only when its flag is
        // set to true.
        boolean hdb = intent.getExtras().getBoolean("displayHDB");
        boolean district = intent.getExtras().getBoolean("displayDistrict");
        boolean commercial = intent.getExtras().getBoolean("displayCommercial");
        boolean displayNew = intent.hasExtra("displayNew") ? intent.getExtras().getBoolean("displayNew") : false;
        List<Map<String, ?>> properties = new LinkedList<Map<String, ?>>();
        // "Any" is always the first row, and its subtype id is empty, so it adds nothing to the
        // subtype string.
        properties.add(createItem(PROPERTY_TYPE_ANY, "Any", generateSpacing(1),""));
        if (district) {
            // Spacing of 5, 10 and 15 gives headers, types and subtypes three levels of indent.
            properties.add(createItem(PROPERTY_TYPE_ALL_PRIVATE, "All Private Residential", generateSpacing(5),"80"));
            properties.add(createItem(PROPERTY_TYPE_CONDO_APART, "Condominiums", generateSpacing(10),"6"));
            properties.add(createItem(PROPERTY_TYPE_CONDO, "Condo/Apt", generateSpacing(15),"7"));
            // Executive Condominium and Walk-Up Apartment only when "displayNew" is set
            if (displayNew) {
                properties.add(createItem(PROPERTY_TYPE_EXCLUSIVE_CONDO, "Executive Condominium", generateSpacing(15),"21"));
                properties.add(createItem(PROPERTY_TYPE_WALK_UP, "Walk-Up Apartment", generateSpacing(15),"22"));
            }
            properties.add(createItem(PROPERTY_TYPE_LANDED, "Landed", generateSpacing(10),"85"));
            properties.add(createItem(PROPERTY_TYPE_TERRACE, "Terrace Houses", generateSpacing(15),"5"));
            properties.add(createItem(PROPERTY_TYPE_SEMI_D, "Semi-Detached Houses", generateSpacing(15),"8"));
            properties.add(createItem(PROPERTY_TYPE_DETACHED, "Detached Houses", generateSpacing(15),"10"));
            properties.add(createItem(PROPERTY_TYPE_CLUSTER, "Cluster Houses", generateSpacing(15),"23"));
        }
        if (hdb) {
            properties.add(createItem(PROPERTY_TYPE_ALL_HDB, "All HDB", generateSpacing(5),"81"));
            properties.add(createItem(PROPERTY_TYPE_HDB_1RM, "HDB 1 Rooms", generateSpacing(10),"16"));
            properties.add(createItem(PROPERTY_TYPE_HDB_2RM, "HDB 2 Rooms", generateSpacing(10),"17"));
            properties.add(createItem(PROPERTY_TYPE_HDB_3RM, "HDB 3 Rooms", generateSpacing(10),"1"));
            properties.add(createItem(PROPERTY_TYPE_HDB_4RM, "HDB 4 Rooms", generateSpacing(10),"2"));
            properties.add(createItem(PROPERTY_TYPE_HDB_5RM, "HDB 5 Rooms", generateSpacing(10),"3"));
            properties.add(createItem(PROPERTY_TYPE_HDB_EXE, "HDB Executive", generateSpacing(10),"4"));
            properties.add(createItem(PROPERTY_TYPE_HDB_HUDC, "HDB HUDC", generateSpacing(10),"18"));
            properties.add(createItem(PROPERTY_TYPE_HDB_JUMBO, "HDB Jumbo", generateSpacing(10),"19"));
        }
        if (commercial) {
            properties.add(createItem(PROPERTY_TYPE_ALL_COMMERCIAL, "All Commercial", generateSpacing(5),"82"));
            properties.add(createItem(PROPERTY_TYPE_COMMERCIAL_OFFICE, "Office", generateSpacing(10),"11"));
            properties.add(createItem(PROPERTY_TYPE_COMMERCIAL_SHOP, "Shop", generateSpacing(10),"12"));
            properties.add(createItem(PROPERTY_TYPE_COMMERCIAL_SHOPHOUSE, "Shophouse", generateSpacing(10),"13"));
            properties.add(createItem(PROPERTY_TYPE_COMMERCIAL_WAREHOUSE, "Warehouse", generateSpacing(10),"14"));
            properties.add(createItem(PROPERTY_TYPE_COMMERCIAL_FACTORY, "Factory", generateSpacing(10),"15"));
            properties.add(createItem(PROPERTY_TYPE_HDB_SHOP_HOUSE, "HDB Shophouse", generateSpacing(10),"20"));
        }

        return properties;
    }

    /**
     * Creates the spacing.
     *
     * @param numberOfSpacing the number of spacing
     * @return the spacing string
     */
    private String generateSpacing(int numberOfSpacing) {

        String space = "";
        // Gives one space fewer than the argument; for example 5 gives four spaces and 1 gives an
        // empty string.
        for (int i = 1; i != numberOfSpacing; i++) {
            space = space + " ";
        }

        return space;
    }

    /**
     * Creates the item as a HashMap.
     *
     * @param key the property type id
     * @param value the property type label
     * @param spacing the spacing
     * @param subTypeId the subtype id
     * @return map<String,?>
     */
    private Map<String, ?> createItem(String key, String value, String spacing, String subTypeId) {
        // Every value is a String, so readers cast the map values straight to String.
        Map<String, String> item = new HashMap<String, String>();
        item.put(ITEM_PROPERTY_ID, key);
        item.put(ITEM_PROPERTY_TYPE, value);
        item.put(ITEM_SPACING, spacing);
        item.put(ITEM_SUBTYPE_ID, subTypeId);
        return item;
    }

    /**
     * Gets the checked items.
     *
     * @return the ids of the checked property types
     */
    public String[] getCheckedItems() {

        // Order follows checkboxList, which is the table order and not the order in which boxes
        // were clicked.
        List<String> selectedList = new ArrayList<String>();
        for (CheckBox cb : checkboxList) {
            if (cb.isChecked()) {
                String tag = ((String) cb.getTag());
                selectedList.add((String) cb.getTag());
            }
        }
        String[] selected = new String[selectedList.size()];
        int count = 0;
        for (String location : selectedList) {
            selected[count] = location;
            count++;
        }
        return selected;

    }

    /**
     * Returns the comma separated subtype ids of the checked items and collects their model names in selectedModels.
     **/
    private String getSelectedSubTpeId() {
        selectedModels = "";
        // Each checked id is looked up in properties, and the loop stops at the first match.
        String[] checkedItem = getCheckedItems();
        String subtypes = "";
        
        for (int j = 0; j < checkedItem.length; j++) {
           
            String checkedId = checkedItem[j];
            for (Map<String, ?> map : properties) {
                 String id = (String) map.get(ITEM_PROPERTY_ID);
                if (id.equals(checkedId)) {
                    String subTypeID = ((String) map.get(ITEM_SUBTYPE_ID));
                    // Items with an empty subtype id, such as "Any", are skipped entirely.
                    if (!"".equals(subTypeID)) {
                        System.out.println("getSelectedSubTpeId key " + subTypeID);
                        // Subtypes 21, 22 and 23 are sent as model names instead of subtype ids;
                        // for example ticking Executive Condominium adds to selectedModels and
                        // leaves the subtype string unchanged.
                        if("21".equalsIgnoreCase(subTypeID)){
                            selectedModels = selectedModels + "EXECUTIVE CONDOMINIUM,";
                        }else if("22".equalsIgnoreCase(subTypeID)){
                            selectedModels = selectedModels + "WALK-UP APT,";
                        }else if("23".equalsIgnoreCase(subTypeID)){
                            selectedModels = selectedModels + "CLUSTER HOUSE,";
                        }else{
                        // For example, ticking All HDB (81) and HDB 3 Rooms (1) makes the subtypes
                        // "1,", because 81 is in the header set.
                        if (!projectsPropertyType.contains(subTypeID)) {
                            subtypes = subtypes + subTypeID + ",";
                        }
                    }
                    }
                    break;
                }
            }

        }
        // Removes only the final trailing comma, so "1,2," becomes "1,2"; selectedModels keeps its
        // trailing comma.
        if (subtypes.length() > 0 && subtypes.substring(subtypes.length() - 1, subtypes.length()).equals(",")) {
            subtypes = subtypes.substring(0, subtypes.length() - 1);
        }
        return subtypes;
    }

    /**
     * Button done selected. Returns the selected property types to the calling activity.
     */
    private void selectionDone() {
        Intent in = new Intent();
        // The checked ids are returned so the next launch can pre-check the same boxes.
        in.putExtra(PARAM_SELECTED_PROPERTY_TYPE, getCheckedItems());
        // getSelectedSubTpeId must run before selectedModels is read on the next line, because it
        // clears and refills that field.
        in.putExtra(PARAM_SEARCH_PROPERTY_TYPES, getSelectedSubTpeId());
        in.putExtra(PARAM_SEARCH_MODELS, selectedModels);
        System.out.println("selectionDone " + selectedModels);
        // The caller receives the extras only when it started this activity for a result.
        this.setResult(RESULT_OK, in);
        this.finish();
    }
    
}
