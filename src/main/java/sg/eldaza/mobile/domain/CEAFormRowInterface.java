/*
 * Row contract giving a type code and an Android view.
 */
package sg.eldaza.mobile.domain;

import android.view.View;
import android.view.ViewGroup;

public  interface CEAFormRowInterface {
	public int getRowType();
	public View getView(int position, View convertView, ViewGroup parent);
}
