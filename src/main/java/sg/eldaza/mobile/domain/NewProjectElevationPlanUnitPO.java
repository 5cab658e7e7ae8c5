/*
 * Describes one unit on a new project's elevation plan: its block, floor and stack, its size,
 * price, availability and interest counts, and its list of price rows. Two static tables, filled
 * once in the static block, turn a one-letter availability code into a display label and into an
 * Android drawable resource id. The class implements Serializable, so an instance can be written
 * out and read back whole.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.StringUtil;

public class NewProjectElevationPlanUnitPO implements Serializable {
	/**
	 * A fixed stream version; if it changes, instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -1996152849845816382L;
	
	public static final String UNIT_AVAILABILITY_AVAILABLE = "A";
	public static final String UNIT_AVAILABILITY_RESERVED = "R";
	public static final String UNIT_AVAILABILITY_SOLD = "S";
	public static final String UNIT_AVAILABILITY_UNAVAILABLE = "U";
	
	public static final String UNIT_AVAILABILITY_LABEL_AVAILABLE = "Available";
	public static final String UNIT_AVAILABILITY_LABEL_RESERVED = "Reserved";
	public static final String UNIT_AVAILABILITY_LABEL_SOLD = "Sold";
	public static final String UNIT_AVAILABILITY_LABEL_UNAVAILABLE = "Unavailable";

	public static final int UNIT_AVAILABILITY_IMG_AVAILABLE = R.drawable.available;
	public static final int UNIT_AVAILABILITY_IMG_RESERVED = R.drawable.interested;
	public static final int UNIT_AVAILABILITY_IMG_SOLD = R.drawable.sold;
	/**
	 * Unavailable units reuse the sold drawable and reserved units use the interested drawable, so
	 * the icon alone cannot tell a sold unit from an unavailable one.
	 */
	public static final int UNIT_AVAILABILITY_IMG_UNAVAILABLE = R.drawable.sold;

	/**
	 * A HashMap keyed by availability code, with no set iteration order; get returns null for any
	 * code other than A, R, S and U, and unboxing such a null from UNIT_ICON_MAP's Integer values
	 * throws NullPointerException. These maps are static, so they are not written when an instance
	 * is serialized.
	 */
	public static Map<String, String> UNIT_MAP = new HashMap<String, String>();
	public static Map<String, Integer> UNIT_ICON_MAP = new HashMap<String, Integer>();
	
	static {
		UNIT_MAP.put(UNIT_AVAILABILITY_AVAILABLE, UNIT_AVAILABILITY_LABEL_AVAILABLE);
		UNIT_MAP.put(UNIT_AVAILABILITY_RESERVED, UNIT_AVAILABILITY_LABEL_RESERVED);
		UNIT_MAP.put(UNIT_AVAILABILITY_SOLD, UNIT_AVAILABILITY_LABEL_SOLD);
		UNIT_MAP.put(UNIT_AVAILABILITY_UNAVAILABLE, UNIT_AVAILABILITY_LABEL_UNAVAILABLE);
		
		UNIT_ICON_MAP.put(UNIT_AVAILABILITY_AVAILABLE, UNIT_AVAILABILITY_IMG_AVAILABLE);
		UNIT_ICON_MAP.put(UNIT_AVAILABILITY_RESERVED, UNIT_AVAILABILITY_IMG_RESERVED);
		UNIT_ICON_MAP.put(UNIT_AVAILABILITY_SOLD, UNIT_AVAILABILITY_IMG_SOLD);
		UNIT_ICON_MAP.put(UNIT_AVAILABILITY_UNAVAILABLE, UNIT_AVAILABILITY_IMG_UNAVAILABLE);
	}
	
	private String projectId;
	private String id;
	private String roomType;
	private String unitType;
	private String floor;
	private String stack;
	private String size;
	private String price;
	private String priceUpd;
	private String availability;
	/**
	 * The counts and the price are strings, so numReserved and numInterested must be parsed before
	 * any arithmetic.
	 */
	private String numReserved;
	private String numInterested;
	private String block;
	
	private String soldAgency;
	/**
	 * Serializing an instance succeeds only if the lists stored here and their elements are
	 * serializable; otherwise writeObject throws NotSerializableException.
	 */
	private List<String> specialSymbols;
	
	private List<NewProjectElevationPlanUnitPricesPO> prices;
	/**
	 * blockId is kept next to the block label; each is set on its own, and neither is checked
	 * against the other.
	 */
	private String blockId;
	
	public List<NewProjectElevationPlanUnitPricesPO> getPrices() {
		return prices;
	}
	public void setPrices(List<NewProjectElevationPlanUnitPricesPO> prices) {
		this.prices = prices;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public String getRoomType() {
		return roomType;
	}
	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getStack() {
		return stack;
	}
	public void setStack(String stack) {
		this.stack = stack;
	}
	public String getAvailability() {
		return availability;
	}
	public void setAvailability(String availability) {
		this.availability = availability;
	}
	public String getNumReserved() {
		return numReserved;
	}
	public void setNumReserved(String numReserved) {
		this.numReserved = numReserved;
	}
	public String getUnitType() {
		return unitType;
	}
	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPriceUpd() {
		return priceUpd;
	}
	public void setPriceUpd(String priceUpd) {
		this.priceUpd = priceUpd;
	}
	// Reformats priceUpd from "dd-MM-yy HH:mm:ss" to "yyyy-MM-dd HH:mm:ss"; a fixed early date when empty
	public String getPriceUpdFormatted() {
		// The emptiness test runs first, so DateUtil is never called with a null or empty
		// priceUpd, and the fallback string already has the same shape as the target pattern.
		return (!StringUtil.isNullOrEmpty(priceUpd))?DateUtil.convert(DateUtil.convert(priceUpd, "dd-MM-yy HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"):"1900-01-01 00:00:00";
	}
	public String getNumInterested() {
		return numInterested;
	}
	public void setNumInterested(String numInterested) {
		this.numInterested = numInterested;
	}
	public String getBlock() {
		return block;
	}
	public void setBlock(String block) {
		this.block = block;
	}
	public String getSoldAgency() {
		return soldAgency;
	}
	public void setSoldAgency(String soldAgency) {
		this.soldAgency = soldAgency;
	}
	public List<String> getSpecialSymbols() {
		return specialSymbols;
	}
	public void setSpecialSymbols(List<String> specialSymbols) {
		this.specialSymbols = specialSymbols;
	}
	public String getBlockId() {
		return blockId;
	}
	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

}
