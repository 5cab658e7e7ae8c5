package sg.eldaza.mobile.listener;

import android.view.View;
import android.widget.CheckBox;

import java.util.List;

/**
 * Tags encode a hierarchy in which a child's tag is its parent's tag plus one character. id is the
 * clicked box's tag, and every tag must be a non-null String.
 */
public class SelectPropertyTypeCheckBoxOnClickListener implements View.OnClickListener{
	private String id;
	private List<CheckBox> checkboxList;
	
	public SelectPropertyTypeCheckBoxOnClickListener(String id,List<CheckBox> checkboxList){
		this.id = id;
		this.checkboxList = checkboxList;
	}
	
	@Override
	public void onClick(View v) {
		CheckBox cb = (CheckBox)v;
		
		// Set check all children and parent for alternative select
		for (CheckBox _cb : checkboxList){
			String tag = (String)_cb.getTag();
			if (tag.contains(id)){
				_cb.setChecked(cb.isChecked());
			}
		}
		
		// Set check all children and parent go up for alternative select
		for (int i=checkboxList.size()-1; i>=0; i--){
			// Walking backwards relies on children being listed after their parents, so deeper
			// levels settle before their ancestors are evaluated.
			CheckBox _cb = checkboxList.get(i);
			checkIsChildrenAllChecked(_cb);
		}
		 
		removeParentChecked(cb);
	}
	
	private void checkIsChildrenAllChecked(CheckBox cb){
		String _id = (String)cb.getTag();
		// A direct child's tag is exactly one character longer and contains this tag. For example,
		// "12" matches "123" but not "1234".
		int childLength = _id.length() + 1;
		boolean isChildCheck = true;
		boolean hasChild = false;
		
		for (int i=checkboxList.size()-1; i>=0; i--){
			CheckBox _cb = checkboxList.get(i);		
			String tag = (String)_cb.getTag();
	
			if (tag.length() == childLength && tag.contains(_id)){
				hasChild = true;
				if (!_cb.isChecked()){		
					isChildCheck = false;
					break;
				}
			}
		}
		
		// Leaf boxes with no children keep their own state.
		if (hasChild){
			cb.setChecked(isChildCheck);
		}
	}
	
	// If child is unchecked, parent has to go up to be unchecked.
	private void removeParentChecked(CheckBox cb){
		if (!cb.isChecked()){
			// check parent id down to the lowest level going up
			String parent = id;
			// Trims one character per pass and unchecks every box whose tag equals each shorter
			// prefix, down to the empty string.
			parent = parent.substring(0, parent.length()-1);
			boolean hasMore = true;
			while (hasMore){
				for (CheckBox _cb : checkboxList){
					String tag = (String)_cb.getTag();
					if (tag.equals(parent)){
						_cb.setChecked(cb.isChecked());
					}
				}
				// The loop stops once the empty prefix has been tried.
				if ((parent.length()-1) >= 0)
					parent = parent.substring(0, parent.length()-1);
				else
					hasMore = false;
			}
		}
	}
}
