/*
 * Enumerates four view modes: normal, multi-select, edit and delete.
 */
package sg.eldaza.mobile.component;

public enum ViewState {
	NORMAL, MULTI_SELECT, EDIT, DELETE;
}
