/*
 * Stores elevation-plan units in one SQLite table and builds count and price summaries from it for
 * a single project. A caller constructs the DAO, calls open() to get the shared database handle in
 * db, runs any mix of reads, writes and summaries, then calls close(). Row methods map every
 * cursor row onto a NewProjectElevationPlanUnitPO, while summary methods run grouped SQL and map
 * each result row onto a summary PO. Availability summaries put the availability status in xLabel
 * and the grouping label in yLabel; price summaries put the label in yLabel with average price per
 * size unit, minimum and maximum price.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.mobile.domain.SummaryBreakdownByPricePO;
import sg.eldaza.mobile.domain.SummaryBreakdownPO;
import sg.eldaza.mobile.domain.SummarySummaryPO;

public class ElevationPlanUnitDao {

	private static final String KEY_UNIT_ID = "id";
	private static final String KEY_UNIT_BLOCK_ID = "blockId";
	private static final String KEY_UNIT_BLOCK_NAME = "blockName";
	private static final String KEY_UNIT_TYPE = "unitType";
	private static final String KEY_UNIT_FLOOR = "floor";
	private static final String KEY_UNIT_STACK = "stack";
	private static final String KEY_UNIT_AVAILABILTY = "availability";
	private static final String KEY_UNIT_NUM_INTERESTED = "numInterested";
	private static final String KEY_UNIT_SIZE = "size";
	private static final String KEY_UNIT_ROOM_TYPE = "roomType";
	private static final String KEY_UNIT_PROJECT_ID = "projectId";
	private static final String KEY_UNIT_PRICE = "price";
	private static final String KEY_UNIT_PRICE_UPD = "priceUpd";
	private static final String KEY_UNIT_PRICE_UPD_FORMATTED = "priceUpdFormatted";
	private static final String KEY_UNIT_SOLD_AGENCY = "soldAgency";
	public static final String KEY_BLOCK_NAME = "name";
	public static final String KEY_BLOCK_ID = "id";
	
	public static final String DATABASE_TABLE_ELEVATION_PLAN_UNIT = "elevationPlanUnit";
	/**
	 * Every column is declared text, including price, size, floor and the formatted update time,
	 * so every numeric or date use in the queries below must cast or wrap the column; id is the
	 * primary key, which is what makes addUnit's replace overwrite instead of duplicate.
	 */
	public static final String DATABASE_CREATE_ELEVATION_PLAN_UNIT = "create table "
			+ DATABASE_TABLE_ELEVATION_PLAN_UNIT + " ("
			+ KEY_UNIT_ID + " text primary key, "
			+ KEY_UNIT_BLOCK_ID + " text, "
			+ KEY_UNIT_BLOCK_NAME + " text, "
			+ KEY_UNIT_TYPE + " text, "
			+ KEY_UNIT_FLOOR + " text, "
			+ KEY_UNIT_STACK + " text, "
			+ KEY_UNIT_AVAILABILTY + " text, "
			+ KEY_UNIT_NUM_INTERESTED + " text, "
			+ KEY_UNIT_SIZE + " text, "
			+ KEY_UNIT_ROOM_TYPE + " text, "
			+ KEY_UNIT_PROJECT_ID + " text, "
			+ KEY_UNIT_PRICE + " text, "
			+ KEY_UNIT_PRICE_UPD + " text, "
			+ KEY_UNIT_PRICE_UPD_FORMATTED + " text, "
			+ KEY_UNIT_SOLD_AGENCY + " text"
			+ ");";
	
	/**
	 * Null until open() runs; every query and write method dereferences it, so calling one before
	 * open() throws NullPointerException.
	 */
	private SQLiteDatabase db;
	private DBAdapter dbAdapter;
	
	public ElevationPlanUnitDao(Context context) {
		dbAdapter = new DBAdapter(context);
	}
	
	public void open() {
		// The returned handle is kept for both reads and writes; close() only goes through
		// dbAdapter and leaves this reference in place.
		db = dbAdapter.getWritableDatabase();
	}

	public void close() {
		dbAdapter.close();
	}
	
	/**
	 * Full table scan with no filter or order, so rows come back in whatever order SQLite returns
	 * them; an empty table gives an empty list, never null.
	 */
	public List<NewProjectElevationPlanUnitPO> getAllUnits() {
		List<NewProjectElevationPlanUnitPO> units = new ArrayList<NewProjectElevationPlanUnitPO>();
		Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_UNIT, null, null, null, null, null, null, null);
		if(cursor.moveToFirst()) {
			do
			{
				NewProjectElevationPlanUnitPO po = new NewProjectElevationPlanUnitPO();
				// Columns are found by name rather than position, so reordering the create
				// statement does not break this mapping; priceUpdFormatted is not read back here
				// even though addUnit stores it.
				po.setId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ID)));
				po.setBlock(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_NAME)));
				po.setBlockId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_ID)));
				po.setUnitType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_TYPE)));
				po.setFloor(cursor.getString(cursor.getColumnIndex(KEY_UNIT_FLOOR)));
				po.setStack(cursor.getString(cursor.getColumnIndex(KEY_UNIT_STACK)));
				po.setAvailability(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				po.setNumInterested(cursor.getString(cursor.getColumnIndex(KEY_UNIT_NUM_INTERESTED)));
				po.setSize(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SIZE)));
				po.setRoomType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				po.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PROJECT_ID)));
				po.setPrice(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE)));
				po.setPriceUpd(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE_UPD)));
				po.setSoldAgency(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SOLD_AGENCY)));
				units.add(po);
			} while (cursor.moveToNext());
		}
		
		// Closed only after the loop has copied every value into plain objects, so the returned
		// list does not depend on the cursor.
		cursor.close();
		
		return units;
	}
	
	public List<NewProjectElevationPlanUnitPO> getAllUnitsByBlock(String blockId) {
		List<NewProjectElevationPlanUnitPO> units = new ArrayList<NewProjectElevationPlanUnitPO>();
		// blockId is bound as a parameter, so any text value, including one with quotes, is
		// matched literally; a block with no units yields an empty list.
		Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_UNIT, null, KEY_UNIT_BLOCK_ID + "=?", new String[]{ blockId }, null, null, null, null);
		if(cursor.moveToFirst()) {
			do
			{
				NewProjectElevationPlanUnitPO po = new NewProjectElevationPlanUnitPO();
				po.setId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ID)));
				po.setBlock(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_NAME)));
				po.setBlockId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_ID)));
				po.setUnitType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_TYPE)));
				po.setFloor(cursor.getString(cursor.getColumnIndex(KEY_UNIT_FLOOR)));
				po.setStack(cursor.getString(cursor.getColumnIndex(KEY_UNIT_STACK)));
				po.setAvailability(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				po.setNumInterested(cursor.getString(cursor.getColumnIndex(KEY_UNIT_NUM_INTERESTED)));
				po.setSize(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SIZE)));
				po.setRoomType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				po.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PROJECT_ID)));
				po.setPrice(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE)));
				po.setPriceUpd(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE_UPD)));
				po.setSoldAgency(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SOLD_AGENCY)));
				units.add(po);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return units;
	}
	
	/**
	 * Because id is the primary key at most one row matches; the method returns null, not an empty
	 * object, when the id is absent, so callers must check.
	 */
	public NewProjectElevationPlanUnitPO getUnitById(String unitId) {
		NewProjectElevationPlanUnitPO po = null;
		Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_UNIT, null, KEY_UNIT_ID + "=?",
				new String[] { unitId }, null, null, null, null);
		if (cursor.moveToFirst()) {
			po = new NewProjectElevationPlanUnitPO();
			po.setId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ID)));
			po.setBlock(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_NAME)));
			po.setBlockId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_ID)));
			po.setUnitType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_TYPE)));
			po.setFloor(cursor.getString(cursor.getColumnIndex(KEY_UNIT_FLOOR)));
			po.setStack(cursor.getString(cursor.getColumnIndex(KEY_UNIT_STACK)));
			po.setAvailability(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
			po.setNumInterested(cursor.getString(cursor.getColumnIndex(KEY_UNIT_NUM_INTERESTED)));
			po.setSize(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SIZE)));
			po.setRoomType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
			po.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PROJECT_ID)));
			po.setPrice(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE)));
			po.setPriceUpd(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE_UPD)));
			po.setSoldAgency(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SOLD_AGENCY)));
		}
		
		cursor.close();

		return po;
	}
	
	/**
	 * Writes all fifteen columns, including priceUpdFormatted, which the price summaries later
	 * compare as a datetime.
	 */
	public void addUnit(NewProjectElevationPlanUnitPO po)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_UNIT_ID, po.getId());
		values.put(KEY_UNIT_BLOCK_NAME, po.getBlock());
		values.put(KEY_UNIT_BLOCK_ID, po.getBlockId());
		values.put(KEY_UNIT_TYPE, po.getUnitType());
		values.put(KEY_UNIT_FLOOR, po.getFloor());
		values.put(KEY_UNIT_STACK, po.getStack());
		values.put(KEY_UNIT_AVAILABILTY, po.getAvailability());
		values.put(KEY_UNIT_NUM_INTERESTED, po.getNumInterested());
		values.put(KEY_UNIT_SIZE, po.getSize());
		values.put(KEY_UNIT_ROOM_TYPE, po.getRoomType());
		values.put(KEY_UNIT_PROJECT_ID, po.getProjectId());
		values.put(KEY_UNIT_PRICE, po.getPrice());
		values.put(KEY_UNIT_PRICE_UPD, po.getPriceUpd());
		values.put(KEY_UNIT_PRICE_UPD_FORMATTED, po.getPriceUpdFormatted());
		values.put(KEY_UNIT_SOLD_AGENCY, po.getSoldAgency());
		// replace inserts the row, or on a primary-key clash deletes the old row with the same id
		// and inserts this one, so re-syncing a unit overwrites it; a null getter value is stored
		// as SQL NULL.
		db.replace(DATABASE_TABLE_ELEVATION_PLAN_UNIT, null, values);
	}
	
	/**
	 * Removes every unit of the project in one statement, for example before reloading a project's
	 * units through addUnit.
	 */
	public void deleteUnitByProjectId(String projectId) {
		db.delete(DATABASE_TABLE_ELEVATION_PLAN_UNIT, KEY_UNIT_PROJECT_ID + "=?",
				new String[] { projectId });
	}
	
	public List<SummarySummaryPO> getAllUnitsAvailbilityCountByProjectId(String projectId)
	{
		List<SummarySummaryPO> summaryList = new ArrayList<SummarySummaryPO>();
		// count(1) counts every row in each availability group; with three "Available" and two
		// "Sold" units the query returns two rows, counters 3 and 2.
		String sql = "select " + KEY_UNIT_AVAILABILTY + ", count(1) counter from " + DATABASE_TABLE_ELEVATION_PLAN_UNIT 
				+ " where " + KEY_UNIT_PROJECT_ID + " = ?"
				+ " group by " +  KEY_UNIT_AVAILABILTY;
		
		// Only the SQL text is logged; the bound project id is not part of the message.
		Log.e("sql", sql);
		
		// String.valueOf on a null String resolves to the Object overload and yields the text
		// "null", so a null project id matches only rows whose projectId is literally that text.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId) });

		if(cursor.moveToFirst()) {
			do
			{
				SummarySummaryPO po = new SummarySummaryPO();
				// The count is an integer in SQLite but is fetched as a string, matching the
				// String setters on the summary objects.
				po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
				po.setStatus(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				summaryList.add(po);
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return summaryList;
	}
	
	public List<SummaryBreakdownPO> getBedroomTypeCountByProjectId(String projectId)
	{
		List<SummaryBreakdownPO> summaryList = new ArrayList<SummaryBreakdownPO>();
		// Groups on the pair of room type and availability, so one room type can produce several
		// rows, one per status; the tabs are plain SQL whitespace.
		String sql = "select " + KEY_UNIT_ROOM_TYPE + ", " + KEY_UNIT_AVAILABILTY + ", count(1)\tcounter from\t" + DATABASE_TABLE_ELEVATION_PLAN_UNIT 
				+ " where " + KEY_UNIT_PROJECT_ID + " = ?"
				+ "\tgroup by " + KEY_UNIT_ROOM_TYPE + ", " + KEY_UNIT_AVAILABILTY;
		
		Log.e("sql", sql);
		
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId) });

		if(cursor.moveToFirst()) {
			do
			{
				SummaryBreakdownPO po = new SummaryBreakdownPO();
				po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
				// Availability becomes the x label and room type the y label, the same orientation
				// used by every availability breakdown in this class.
				po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				summaryList.add(po);
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return summaryList;
	}
	
	public List<SummaryBreakdownPO> getBedroomTypeCountGroupByNumericBedroomTypeByProjectId(String projectId)
	{
		List<SummaryBreakdownPO> summaryList = new ArrayList<SummaryBreakdownPO>();
		// The first character of roomType is cast to an integer; SQLite casts a non-digit to 0, so
		// "3BR" gives 3 and passes the 1 to 9 filter while "Studio" gives 0 and is dropped. The
		// label is aliased back to roomType so the mapping below finds it by the column name.
		String sql = "select substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) || ' bedrooms' " + KEY_UNIT_ROOM_TYPE + "  , " + KEY_UNIT_AVAILABILTY 
				+ ", count(1)\tcounter from\t" + DATABASE_TABLE_ELEVATION_PLAN_UNIT 
				+ "  where " + KEY_UNIT_PROJECT_ID + " = ?"
				+ " and cast(substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) as integer) between 1 and 9\t"
				+ " group by substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) , " + KEY_UNIT_AVAILABILTY;
		
		Log.e("sql", sql);
		
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId) });

		if(cursor.moveToFirst()) {
			do
			{
				SummaryBreakdownPO po = new SummaryBreakdownPO();
				po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
				po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				summaryList.add(po);
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return summaryList;
	}
	
	
	/**
	 * Keeps exactly the rows the numeric variant drops: a first character that casts to 0, meaning
	 * a non-digit or a literal "0"; a null roomType makes the comparison null and is left out of
	 * both variants.
	 */
	public List<SummaryBreakdownPO> getBedroomTypeCountGroupByNonNumericBedroomTypeByProjectId(String projectId)
	{
		List<SummaryBreakdownPO> summaryList = new ArrayList<SummaryBreakdownPO>();
		String sql = "select " + KEY_UNIT_ROOM_TYPE + "  , " + KEY_UNIT_AVAILABILTY 
				+ ", count(1)\tcounter from\t"+ DATABASE_TABLE_ELEVATION_PLAN_UNIT 
				+ "  where " + KEY_UNIT_PROJECT_ID + " = ?"
				+ " and cast(substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) as integer) = 0\t"
				+ " group by " + KEY_UNIT_ROOM_TYPE + "  , " + KEY_UNIT_AVAILABILTY;
		
		Log.e("sql", sql);
		
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId) });

		if(cursor.moveToFirst()) {
			do
			{
				SummaryBreakdownPO po = new SummaryBreakdownPO();
				po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
				po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				summaryList.add(po);
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return summaryList;
	}
	

	
	public List<SummaryBreakdownByPricePO> getNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom(String projectId, String photoPriceListDateUpd)
	{
		List<SummaryBreakdownByPricePO> summaryList = new ArrayList<SummaryBreakdownByPricePO>();
		// price and size are cast to integers before dividing, so each unit's per-size value is
		// integer division: 1000000 over 700 gives 1428 and 1050000 over 700 gives 1500, averaging
		// 1464 after round. A size of 0 makes SQLite return NULL for that division, which avg
		// skips.
		String sql = "select substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) || ' bedrooms' " + KEY_UNIT_ROOM_TYPE + ", "
				+ "round(avg(  cast (" + KEY_UNIT_PRICE + " as integer)/cast(" + KEY_UNIT_SIZE + " as integer))) avg_psf, "
				+ "min( cast(" + KEY_UNIT_PRICE + " as integer)) min_price, "
				+ "max( cast(" + KEY_UNIT_PRICE + " as integer)) max_price " 
				+ " from " + DATABASE_TABLE_ELEVATION_PLAN_UNIT 
				+ "  where " + KEY_UNIT_PROJECT_ID + " = ?"
				+ "  and cast(substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) as integer) between 1 and 9\t"
				+ " and " + KEY_UNIT_PRICE + " is not null and " + KEY_UNIT_PRICE + " <> ''"
				+ "  and datetime(" + KEY_UNIT_PRICE_UPD_FORMATTED + ")" + " > datetime(?)"
				+ "   group by substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) order by substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1)";
		
		Log.e("sql", sql);
		
		// The two bound values fill the placeholders in order: project id first, then the cut-off
		// time used by the datetime filter.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId), String.valueOf(photoPriceListDateUpd) });

		if(cursor.moveToFirst()) {
			do
			{
				SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				// round() returns a real, so the average arrives as a floating-point value
				// converted to text by getString, while min and max are integers.
				po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
				po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
				po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
				summaryList.add(po);
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return summaryList;
	}

	public List<SummaryBreakdownByPricePO> getNonNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom(String projectId, String photoPriceListDateUpd)
	{
		List<SummaryBreakdownByPricePO> summaryList = new ArrayList<SummaryBreakdownByPricePO>();
		// Same price aggregates as the numeric variant but restricted to room types whose first
		// character casts to 0, each grouped under its full room type text.
		String sql = "select  " + KEY_UNIT_ROOM_TYPE + ", "
				+ "round(avg(  cast (" + KEY_UNIT_PRICE + " as integer)/cast(" + KEY_UNIT_SIZE + " as integer)"
				+ "    )) avg_psf, "
				+ "min( cast(" + KEY_UNIT_PRICE + " as integer)) min_price, "
				+ "max( cast(" + KEY_UNIT_PRICE + " as integer)) max_price " 
				+ " from " + DATABASE_TABLE_ELEVATION_PLAN_UNIT 
				+ "  where " + " " + KEY_UNIT_PROJECT_ID + " = ?"
				+ "  and cast(substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1) as integer) = 0"
				+ " and datetime(" + KEY_UNIT_PRICE_UPD_FORMATTED + ")" + " > datetime(?)"
				+ "   and " + KEY_UNIT_PRICE + " is not null and " + KEY_UNIT_PRICE + " <> ''"
				+ "  group by " + KEY_UNIT_ROOM_TYPE + " order by substr(" + KEY_UNIT_ROOM_TYPE + " , 1, 1)";
		
		Log.e("sql", sql);
		
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId), String.valueOf(photoPriceListDateUpd) });

		if(cursor.moveToFirst()) {
			do
			{
				SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
				po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
				po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
				summaryList.add(po);
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return summaryList;
	}

	
	public SummaryBreakdownByPricePO getPriceBreakdownByProjectId(String projectId, String photoPriceListDateUpd)
	{
		// No group by, so the aggregates run over every matching unit of the project as a whole.
		String sql = "select  round(avg(  cast (" + KEY_UNIT_PRICE + " as integer)/cast(" + KEY_UNIT_SIZE + " as integer)"
				+ "    )) avg_psf, "
				+ "min( cast(" + KEY_UNIT_PRICE + " as integer)) min_price, "
				+ "max( cast(" + KEY_UNIT_PRICE + " as integer)) max_price " 
				+ " from " + DATABASE_TABLE_ELEVATION_PLAN_UNIT 
				+ "  where " + " " + KEY_UNIT_PROJECT_ID + " = ?"
				+ "  and datetime(" + KEY_UNIT_PRICE_UPD_FORMATTED + ")" + " > datetime(?)"
				+ "   and " + KEY_UNIT_PRICE + " is not null and " + KEY_UNIT_PRICE + " <> '' ";
		
		Log.e("sql", sql);
		
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId), String.valueOf(photoPriceListDateUpd) });

		SummaryBreakdownByPricePO po = null;

		// An aggregate query without group by always returns exactly one row, so this branch is
		// taken even when no unit matches; in that case all three values are SQL NULL and the
		// returned object holds null fields instead of the method returning null.
		if(cursor.moveToFirst()) {
			po = new SummaryBreakdownByPricePO();
			po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
			po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
			po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
		}
		
		cursor.close();

		return po;
	}

	
	public List<SummaryBreakdownPO> getBlockAvailabilityBreakdownByProjectId(String projectId)
	{
		List<SummaryBreakdownPO> summaryList = new ArrayList<SummaryBreakdownPO>();
		// Prefixes the block name, so block "A" is labelled "Block A"; concatenating with a null
		// name yields NULL, so units without a block name get a null label.
		String sql = "select 'Block ' || " + KEY_UNIT_BLOCK_NAME + " " + KEY_UNIT_BLOCK_NAME 
				+ "  , " + KEY_UNIT_AVAILABILTY + ", count(1)\tcounter from\t"+ DATABASE_TABLE_ELEVATION_PLAN_UNIT 
				+ "  where " + KEY_UNIT_PROJECT_ID + " = ?"
				+ "  group by " + KEY_UNIT_BLOCK_NAME + "  , " + KEY_UNIT_AVAILABILTY;
		
		Log.e("sql", sql);
		
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId) });

		if(cursor.moveToFirst()) {
			do
			{
				SummaryBreakdownPO po = new SummaryBreakdownPO();
				po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
				po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_NAME)));
				summaryList.add(po);
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return summaryList;
	}
	
	
	public List<SummaryBreakdownByPricePO> getBlockPriceBreakdownByProjectId(String projectId, String photoPriceListDateUpd)
	{
		List<SummaryBreakdownByPricePO> summaryList = new ArrayList<SummaryBreakdownByPricePO>();
		// Per-block price figures with the same filters as the other price summaries: a non-empty
		// price and an update time later than the given cut-off.
		String sql = "select 'Block ' || " + KEY_UNIT_BLOCK_NAME + " " + KEY_UNIT_BLOCK_NAME + " , "
				+ "round(avg(  cast (" + KEY_UNIT_PRICE + " as integer)/cast(" + KEY_UNIT_SIZE + " as integer)"
				+ "    )) avg_psf, "
				+ " min( cast(" + KEY_UNIT_PRICE + " as integer)) min_price, "
				+ " max( cast(" + KEY_UNIT_PRICE + " as integer)) max_price " 
				+ " from " + DATABASE_TABLE_ELEVATION_PLAN_UNIT 
				+ "  where " + " " + KEY_UNIT_PROJECT_ID + " = ?"
				+ "  and datetime(" + KEY_UNIT_PRICE_UPD_FORMATTED + ")" + " > datetime(?)"
				+ "   and " + KEY_UNIT_PRICE + " is not null and " + KEY_UNIT_PRICE + " <> ''"
				+ "  group by " + KEY_UNIT_BLOCK_NAME;
		
		Log.e("sql", sql);
		
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId), String.valueOf(photoPriceListDateUpd) });

		if(cursor.moveToFirst()) {
			do
			{
				SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_NAME)));
				po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
				po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
				po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
				summaryList.add(po);
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return summaryList;
	}

	public List<SummaryBreakdownPO> getRoomTypeAvailabilityBreakdownByProjectId(String projectId)
	{
		List<SummaryBreakdownPO> summaryList = new ArrayList<SummaryBreakdownPO>();
		// Groups on the full room type text with no digit filter, so numeric and non-numeric types
		// appear together, each split by availability.
		String sql = "select " + KEY_UNIT_ROOM_TYPE + "  , " + KEY_UNIT_AVAILABILTY + ", count(1)\tcounter  from\t"+ DATABASE_TABLE_ELEVATION_PLAN_UNIT 
				+ "  where " + KEY_UNIT_PROJECT_ID + " = ?"
				+ "  group by " + KEY_UNIT_ROOM_TYPE + "  , " + KEY_UNIT_AVAILABILTY;
		
		Log.e("sql", sql);
		
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId) });

		if(cursor.moveToFirst()) {
			do
			{
				SummaryBreakdownPO po = new SummaryBreakdownPO();
				po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
				po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				summaryList.add(po);
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return summaryList;
	}
	
	
	public List<SummaryBreakdownByPricePO> getRoomTypePriceBreakdownByProjectId(String projectId, String photoPriceListDateUpd)
	{
		List<SummaryBreakdownByPricePO> summaryList = new ArrayList<SummaryBreakdownByPricePO>();
		// Price aggregates per full room type with no split by leading digit; types whose units
		// all fail the price or date filter produce no row.
		String sql = "select  " + KEY_UNIT_ROOM_TYPE + " , "
				+ "round(avg(  cast (" + KEY_UNIT_PRICE + " as integer)/cast(" + KEY_UNIT_SIZE + " as integer)"
				+ "    )) avg_psf, "
				+ "min( cast(" + KEY_UNIT_PRICE + " as integer)) min_price, "
				+ "max( cast(" + KEY_UNIT_PRICE + " as integer)) max_price " 
				+ " from " + DATABASE_TABLE_ELEVATION_PLAN_UNIT 
				+ "  where " + " " + KEY_UNIT_PROJECT_ID + " = ?"
				+ "  and datetime(" + KEY_UNIT_PRICE_UPD_FORMATTED + ")" + " > datetime(?)"
				+ "   and " + KEY_UNIT_PRICE + " is not null and " + KEY_UNIT_PRICE + " <> ''"
				+ "  group by " + KEY_UNIT_ROOM_TYPE;
		
		Log.e("sql", sql);
		
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId), String.valueOf(photoPriceListDateUpd) });

		if(cursor.moveToFirst()) {
			do
			{
				SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
				po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
				po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
				po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
				summaryList.add(po);
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return summaryList;
	}
	

	public List<SummaryBreakdownPO> getUnitTypeAvailabilityBreakdownByProjectId(String projectId)
	{
		List<SummaryBreakdownPO> summaryList = new ArrayList<SummaryBreakdownPO>();
		// Labels each unit type as "Type " followed by the stored value, aliased to unitType so
		// the mapping below reads it by that column name.
		String sql = "select 'Type ' || " + KEY_UNIT_TYPE + " " + KEY_UNIT_TYPE
				+ "  , " + KEY_UNIT_AVAILABILTY + ", count(1)\tcounter  from\t"+ DATABASE_TABLE_ELEVATION_PLAN_UNIT 
				+ "  where " + KEY_UNIT_PROJECT_ID + " = ?"
				+ "  group by " + KEY_UNIT_TYPE + "  , " + KEY_UNIT_AVAILABILTY;
		
		Log.e("sql", sql);
		
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId) });

		if(cursor.moveToFirst()) {
			do
			{
				SummaryBreakdownPO po = new SummaryBreakdownPO();
				po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
				po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_TYPE)));
				summaryList.add(po);
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return summaryList;
	}
	
	
	public List<SummaryBreakdownByPricePO> getUnitTypePriceBreakdownByProjectId(String projectId, String photoPriceListDateUpd)
	{
		List<SummaryBreakdownByPricePO> summaryList = new ArrayList<SummaryBreakdownByPricePO>();
		// Same price aggregates grouped per unit type; a unit type appears only if at least one of
		// its units has a non-empty price updated after the cut-off.
		String sql = "select 'Type ' || " + KEY_UNIT_TYPE + " " + KEY_UNIT_TYPE + " , "
				+ "round(avg(  cast (" + KEY_UNIT_PRICE + " as integer)/cast(" + KEY_UNIT_SIZE + " as integer)"
				+ "    )) avg_psf, "
				+ "min( cast(" + KEY_UNIT_PRICE + " as integer)) min_price, "
				+ "max( cast(" + KEY_UNIT_PRICE + " as integer)) max_price " 
				+ " from " + DATABASE_TABLE_ELEVATION_PLAN_UNIT 
				+ "  where " + " " + KEY_UNIT_PROJECT_ID + " = ?"
				+ "  and datetime(" + KEY_UNIT_PRICE_UPD_FORMATTED + ")" + " > datetime(?)"
				+ "   and " + KEY_UNIT_PRICE + " is not null and " + KEY_UNIT_PRICE + " <> ''"
				+ "  group by " + KEY_UNIT_TYPE;
		
		Log.e("sql", sql);
		
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId), String.valueOf(photoPriceListDateUpd) });

		if(cursor.moveToFirst()) {
			do
			{
				SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
				// The y label reads the aliased "Type ..." text, not the raw unitType column
				// value.
				po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_TYPE)));
				po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
				po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
				po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
				summaryList.add(po);
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return summaryList;
	}
}
