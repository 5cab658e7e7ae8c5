/*
 * Holds a tree of selectable, collapsible nodes with payload objects, and shows the visible nodes
 * as an indented checkbox list. A subclass builds the tree in initialTreeHierarchy, and initial
 * stores the result as root. The adapter also calls initial itself when root is still null. The
 * adapter flattens the visible nodes depth-first into rows. Ticking a box cascades the state down
 * to all descendants and up through the parents, tapping a row toggles its direct children's
 * visibility, and then the row list is rebuilt.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.R;

public abstract class HierarchyTree {

	private TreeNode root;

	/**
	 * Root node.
	 * 
	 * @return
	 */
	public TreeNode getRoot() {
		return root;
	}

	/**
	 * Initial the tree hierarchy.
	 */
	public void initial() {
		root = initialTreeHierarchy();
	}

	/**
	 * Get all the content from selected nodes.
	 * 
	 * @return
	 */
	public List getSelectedObjects() {
		// Collects data in depth-first pre-order. Selected nodes with null data are skipped, and
		// an empty list is returned when root is null.
		List objects = new ArrayList();
		addSelectedObjectsToList(root, objects);
		return objects;
	}

	private void addSelectedObjectsToList(TreeNode node, List objects) {
		if (node == null)
			return;
		if (node.isSelected() && node.getData() != null) {
			objects.add(node.getData());
		}
		if (node.getChilds() != null) {
			for (TreeNode n : node.getChilds()) {
				addSelectedObjectsToList(n, objects);
			}
		}
	}

	/**
	 * Set selected status of the nodes according to the selected objects.
	 * 
	 * @param objectsSelected
	 */
	public void setSelectedObjects(List objectsSelected) {
		// Only ever sets selections to true, so nodes whose data is not in the list keep their
		// current state. Each object marks only the first node with equal data in depth-first
		// order, and its ancestors then become selected if all their siblings are too. A null list
		// changes nothing.
		List<TreeNode> treeNodesAll = getDeepFirstListFromTree();
		if (objectsSelected != null) {
			for (Object objectSelected : objectsSelected) {
				for (TreeNode treeNode : treeNodesAll) {
					if (treeNode != null && treeNode.getData() != null && treeNode.getData().equals(objectSelected)) {
						treeNode.setSelected(true);
						setParentSelection(treeNode, true);
						break;
					}
				}
			}
		}
	}

	/**
	 * Get all the content from all nodes.
	 * 
	 * @return
	 */
	public List getAllObjects() {
		// Uses the same pre-order walk as getSelectedObjects but ignores selection, so the data of
		// every node is included unless it is null.
		List objects = new ArrayList();
		addAllObjectsToList(root, objects);
		return objects;
	}

	private void addAllObjectsToList(TreeNode node, List objects) {
		if (node == null)
			return;
		if (node.getData() != null) {
			objects.add(node.getData());
		}
		if (node.getChilds() != null) {
			for (TreeNode n : node.getChilds()) {
				addAllObjectsToList(n, objects);
			}
		}
	}

	/**
	 * Set all child nodes selected same as parent node.
	 * 
	 * @param node
	 * @param selected
	 */
	public void setAllChildsSelection(TreeNode node, boolean selected) {
		// Recurses through the whole subtree, unlike setChildsVisibility, which touches only
		// direct children. The node itself is left to the caller.
		if (node.getChilds() != null) {
			for (TreeNode n : node.getChilds()) {
				n.setSelected(selected);
				setAllChildsSelection(n, selected);
			}
		}
	}

	/**
	 * Set the visibility of the direct child nodes.
	 * 
	 * @param node
	 * @param visibility
	 */
	public void setChildsVisibility(TreeNode node, boolean visibility) {
		// Only direct children change, so grandchildren keep their own flags. Collapsing hides the
		// whole subtree because the visible walk stops at a hidden node, and re-expanding restores
		// the deeper levels as they were.
		if (node.getChilds() != null) {
			for (TreeNode n : node.getChilds()) {
				n.setVisible(visibility);
			}
		}
	}

	/**
	 * Set parent nodes selected status as child status.
	 * 
	 * @param node
	 * @param selected
	 */
	public void setParentSelection(TreeNode node, boolean selected) {
		if (node == null)
			return;
		TreeNode parent = node.getParent();
		if (parent == null)
			return;
		// Selection moves upward only while all of a parent's children are selected. For example,
		// ticking the last unticked of three siblings ticks the parent, and the same check then
		// repeats one level higher. Clearing clears every ancestor up to the root.
		if (selected) {
			boolean findUnselected = false;
			for (TreeNode n : parent.getChilds()) {
				if (n.isSelected() != selected) {
					findUnselected = true;
					break;
				}
			}
			if (!findUnselected) {
				parent.setSelected(true);
				setParentSelection(parent, true);
			}
		} else {
			parent.setSelected(false);
			setParentSelection(parent, false);
		}
	}

	/**
	 * Trace the parent level of a node.
	 * 
	 * @param node
	 * @return
	 */
	public int countParentLevel(TreeNode node) {
		// Computes depth by counting parent links: root is 0, a child of root is 1, and its child
		// is 2.
		return node.getParent() == null ? 0 : (countParentLevel(node.getParent()) + 1);
	}

	/**
	 * Get the nodes model in deep first search order.
	 * 
	 * @return
	 */
	public List<TreeNode> getDeepFirstListFromTree() {
		List<TreeNode> nodes = new ArrayList<HierarchyTree.TreeNode>();
		addNodesToList(root, nodes);
		return nodes;
	}

	private void addNodesToList(TreeNode node, List<TreeNode> nodes) {
		if (node == null)
			return;
		nodes.add(node);
		if (node.getChilds() == null || node.getChilds().size() == 0)
			return;
		for (TreeNode n : node.getChilds()) {
			addNodesToList(n, nodes);
		}
	}

	/**
	 * Get the visible nodes model in deep first search order.
	 * 
	 * @return
	 */
	public List<TreeNode> getDeepFirstVisibleListFromTree() {
		List<TreeNode> nodes = new ArrayList<HierarchyTree.TreeNode>();
		addVisibleNodesToList(root, nodes);
		return nodes;
	}

	private void addVisibleNodesToList(TreeNode node, List<TreeNode> nodes) {
		if (node == null)
			return;
		// A hidden node is dropped together with its whole subtree, even children whose own flag
		// is visible.
		if (!node.isVisible())
			return;
		nodes.add(node);
		if (node.getChilds() == null || node.getChilds().size() == 0)
			return;
		for (TreeNode n : node.getChilds()) {
			addVisibleNodesToList(n, nodes);
		}
	}

	/**
	 * Initial customized root TreeNode (and its childs if need).
	 * 
	 * @return
	 */
	protected abstract TreeNode initialTreeHierarchy();

	/**
	 * Supplies the resource ids the adapter applies to each row. A checkbox button id of 0 keeps
	 * the default checkbox look.
	 */
	public interface UiResource {
		int getTextColorResource();

		int getIndicatorDetailResource();

		int getIndicatorDownResource();

		int getCheckboxButtonResource();
	}

	/**
	 * Adapter to do interactive in UI layer.
	 * 
	 */
	public static class HierarchyTreeAdapter extends BaseAdapter {

		private Context context;
		private HierarchyTree tree;
		/**
		 * Snapshot of the visible nodes in display order. Row positions index into this list, so
		 * it is rebuilt in notifyDataSetChanged before the list redraws.
		 */
		private List<TreeNode> nodes;
		private UiResource uiResource;

		public HierarchyTreeAdapter(Context context, HierarchyTree tree, UiResource uiResource) {
			this.context = context;
			this.tree = tree;
			// Builds the tree lazily, so the adapter works whether or not initial was already
			// called.
			if (this.tree.getRoot() == null) {
				this.tree.initial();
			}
			this.nodes = tree.getDeepFirstVisibleListFromTree();
			this.uiResource = uiResource;
		}

		@Override
		public int getCount() {
			return nodes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			// Refreshes the flattened rows first, so getCount and getView see the new expand and
			// selection state.
			this.nodes = tree.getDeepFirstVisibleListFromTree();
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so every view below, including its listeners,
			// is reset for the current node.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.hierarchytree_row, parent, false);
			}
			final TreeNode node = nodes.get(position);
			final List<TreeNode> childs = node.getChilds();

			TextView textViewIndent = (TextView) convertView.findViewById(R.id.textView_indent);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textViewIndent.getLayoutParams();
			int parentLevel = tree.countParentLevel(node);
			// The indent grows by 40 per level, so a node two levels below root gets an 80-wide
			// spacer.
			params.width = (parentLevel * 40);
			textViewIndent.setLayoutParams(params);

			ImageView imageViewIndicator = (ImageView) convertView.findViewById(R.id.imageView_indicator);
			// Leaves keep an invisible indicator so that labels stay aligned. For parents, the
			// first child's visibility decides between the expanded and the collapsed icon.
			if (childs == null || childs.size() == 0) {
				imageViewIndicator.setVisibility(View.INVISIBLE);
				imageViewIndicator.setImageResource(uiResource.getIndicatorDetailResource());
			} else {
				imageViewIndicator.setVisibility(View.VISIBLE);
				imageViewIndicator.setImageResource(childs.get(0).isVisible() ? uiResource.getIndicatorDownResource() : uiResource.getIndicatorDetailResource());
			}

			final CheckBox checkBoxSelection = (CheckBox) convertView.findViewById(R.id.checkBox_selection);
			if (uiResource.getCheckboxButtonResource() != 0) {
				checkBoxSelection.setButtonDrawable(uiResource.getCheckboxButtonResource());
			}
			// The node is carried on the tag, so the listener reads the node bound to this row at
			// click time.
			checkBoxSelection.setTag(node);
			checkBoxSelection.setChecked(node.isSelected());
			checkBoxSelection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					TreeNode node = (TreeNode) checkBox.getTag();
					// Applies the new state to the node, then its descendants, then its ancestors,
					// and redraws so that every affected checkbox updates.
					node.setSelected(checkBox.isChecked());
					tree.setAllChildsSelection(node, checkBox.isChecked());
					tree.setParentSelection(node, checkBox.isChecked());
					notifyDataSetChanged();
				}
			});

			TextView textViewLabel = (TextView) convertView.findViewById(R.id.textView_label);
			textViewLabel.setText(node.getLabel());
			textViewLabel.setTextColor(context.getResources().getColor(uiResource.getTextColorResource()));

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (childs == null || childs.size() == 0)
						return;
					// Decides by the first child: if it is visible, all direct children are
					// hidden; otherwise all of them are shown.
					tree.setChildsVisibility(node, !childs.get(0).isVisible());
					notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}

	/**
	 * Node for the tree view.
	 * 
	 */
	public static class TreeNode {
		private String id;
		private String label;
		private boolean selected;
		private boolean visible;
		private Object data;

		private TreeNode parent;
		private List<TreeNode> childs;

		/**
		 * A null child list becomes an empty list. A given parent gets this node appended unless
		 * it already holds it, so children can be attached just by passing the parent.
		 */
		public TreeNode(String id, String label, boolean selected, boolean visible, Object data, TreeNode parent, List<TreeNode> childs) {
			super();
			this.id = id;
			this.label = label;
			this.selected = selected;
			this.visible = visible;
			this.data = data;
			this.parent = parent;
			this.childs = childs;
			if (this.childs == null) {
				this.childs = new ArrayList<HierarchyTree.TreeNode>();
			}
			if (parent != null && !parent.getChilds().contains(this)) {
				parent.getChilds().add(this);
			}
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public Object getData() {
			return data;
		}

		public void setData(Object data) {
			this.data = data;
		}

		public TreeNode getParent() {
			return parent;
		}

		public void setParent(TreeNode parent) {
			this.parent = parent;
		}

		public List<TreeNode> getChilds() {
			return childs;
		}

		public void setChilds(List<TreeNode> childs) {
			this.childs = childs;
		}
	}
}
