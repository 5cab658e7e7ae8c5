package sg.eldaza.mobile.component;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter that supplies item views rather than strings. It reuses views through cachedView
 * and reports data changes to registered DataSetObserver instances.
 */
public interface WheelViewAdapter {
	
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets a View that displays the item at the specified index.
	 * @param index the item index
	 * @param cachedView an old view to reuse if possible
	 * @param workParent the parent view that is used for inflating new views
	 */
	public View getItem(int index, View cachedView, ViewGroup workParent);
	
	/**
	 * Gets a View that displays an empty wheel item.
	 * @param cachedView an old view to reuse if possible
	 * @param workParent the parent view that is used for inflating new views
	 */
	public View getEmptyItem(View cachedView, ViewGroup workParent);
	
	/**
	 * Registers an observer that is called when changes happen to the data used by this adapter.
	 * @param observable the object that notifies about changes
	 */
	public void registerDataSetObserver(DataSetObserver observable);
	
	/**
	 * Unregisters an observer that has previously been registered.
	 * @param observable the object to unregister
	 */
	public void unregisterDataSetObserver(DataSetObserver observable);
}
