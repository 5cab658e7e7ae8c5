package sg.eldaza.mobile.custom_interface;

import android.widget.TextView;

/**
 * 
 * Interface for handling page data and view related events
 * 
 */
public interface PageDataViewHandler {

    public void refreshPage();
    
    public void loadPage();
    
    public String validateData();
    
    /**
     * Receives the top navigation bar's right-hand button so each page can set it up.
     */
    public void setTopRightAction(TextView topNavButton);
    
    public void overrideTitle();
    
}
