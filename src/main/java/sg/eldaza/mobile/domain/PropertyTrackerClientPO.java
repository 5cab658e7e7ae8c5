/*
 * Holds one tracked property for display as a mutable set of public fields, with no methods. Most
 * values are text. Several start as "" rather than null, and selected starts as false. The int
 * fields hold Android resource ids that set the default icon and map text colour.
 */
package sg.eldaza.mobile.domain;

import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

import sg.eldaza.mobile.activity.R;

/**
 * Entity class used to hold download property info as returned in 
 * field in PropertyTrackerPO, but designed for client-side purpose, e.g. 
 * for display purpose, etc
 */
public class PropertyTrackerClientPO implements Serializable {
	
	public String socialId;

	public String unitNo;
	public String unitFloor;
	public String size;
	public String buildingNumber;
	public String projectName;
	public String postalCode;
	public String lastPtViewDate;
	public String longitude;
	public String latitude;
	public String numPtViews;
	public String ptUserId;
	public String cdResearchType;
	public String cdResearchSubtype;
	public String capitalGainDate;
	public String capitalGainLastTransactedDate;
	public String capitalGainLastTransactedPrice;
	public String capitalGainPercent;
	public String capitalGainQuantum;
	public String capitalGainRentXValue;
	public String capitalGainRentalYield;
	public String capitalGainXValue;
	
	public String distance;
	public String distanceInKmFormat;
	
	public String acceptedInviteSource;
	
	public String imageCacheUrl;
	
	public String email;
	public String mobileNum = "";
	public String userId;
	public String name = "";
	public String address = "";
	
	public String urlForSharing;
	
	public String formattedAddress;
	
	public String capitalGainText = "";
	public String streetName = "";
	/**
	 * Boxed Boolean, so it starts false but can still be assigned null.
	 */
	public Boolean selected = false;
	public String propertyTypeString = "";
	public String formattedLastTransactedDate = "";
	public String formattedSize = "";
	public String formattedUnit = "";
	
	public AgentPO agentPO;
	/**
	 * Holds a resource id from R, not the drawable itself; mapTextColor below likewise holds a
	 * colour resource id.
	 */
	public int drawableSource = R.drawable.icon_friend_blue;
	public boolean showMobileNo = true;
	public int mapTextColor = R.color.seawater;
	/**
	 * Google Maps marker for this property; it stays null until code assigns one.
	 */
	public Marker googleMarker;
	
	
}
