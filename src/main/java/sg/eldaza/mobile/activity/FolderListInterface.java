/*
 * Combines list item-click handling with folder actions: add one from a view, delete one by name,
 * and hide or show the folder list.
 */
package sg.eldaza.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

public interface FolderListInterface extends AdapterView.OnItemClickListener {

       void addNewFolder(View view);

       void deleteFolder(String folderName);

       void hideFolderListView(View view);

       void showFolderListView();
}
