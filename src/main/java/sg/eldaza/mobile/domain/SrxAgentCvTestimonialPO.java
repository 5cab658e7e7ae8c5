/*
 * Holds one testimonial on an agent profile: two ids, a client name, a photo link, a label, the
 * text and two deletion flags. When not set, the int ids start at 0 and the flags at false.
 */
package sg.eldaza.mobile.domain;

public class SrxAgentCvTestimonialPO {

    private int id;

    private int tempPhotoId;

    private String clientName;

    private String photoUrl;

    private String testimonialWriteupLabel;

    private String testimonial;

    /**
     * deleted and photoDeleted are independent. Marking the photo deleted leaves the testimonial
     * itself untouched, and marking the testimonial deleted does not set photoDeleted.
     */
    private boolean deleted;

    private boolean photoDeleted;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getTempPhotoId()
    {
        return tempPhotoId;
    }

    public void setTempPhotoId(int tempPhotoId)
    {
        this.tempPhotoId = tempPhotoId;
    }

    public String getClientName()
    {
        return clientName;
    }

    public void setClientName(String clientName)
    {
        this.clientName = clientName;
    }

    public String getPhotoUrl()
    {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl)
    {
        this.photoUrl = photoUrl;
    }

    public String getTestimonial()
    {
        return testimonial;
    }

    public void setTestimonial(String testimonial)
    {
        this.testimonial = testimonial;
    }

    /**
     * Uses a get prefix, unlike isPhotoDeleted, so code that calls this accessor by name must use
     * getDeleted.
     */
    public boolean getDeleted()
    {
        return deleted;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    public String getTestimonialWriteupLabel()
    {
        return testimonialWriteupLabel;
    }

    public void setTestimonialWriteupLabel(String testimonialWriteupLabel)
    {
        this.testimonialWriteupLabel = testimonialWriteupLabel;
    }

    public boolean isPhotoDeleted()
    {
        return photoDeleted;
    }

    public void setPhotoDeleted(boolean photoDeleted)
    {
        this.photoDeleted = photoDeleted;
    }
}
