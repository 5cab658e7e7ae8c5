/*
 * For a project header checkbox, this copies the box's new state into index 0 of the caller's
 * shared array. It then asks the host to apply that state to every project in all sections when
 * allSectionsHeader is true, or only to the section at index otherwise.
 */
package sg.eldaza.mobile.listener;

import android.view.View;
import android.widget.CheckBox;

import sg.eldaza.mobile.activity.ProjectListingsInterface;

public class SearchListingSortByProjectCheckBoxListener implements View.OnClickListener{

	private ProjectListingsInterface context;
	private int index;
	private boolean allSectionsHeader;
	/**
	 * This array is owned by the caller, which can read the latest state from index 0 after a
	 * click.
	 */
	private boolean[] checkBoxState;	 

	public SearchListingSortByProjectCheckBoxListener(ProjectListingsInterface context,
			int index, boolean allSectionsHeader, boolean[] checkBoxState) {
		this.context = context;
		this.index = index;
		this.allSectionsHeader = allSectionsHeader;
		this.checkBoxState = checkBoxState;		
	}

	@Override
	public void onClick(View v) {
		CheckBox checkbox = (CheckBox)v;

		if (checkbox.isChecked()){				
			checkBoxState[0] = true;				
			if (allSectionsHeader){
				context.checkAllSectionsProjects(true);
			} else {					
				context.checkAllProjectsInSection(index, true);
			}
		} else {
			checkBoxState[0] = false;				
			if (allSectionsHeader){
				context.checkAllSectionsProjects(false);
			} else {
				context.checkAllProjectsInSection(index, false);
			}
		}
	}


}
