/*
 * Declares two calls a CEA form screen exposes: load details, read parameters.
 */
package sg.eldaza.mobile.activity;

public interface MyExclusivesCeaFormInterface{
	public void startThreadToRetrieveFormDetails();
	public void retrievePreviousActivityParam();
}
