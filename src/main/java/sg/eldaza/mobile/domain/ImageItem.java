/*
 * Describes one image in a picture list: where it was loaded from, its resource and thumbnail,
 * rotation angle, upload and cover state, and per-image text and style settings. Which related
 * object is set depends on the constructor used: photoPo, applicationDocumentPO or
 * srxValautionPhotoPO, while the other two stay null.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * the item of a image 
 */
public class ImageItem implements Serializable{
    /**
     * Sets isUploaded to false, so an item built this way is treated as not yet uploaded.
     */
    public ImageItem(ImageItemType imageItemType, String resource, String caption,PhotoPO photoPo, int angle, String thumbnail,Boolean isCoverPhoto) {
        this.imageItemType=imageItemType;
        this.resource=resource;
        this.caption=caption;
        this.photoPo=photoPo;
        this.isUploaded=false;
        this.angle=angle;
        this.thumbnail=thumbnail;
        this.isCoverPhoto=isCoverPhoto;
    }
    /**
     * isUploaded arrives as a Boolean and is unboxed into the primitive field, so passing null
     * throws NullPointerException.
     */
    public ImageItem(ImageItemType imageItemType, String resource, String caption,PhotoPO photoPo, int angle, String thumbnail,Boolean isUploaded,Boolean isCoverPhoto) {
        this.imageItemType=imageItemType;
        this.resource=resource;
        this.caption=caption;
        this.photoPo=photoPo;
        this.isUploaded=isUploaded;
        this.angle=angle;
        this.thumbnail=thumbnail;
        this.isCoverPhoto=isCoverPhoto;
    }
    /**
     * Leaves caption and photoPo null and isCoverPhoto at false. The document goes to
     * applicationDocumentPO, and the same null rule holds for isUploaded.
     */
    public ImageItem(ImageItemType imageItemType, String resource, MortgageApplicationDocumentPO photoPo, int angle, String thumbnail,Boolean isUploaded) {
        this.imageItemType=imageItemType;
        this.resource=resource;
        this.isUploaded=isUploaded;
        this.angle=angle;
        this.thumbnail=thumbnail;
        this.applicationDocumentPO=photoPo;
    }
    /**
     * Same as the document form, but the photograph object goes to srxValautionPhotoPO.
     */
    public ImageItem(ImageItemType imageItemType, String resource, SvePhotographPO photoPo, int angle, String thumbnail,Boolean isUploaded) {
        this.imageItemType=imageItemType;
        this.resource=resource;
        this.isUploaded=isUploaded;
        this.angle=angle;
        this.thumbnail=thumbnail;
        this.srxValautionPhotoPO=photoPo;
    }
    public Boolean selectedToEdit=false; 
    public Boolean isCoverPhoto=false;
    public Boolean isCaptionChanged = false; 
    public ImageItemType imageItemType;  
    public String resource;  
    public String caption;  
    public PhotoPO photoPo; 
    public MortgageApplicationDocumentPO applicationDocumentPO;
    public SvePhotographPO srxValautionPhotoPO;
    public String url;  
    public String thumbnail;
    public int angle;
    public String size;  
    public String pesSize;  
    public char selectedType='N';
    public char selectedColor='W';
    public String selectedFont="Ser";
    public char selectedStyle='P';
    public char photoType;
    public String waterMarkText = "evnefen.com.sg";
    /**
     * Every constructor assigns this field, so the initializer value true never survives
     * construction.
     */
    public boolean isUploaded = true;
    public String unitType;
    public String unitNo;
    public String floorNo;
    public String crunchResearchProjectPhotosId;
    public String crunchResearchHdbFloorPlansId;
    public String mortgage_document_type;
    public String blk;
}
