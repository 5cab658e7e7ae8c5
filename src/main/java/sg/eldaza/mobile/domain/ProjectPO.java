/*
 * Holds one project record as mostly text fields with getters and setters, plus two comparators
 * for sorting and a few methods that turn a field into labelled display text. The comparators read
 * totalListings and name through the getters, so a sort sees whatever the setters last stored.
 * Values that look numeric, such as listing counts and the research subtype, are kept as text and
 * parsed only where needed. A failed parse falls back to 0, or to treating the pair as equal.
 * Fields never set stay null, except virtual, which reads false.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * Entity class used to hold download project info as returned in 
 * JSON data.
 */
public class ProjectPO extends BasicInfoPO implements Serializable {
	
	/**
	 * Orders projects by totalListings read as whole numbers, smallest first when passed to a
	 * sort; e.g. "12" against "7" gives 1, so the project with 7 listings comes first.
	 */
	public static class ListingCountComparator implements Comparator<ProjectPO> {
		@Override
		public int compare(ProjectPO b1, ProjectPO b2) {
			// Boxed so that compareTo can be called on the result; the starting 0 is always
			// replaced or the method returns before it is used.
			Integer count1 = 0; 
			Integer count2 = 0;
			// If either count is null, non-numeric or outside int range, parseInt throws and the
			// catch reports the pair as equal; e.g. "12" against "n/a" returns 0.
			try {
				count1 = Integer.parseInt(b1.getTotalListings());
				count2 = Integer.parseInt(b2.getTotalListings());
			}
			catch (Exception e) {
				return 0;
			}
			
			return count1.compareTo(count2);
		}
	}

	/**
	 * Orders projects alphabetically by name, ignoring case, so "alpha" and "Alpha" compare equal;
	 * both names must be non-null, since a null on either side throws NullPointerException.
	 */
	public static class NameComparator implements Comparator<ProjectPO> {
		@Override
		public int compare(ProjectPO p1, ProjectPO p2) {
			return p1.getName().compareToIgnoreCase(p2.getName());
		}
	}

	  private String id;
	  private String name;
	    
	  /**
	   * Public unlike the other fields, so it can be read or written directly as well as through
	   * its accessors; getCdResearchSubtypeInt parses this field.
	   */
	  public String cdResearchSubtype;
	  private String projectType;
	  private String tenure;
	  
	  private String district;
	  private String completed;
	  
	  private String streetKey;
	  private String streetName;
	  private String blkNo;
	  
	  /**
	   * Coordinates are kept as text; no numeric parsing of them happens in this class.
	   */
	  private String latitude;
	  private String longitude;
	  
	  private String proprietary;
	  private String agencyName;
	  private String propertyType;
	  

	  /**
	   * Stored as text; ListingCountComparator parses it as an int, and
	   * getTotalListingsDescription prefixes it with a label.
	   */
	  private String totalListings;
	  private String distance;
	  
	  private String crunchResearchStreetId;
	  
	  private String listingProperties;
	  private String rentalListing;
	  private String saleListing;
	  
	  private String listingKeys;
	  private String saleListingKeys;
	  private String rentalListingKeys;
	  
	  private String unread;
	  private String size;
	  private String subtype;

	  private String listingPhoto;
	  private String psf;
	  private String rooms;
	  private String remarks;
	  private String datePosted;
	  private String bathroom;
	  private String type;

	  private String size2;
	  private String floor;
	  private String postalCode;
	  private String unitNumber;

      private String listingHeader;
      /**
       * Boxed Integer fields such as this one, leaseTerm and roomType stay null until set, so
       * callers must check for null before unboxing to int.
       */
      private Integer monthlyUtilitiesCost;
      private ListingPO.CustomDate dateAvailableFrom;
      private Integer leaseTerm;

      private Integer roomType;
      private String listingType;
	  private String red;
	  private String green;
	  private String blue;
	  /**
	   * Primitive boolean, so it reads false until setVirtual is called.
	   */
	  private boolean virtual;
	  
	  private String agencyProprietaryName;
	  
	  private String estateDistance;
	  
	  private String cdResearchSubType;
	  
	  private String noOfUnits;
	  private String model;
	  
	  private String developer;
	  
	  /**
	   * Null until setTransactionKeyVOs runs; getTransactionKeyVOsDescription treats null the same
	   * as an empty list.
	   */
	  private List<TransactionKeyVO> transactionKeyVOs;
	  
	  private String encryptedId;

	  private String liveInd;

	  private String photoUrl;

	  private VirtualTourPO virtualTour;

	  
	    public String getListingHeader() {
	        return listingHeader;
	    }

	    public void setListingHeader(String listingHeader) {
	        this.listingHeader = listingHeader;
	    }

	    public Integer getMonthlyUtilitiesCost() {
	        return monthlyUtilitiesCost;
	    }

	    public void setMonthlyUtilitiesCost(Integer monthlyUtilitiesCost) {
	        this.monthlyUtilitiesCost = monthlyUtilitiesCost;
	    }

	    /**
	     * Returns the stored CustomDate object itself, so changes made through it are seen by this
	     * project.
	     */
	    public ListingPO.CustomDate getDateAvailableFrom() {
	        return dateAvailableFrom;
	    }

	    public void setDateAvailableFrom(ListingPO.CustomDate dateAvailableFrom) {
	        this.dateAvailableFrom = dateAvailableFrom;
	    }

	    public Integer getLeaseTerm() {
	        return leaseTerm;
	    }

	    public void setLeaseTerm(Integer leaseTerm) {
	        this.leaseTerm = leaseTerm;
	    }

	    public Integer getRoomType() {
	        return roomType;
	    }

	    public void setRoomType(Integer roomType) {
	        this.roomType = roomType;
	    }

	    public String getListingType() {
	        return listingType;
	    }

	    public void setListingType(String listingType) {
	        this.listingType = listingType;
	    }

	    public String getRemarks() {
		  return remarks;
	  }
	  
	  public void setRemarks(String remarks) {
		  this.remarks = remarks;
	  }
	  
	  public String getPsf() {
		  return psf;
	  }
	  public void setPsf(String psf) {
		  this.psf = psf;
	  }
	  public String getDatePosted() {
		  return datePosted;
	  }
	  public void setDatePosted(String date) {
		  datePosted = date;
	  }
	  
	  public String getBathroom() {
		  return bathroom;
	  }
	  
	  public void setBathroom(String bathroom) {
		  this.bathroom = bathroom;
	  }
	  
	  public String getType() {
		  return type;
	  }
	  
	  public void setType(String type) {
		  this.type = type;
	  }
	  
	  public String getListingPhoto() {
		  return listingPhoto;
	  }
	  
	  public void setListingPhoto(String listingPhoto) {
		  this.listingPhoto = listingPhoto;
	  }
	  
	  public String getRooms() {
		  return rooms;
	  }
	  
	  public void setRooms(String rooms) {
		  this.rooms = rooms;
	  }
	  public String getSize() {
	    return size;
	  }
	  
	  public void setSize(String size) {
	    this.size = size;
	  }
	  
	  public String getEstateDistance() {
		  return estateDistance;
	  }

	  /**
	   * Builds label text by string concatenation, so the value appears exactly as stored, with no
	   * unit or formatting added.
	   */
	  public String getEstateDistanceDescription() {
		  return "Distance from Project: " + estateDistance;
	  }

	  public void setEstateDistance(String estateDistance) {
		  this.estateDistance = estateDistance;
	  }

	  /**
	   * Same labelling as getEstateDistanceDescription, applied to distance instead.
	   */
	  public String getDistanceDescription() {
		  return "Distance: " + distance;
	  }
	  
	  public String getRed() {
		  return red;
	  }
	  
	  public void setRed(String red) {
		  this.red = red;
	  }
	  
	  public String getGreen() {
		  return green;
	  }
	  
	  public void setGreen(String green) {
		  this.green = green;
	  }
	  
	  public String getBlue() {
		  return blue;
	  }
	  
	  public void setBlue(String blue) {
		  this.blue = blue;
	  }
	  
	  public boolean isVirtual() {
		  return virtual;
	  }
	  
	  public void setVirtual(boolean virtual) {
		  this.virtual = virtual;
	  }
	  
	  public String getAgencyProprietaryName() {
		return agencyProprietaryName;
	}

	  public void setAgencyProprietaryName(String agencyProprietaryName) {
		this.agencyProprietaryName = agencyProprietaryName;
	}
	  
	  public String getId() {
		return id;
	}

	  public void setId(String id) {
		this.id = id;
	}
	  
	  /**
	   * Returns the raw text; use getCdResearchSubtypeInt when a number is needed.
	   */
	  public String getCdResearchSubtype() {
	  	return cdResearchSubtype;
	  }

	  /**
	   * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
	   * both give 0; e.g. "5" gives 5 and "abc" gives 0.
	   */
	  public int getCdResearchSubtypeInt() {
		  int tmpSubType = 0;

		  try {
			  tmpSubType = Integer.parseInt(cdResearchSubtype);
		  } catch (NumberFormatException parseException) {
			  // Falling back to 0 means callers cannot tell a parse failure from a stored "0".
			  tmpSubType = 0;
		  }

	  	return tmpSubType;
	  }

	  public void setCdResearchSubtype(String cdResearchSubtype) {
	  	this.cdResearchSubtype = cdResearchSubtype;
	  }
	  
	  public String getName() {
	    return this.name;
	  }
	  
	  public void setName(String name) {
	    this.name = name;
	  }

	public String getProjectType() {
		return projectType;
	}

	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}

	public String getTenure() {
		return tenure;
	}

	public void setTenure(String tenure) {
		this.tenure = tenure;
	}

	  public String getDistrict() {
		  return district;
	  }
	  
	  /**
	   * Prefixes the district with a label for display; the value is not checked or formatted.
	   */
	  public String getDistrictDescription() {
		  return "District: " + district;
	  }
	  
	  public void setDistrict(String district) {
		  this.district = district;
	  }
	  
	  public String getCompleted() {
		  return completed;
	  }
	  
	  /**
	   * Prefixes the completion value with a label, again as plain concatenation.
	   */
	  public String getCompletedDescription() {
		  return "Completed: " + completed;
	  }
	  
	  public void setCompleted(String completed) {
		  this.completed = completed;
	  }


	  public String getStreetKey() {
	    return streetKey;
	  }
	  
	  public void setStreetKey(String streetKey) {
	    this.streetKey = streetKey;
	  }
	  
	  public String getStreetName() {
	    return streetName;
	  }
	  
	  public void setStreetName(String streetName) {
	    this.streetName = streetName;
	  }
	  
	  public String getBlkNo() {
	    return blkNo;
	  }
	  
	  public void setBlkNo(String blkNo) {
	    this.blkNo = blkNo;
	  }
	  
	  public String getLatitude() {
	    return latitude;
	  }
	  
	  public void setLatitude(String latitude) {
	    this.latitude = latitude;
	  }
	  
	  public String getLongitude() {
	    return longitude;
	  }
	  
	  public void setLongitude(String longitude) {
	    this.longitude = longitude;
	  }

	  public String getProprietary() {
		  return proprietary;
	  }
	  
	  public void setProprietary(String proprietary) {
		  this.proprietary = proprietary;
	  }

	  public String getAgencyName() {
	    return agencyName;
	  }
	  
	  public void setAgencyName(String agencyName) {
	    this.agencyName = agencyName;
	  }
	  
	  public String getTotalListings() {
		  return totalListings;
	  }
	  
	  public void setTotalListings(String totalListings) {
		  this.totalListings = totalListings;
	  }
	  
	  public String getDistance() {
		  return distance;
	  }
	  
	  public void setDistance(String distance) {
		  this.distance = distance;
	  }
	  
	  public String getPropertyType() {
		  return propertyType;
	  }
	  
	  public void setPropertyType(String propertyType) {
		  this.propertyType = propertyType;
	  }
	  
	  public String getCrunchResearchStreetId() {
	    return crunchResearchStreetId;
	  }
	  
	  public void setCrunchResearchStreetId(String crunchResearchStreetId) {
	    this.crunchResearchStreetId = crunchResearchStreetId;
	  }
	  
	  public String getListingProperties() {
	    return listingProperties;
	  }
	  
	  public void setListingProperties(String listingProperties) {
	    this.listingProperties = listingProperties;
	  }
	  
	  public String getRentalListing() {
	    return rentalListing;
	  }
	  
	  public void setRentalListing(String rentalListing) {
	    this.rentalListing = rentalListing;
	  }
	  
	  public String getSaleListing() {
	    return saleListing;
	  }
	  
	  public void setSaleListing(String saleListing) {
	    this.saleListing = saleListing;
	  }
	  
	  public String getListingKeys() {
	    return listingKeys;
	  }
	  
	  public void setListingKeys(String listingKeys) {
	    this.listingKeys = listingKeys;
	  }
	  
	  public String getSaleListingKeys() {
	    return saleListingKeys;
	  }
	  
	  public void setSaleListingKeys(String saleListingKeys) {
	    this.saleListingKeys = saleListingKeys;
	  }
	  
	  public String getRentalListingKeys() {
	    return rentalListingKeys;
	  }
	  
	  public void setRentalListingKeys(String rentalListingKeys) {
	    this.rentalListingKeys = rentalListingKeys;
	  }
	  
	  public String getUnread() {
		return unread;
	  }

	  public void setUnread(String unread) {
		this.unread = unread;
	  }
	  
	  /**
	   * Label for the listing count; the text is not parsed here, unlike in
	   * ListingCountComparator.
	   */
	  public String getTotalListingsDescription() {
		  return "Listings: " + totalListings;
	  }

	public String getNoOfUnits() {
		return noOfUnits;
	}

	public void setNoOfUnits(String noOfUnits) {
		this.noOfUnits = noOfUnits;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	/**
	 * Returns the stored list itself, so items a caller adds or removes change the count in
	 * getTransactionKeyVOsDescription.
	 */
	public List<TransactionKeyVO> getTransactionKeyVOs() {
		return transactionKeyVOs;
	}
	
	public void setTransactionKeyVOs(List<TransactionKeyVO> transactionKeyVOs) {
		this.transactionKeyVOs = transactionKeyVOs;
	}
	
	/**
	 * Returns null instead of a label when there are no transactions; e.g. a null or empty list
	 * gives null, and a list of 3 gives "Number of Transactions: 3". Callers must handle the null.
	 */
	public String getTransactionKeyVOsDescription() {
		  int count = 0;
		  // The null check guards the size() call; without it an unset list would throw
		  // NullPointerException.
		  if (getTransactionKeyVOs() != null) {
			  count = getTransactionKeyVOs().size();
		  }
		  return count > 0 ? "Number of Transactions: " + count : null;
	}

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getEncryptedId() {
		return encryptedId;
	}

	public void setEncryptedId(String encryptedId) {
		this.encryptedId = encryptedId;
	}

    public String getLiveInd() {
		return liveInd;
	}

	public void setLiveInd(String liveInd) {
		this.liveInd = liveInd;
	}

	public VirtualTourPO getVirtualTour() {
		return virtualTour;
	}

	public void setVirtualTour(VirtualTourPO virtualTour) {
		this.virtualTour = virtualTour;
	}

	public String getSize2() {
		return size2;
	}

	public void setSize2(String size2) {
		this.size2 = size2;
	}
}
