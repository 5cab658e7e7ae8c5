package sg.eldaza.mobile.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A client party of a CEA form. Its form rows are kept by their keyValue, so every key the
 * form sends comes back out of Jackson unchanged; partySignature is the one the screens set.
 * Parcelable's getStability() is no form row, so Jackson leaves it out.
 */
@JsonIgnoreProperties({"stability"})
public class CeaFormClientPO implements Parcelable {

	private String partySignature;
	private Map<String, String> rows = new HashMap<String, String>();

	public CeaFormClientPO() {
	}

	public String getPartySignature() {
		return partySignature;
	}

	public void setPartySignature(String partySignature) {
		this.partySignature = partySignature;
	}

	@JsonAnyGetter
	public Map<String, String> getRows() {
		return rows;
	}

	@JsonAnySetter
	public void setRow(String key, String value) {
		rows.put(key, value);
	}

	public static final Creator<CeaFormClientPO> CREATOR = new Creator<CeaFormClientPO>() {

		@Override
		public CeaFormClientPO createFromParcel(Parcel source) {
			CeaFormClientPO po = new CeaFormClientPO();
			po.partySignature = source.readString();
			source.readMap(po.rows, null);
			return po;
		}

		@Override
		public CeaFormClientPO[] newArray(int size) {
			return new CeaFormClientPO[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(partySignature);
		dest.writeMap(rows);
	}
}
