package com.obvivio.activeportal.control;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A node of an HtmlTree: its name (unique among its siblings, the step of its path), label, icon,
 * data, children, and whether it is opened, selected and can be expanded. Nodes with the same name
 * are equal.
 */
public class HtmlTreeNode implements Serializable {

	private static final long serialVersionUID = 1L;

	/** A state: a leaf. */
	public static final int LEAF = 0;
	/** A state: a node that can be expanded. */
	public static final int EXPANDABLE = 2;

	private String name;
	private String label;
	private String icon;
	private int iconWidth;
	private int iconHeight;
	private Object data;
	private boolean expandable;
	private boolean opened;
	private boolean selected;
	private HtmlTreeNode parent;
	/**
	 * Node order matters: paths, siblings and moveUp and moveDown all depend on it.
	 */
	private final List<HtmlTreeNode> children = new Vector<HtmlTreeNode>();

	public HtmlTreeNode(String name, int state) {
		this.name = name;
		// The label starts as the name until setLabel changes it.
		this.label = name;
		setState(state);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The node's path: "/" for the root, else the parent's path and the name ("/a/b"). */
	public String getPath() {
		if (parent == null) {
			return "/";
		}
		String parentPath = parent.getPath();
		// For example, a child "a" of the root gives "/a", and its child "b" gives "/a/b".
		return (parentPath.endsWith("/") ? parentPath : parentPath + "/") + name;
	}

	/** The number of steps from the root (0 for the root). */
	public int getDepth() {
		// Walks up the parents on each call, so the cost grows with the depth.
		return parent == null ? 0 : parent.getDepth() + 1;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setState(int state) {
		// Any state other than EXPANDABLE makes a leaf.
		expandable = state == EXPANDABLE;
	}

	public boolean isExpandable() {
		return expandable;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	public boolean isOpened() {
		return opened;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
	}

	public HtmlTreeNode getParentNode() {
		return parent;
	}

	public HtmlTreeNode getParent() {
		return parent;
	}

	/** The sibling before this node under its parent; null for the first or the root. */
	public HtmlTreeNode getPreviousSibling() {
		// getIndex matches by name (equals), so this uses the first sibling with the same name.
		int idx = parent == null ? -1 : parent.getIndex(this);
		return idx > 0 ? parent.children.get(idx - 1) : null;
	}

	/** The sibling after this node under its parent; null for the last or the root. */
	public HtmlTreeNode getNextSibling() {
		int idx = parent == null ? -1 : parent.getIndex(this);
		return idx >= 0 && idx + 1 < parent.children.size() ? parent.children.get(idx + 1) : null;
	}

	/** Puts the child after the child at that index (-1: first). */
	public void insertChildAfter(int idx, HtmlTreeNode child) {
		child.parent = this;
		// Sets the parent, then inserts at idx + 1; for example, idx -1 inserts at 0.
		children.add(idx + 1, child);
	}

	/** Swaps the child with the one before it; false when it is first or not a child. */
	public boolean moveUp(HtmlTreeNode child) {
		int idx = getIndex(child);
		if (idx <= 0) {
			return false;
		}
		// Removes the child and reinserts it one place earlier; for example, moveUp(c) on [a,b,c]
		// gives [a,c,b].
		children.add(idx - 1, children.remove(idx));
		return true;
	}

	/** Swaps the child with the one after it; false when it is last or not a child. */
	public boolean moveDown(HtmlTreeNode child) {
		int idx = getIndex(child);
		if (idx < 0 || idx + 1 >= children.size()) {
			return false;
		}
		// Removes the child and reinserts it one place later; for example, moveDown(a) on [a,b,c]
		// gives [b,a,c].
		children.add(idx + 1, children.remove(idx));
		return true;
	}

	public int getIndex(HtmlTreeNode child) {
		// Matches by equals, that is by name, so any node with the same name is found.
		return children.indexOf(child);
	}

	public int getChildCount() {
		return children.size();
	}

	/** The children, the list itself. */
	public List getChildList() {
		return children;
	}

	public void addChild(HtmlTreeNode child) {
		child.parent = this;
		// The child is appended without any check for a duplicate name and without being taken off
		// a former parent.
		children.add(child);
	}

	public void addChildren(Vector newChildren) {
		if (newChildren != null) {
			for (Object child : newChildren) {
				addChild((HtmlTreeNode) child);
			}
		}
	}

	public void removeChild(HtmlTreeNode child) {
		// Removes the first child whose name is equal; the parent link is cleared only when
		// something was removed.
		if (children.remove(child)) {
			child.parent = null;
		}
	}

	public void clearChildren() {
		// The removed children keep their parent field.
		children.clear();
	}

	public Iterator getChildrenIterator() {
		return children.iterator();
	}

	public Object getChildAt(int idx) {
		return children.get(idx);
	}

	/** The index of the child of that name, or -1. */
	public int findChildIndexByName(String childName) {
		for (int i = 0; i < children.size(); i++) {
			// An exact, case-sensitive comparison; the first match wins.
			if (children.get(i).name.equals(childName)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean equals(Object o) {
		// String.valueOf makes two null names compare as "null", so they are equal.
		return o instanceof HtmlTreeNode && String.valueOf(name).equals(String.valueOf(((HtmlTreeNode) o).name));
	}

	@Override
	public int hashCode() {
		// Uses the same name text as equals, so the two stay consistent.
		return String.valueOf(name).hashCode();
	}
}
