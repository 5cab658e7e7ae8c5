/*
 * Pairs a BaseActivity with an array of string parameters so both travel as one value; the
 * constructor and setters store the given references and the getters hand back those same
 * references, with no copying.
 */
package sg.eldaza.mobile.domain;

import sg.eldaza.mobile.activity.BaseActivity;

public class ActivityParamVO {

    private BaseActivity currentContext;
    private String[] params;
    
    public ActivityParamVO(BaseActivity currentContext, String[] params) {
        this.currentContext = currentContext;
        this.params = params;
    }
    
    public BaseActivity getCurrentContext() {
        return currentContext;
    }
    
    public void setCurrentContext(BaseActivity currentContext) {
        this.currentContext = currentContext;
    }
    
    public String[] getParams() {
        return params;
    }
    
    public void setParams(String[] params) {
        this.params = params;
    }
    
}
