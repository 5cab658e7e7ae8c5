package sg.eldaza.mobile.domain;

/**
 * A project found for an address. tenure is LEASE or FREE; lastConstructed is yyyy-MM-dd.
 */
public class ValuationProjectPo {
	private String name;
	private String block;
	private String size;
	private String streetId;
	public String street;
	public String tenure;
	public String gfa;
	public String pesSize;
	public boolean pesSizeVerified;
	public String lastConstructed;

	public String getName() {
		return name;
	}

	public String getBlock() {
		return block;
	}

	public String getSize() {
		return size;
	}

	public String getStreetId() {
		return streetId;
	}
}
