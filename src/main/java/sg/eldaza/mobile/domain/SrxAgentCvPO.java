/*
 * Holds an agent profile for display or editing: text fields, three show flags, a changed-URL
 * flag, a testimonial list and four arrays of covered areas. It has no logic, and every accessor
 * returns or stores the given reference, so arrays and the list are shared with the caller rather
 * than copied. No collection or array is initialized here, so testimonials and the four arrays
 * stay null until set. The four booleans start false.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

public class SrxAgentCvPO {

    /**
     * Kept and returned exactly as received; this class never decodes or changes it.
     */
    private String encryptedId;

    /**
     * Not tied to publicProfileUrl here. Setting the URL does not set this flag, so callers must
     * keep the two in step themselves.
     */
    private boolean changedPublicUrlInd;

    private String appointment;

    private String publicProfileUrl;

    /**
     * The three show flags start false, so a new instance shows no profile, listings or
     * transactions until each flag is set to true.
     */
    private boolean showProfile;

    private boolean showListings;

    private boolean showTransactions;

    private List<SrxAgentCvTestimonialPO>  testimonials;

    private String credentialAwards;

    private String aboutMe;

    private String[] areaSpecializationsCovered;

    private String[] dgpRegionsCovered;

    private String[] districtsCovered;

    private String[] hdbTownsCovered;

    public String getEncryptedId()
    {
        return encryptedId;
    }

    public void setEncryptedId(String encryptedId)
    {
        this.encryptedId = encryptedId;
    }

    public String getAppointment()
    {
        return appointment;
    }

    public void setAppointment(String appointment)
    {
        this.appointment = appointment;
    }

    public String getPublicProfileUrl() {
		return publicProfileUrl;
	}

	public void setPublicProfileUrl(String publicProfileUrl) {
		this.publicProfileUrl = publicProfileUrl;
	}

	public boolean isShowProfile()
    {
        return showProfile;
    }

    public void setShowProfile(boolean showProfile)
    {
        this.showProfile = showProfile;
    }

    public boolean isShowListings()
    {
        return showListings;
    }

    public void setShowListings(boolean showListings)
    {
        this.showListings = showListings;
    }

    public boolean isShowTransactions()
    {
        return showTransactions;
    }

    public void setShowTransactions(boolean showTransactions)
    {
        this.showTransactions = showTransactions;
    }

    public boolean isChangedPublicUrlInd()
    {
        return changedPublicUrlInd;
    }

    public void setChangedPublicUrlInd(boolean changedPublicUrlInd)
    {
        this.changedPublicUrlInd = changedPublicUrlInd;
    }

    public List<SrxAgentCvTestimonialPO> getTestimonials()
    {
        return testimonials;
    }

    public void setTestimonials(List<SrxAgentCvTestimonialPO> testimonials)
    {
        this.testimonials = testimonials;
    }

    public String getCredentialAwards()
    {
        return credentialAwards;
    }

    public void setCredentialAwards(String credentialAwards)
    {
        this.credentialAwards = credentialAwards;
    }

    public String getAboutMe()
    {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe)
    {
        this.aboutMe = aboutMe;
    }

    /**
     * Returns the stored array itself, so writing to its elements changes this object's data.
     */
    public String[] getAreaSpecializationsCovered()
    {
        return areaSpecializationsCovered;
    }

    public void setAreaSpecializationsCovered(String[] areaSpecializationsCovered)
    {
        this.areaSpecializationsCovered = areaSpecializationsCovered;
    }

    public String[] getDgpRegionsCovered()
    {
        return dgpRegionsCovered;
    }

    public void setDgpRegionsCovered(String[] dgpRegionsCovered)
    {
        this.dgpRegionsCovered = dgpRegionsCovered;
    }

    public String[] getDistrictsCovered()
    {
        return districtsCovered;
    }

    public void setDistrictsCovered(String[] districtsCovered)
    {
        this.districtsCovered = districtsCovered;
    }

    public String[] getHdbTownsCovered()
    {
        return hdbTownsCovered;
    }

    public void setHdbTownsCovered(String[] hdbTownsCovered)
    {
        this.hdbTownsCovered = hdbTownsCovered;
    }
}
