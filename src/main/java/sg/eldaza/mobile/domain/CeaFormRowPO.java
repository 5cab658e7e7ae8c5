/*
 * Models one row of a form. The row carries a numeric type, display strings, flags and picker
 * choices, and can be passed through an Android Parcel. writeToParcel and the private Parcel
 * constructor must handle fields in the same order: picker list, mapper, four strings, required,
 * visible, then rowType. info, title and the set-at-least-once flag are not written, so a row
 * rebuilt from a parcel has them at their defaults.
 */
package sg.eldaza.mobile.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CeaFormRowPO implements Parcelable {
	
	// Section Subtitle Types
	public final static int ROW_TYPE_SECTION_SUBTITLE = 0;
	public final static int ROW_TYPE_SECTION_TITLE = 11;
	
	// Disclosure Section Types
	public final static int ROW_TYPE_DISCLOSURE = 8;
	public final static int ROW_TYPE_INFORMATION = 9;
	public final static int ROW_TYPE_INFORMATION_ALERT = 10;
	
	// EditText Types
	public final static int ROW_TYPE_DECIMAL_PAD = 1;
	public final static int ROW_TYPE_NUMBER_PAD = 4;
	public final static int ROW_TYPE_ASCII = 3;
	
	// EditText Subtypes (Generic Picker)
	public final static int ROW_TYPE_GENERIC_PICKER = 2;
	public final static int ROW_TYPE_NOT_EDITABLE = 5;
	
	// Other Types
	public final static int ROW_TYPE_DATE_PICKER = 6;
	public final static int ROW_TYPE_TOGGLE = 7;
	
	/**
	 * Holds one of the ROW_TYPE_ constants above, but nothing in this class checks that the value
	 * is one of them.
	 */
	int rowType;
	
	String rowTitle;
	String rowValue;
	String keyValue;
	String placeHolder;
	String info;
	String title;
	
	boolean required;
	boolean visible;
	boolean valueIsSetAtLeastOnce;

	List<String> pickerSelection;
	Map<String, String> mapper;
	
	/**
	 * Leaves every field at its Java default: null strings and collections, with visible set to
	 * false.
	 */
	public CeaFormRowPO() {
		
	}
	
	/**
	 * Unlike the no-arg constructor, this one makes the row visible, gives it an empty value, and
	 * creates empty picker and mapper collections.
	 */
	public CeaFormRowPO(int rowType) {
		
		this.rowType = rowType;
		this.visible = true;
		setRowValue("");
		
		pickerSelection = new ArrayList<String>();
		mapper = new HashMap<String, String>();
		
	}
	
	public String getRowTitle() {
		
		return rowTitle;
		
	}
	
	public void setRowTitle(String rowTitle) {
		
		this.rowTitle = rowTitle;
		
	}
	
	public String getRowValue() {
		
		return rowValue;
		
	}
	
	public void setRowValue(String rowValue) {
		
		this.rowValue = rowValue;
		
	}
	
	public String getKeyValue() {
		
		return keyValue;
		
	}
	
	public void setKeyValue(String keyValue) {
		
		this.keyValue = keyValue;
		
	}

	public int getRowType() {
		
		return rowType;
		
	}

	public void setRowType(int rowType) {
		
		this.rowType = rowType;
		
	}

	/**
	 * Falls back to a fresh list of the mapper's keys when no picker list is set. For example, a
	 * row with only the mapper {"A":"1"} returns ["A"], and adding to that copy does not change
	 * the row.
	 */
	public List<String> getPickerSelection() {
		
		return pickerSelection != null ? pickerSelection : new ArrayList<String>(mapper.keySet());
		
	}

	public void setPickerSelection(List<String> pickerSelection) {
		
		this.pickerSelection = pickerSelection;
		
	}

	public Map<String, String> getMapper() {
		
		return mapper;
		
	}

	public void setMapper(Map<String, String> mapper) {
		
		this.mapper = mapper;
		
	}

	public String getPlaceHolder() {
		
		return placeHolder;
		
	}

	public void setPlaceHolder(String placeHolder) {
		
		this.placeHolder = placeHolder;
		
	}

	public String getInfo() {
		
		return info;
		
	}

	public void setInfo(String info) {
		
		this.info = info;
		
	}

	public String getTitle() {
		
		return title;
		
	}

	public void setTitle(String title) {
		
		this.title = title;
		
	}

	public boolean isRequired() {
		
		return required;
		
	}

	public void setRequired(boolean required) {
		
		this.required = required;
		
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean isSelectedAtLeastOnce() {
		
		return valueIsSetAtLeastOnce;
		
	}
	
	public void setIsSelectedAtLeastOnce(boolean setAtLeatOnce) {
		
		this.valueIsSetAtLeastOnce = setAtLeatOnce;
		
	}
	
	/*
	 * Parcelable 
	 */
	
	public static final Creator<CeaFormRowPO> CREATOR = new Creator<CeaFormRowPO>() {

		@Override
		public CeaFormRowPO createFromParcel(Parcel source) {
			
			return new CeaFormRowPO(source);
			
		}

		@Override
		public CeaFormRowPO[] newArray(int size) {
			
			return new CeaFormRowPO[size];
			
		}
		
	};

	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		
		return 0;
		
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The read side in the private constructor consumes values in exactly this order, so a
		// change here must be mirrored there.
		dest.writeList(pickerSelection);
		dest.writeMap(mapper);
		dest.writeStringArray(new String[] {rowTitle, rowValue, keyValue, placeHolder});
		// Booleans are written as bytes 1 or 0, and read back as true only when the byte equals 1.
		dest.writeByte((byte) (required ? 1 : 0));
		dest.writeByte((byte) (visible ? 1 : 0));
		dest.writeInt(rowType);
		
	}
	
	private CeaFormRowPO(Parcel in) {
		
		pickerSelection = new ArrayList<String>();
		in.readList(pickerSelection, null);
		
		mapper = new HashMap<String, String>();
		in.readMap(mapper, null);
		
		// The array is sized 4 to match the four strings written by writeToParcel.
		String[] data = new String[4];
		in.readStringArray(data);
		
		rowTitle = data[0];
		rowValue = data[1];
		keyValue = data[2];
		placeHolder = data[3];
		
		required = (in.readByte() == 1);
		visible = (in.readByte() == 1);
		
		rowType = in.readInt();
		
	}
	
}
