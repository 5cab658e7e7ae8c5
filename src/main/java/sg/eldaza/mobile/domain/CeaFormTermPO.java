package sg.eldaza.mobile.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One term of a CEA form. Agency terms carry the server's id; a self-defined term has only its
 * text. selected is the tick shown in the term list.
 */
public class CeaFormTermPO implements Parcelable {

	private Integer id;
	private String term;
	private boolean selected;

	public CeaFormTermPO() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public static final Creator<CeaFormTermPO> CREATOR = new Creator<CeaFormTermPO>() {

		@Override
		public CeaFormTermPO createFromParcel(Parcel source) {
			CeaFormTermPO po = new CeaFormTermPO();
			po.id = (Integer) source.readValue(Integer.class.getClassLoader());
			po.term = source.readString();
			po.selected = source.readByte() == 1;
			return po;
		}

		@Override
		public CeaFormTermPO[] newArray(int size) {
			return new CeaFormTermPO[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeString(term);
		dest.writeByte((byte) (selected ? 1 : 0));
	}
}
