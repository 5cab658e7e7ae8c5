/*
 * Callbacks that a project listing calls on its host activity: sorting, and keeping section header
 * checkboxes, all-sections selection and the set of selected projects in step.
 */
package sg.eldaza.mobile.activity;

import sg.eldaza.mobile.domain.ProjectPO;

/**
 * Activity interface class for project listings.
 *
 */
public interface ProjectListingsInterface {

    public void sort(int sortBy);

    public void checkSectionHeaderCheckBox(boolean isChecked, int section);

    public void checkAllSectionsProjects(boolean isChecked);

    public void addSelectedProject(ProjectPO project);

    public void removeSelectedProject(ProjectPO project);

    public void checkAllProjectsInSection(int section, boolean isChecked);

}
