package com.obvivio.activeportal.control;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A node of an HtmlTree: its name (unique among its siblings, the step of its path), label, icon,
 * data, children, and whether it is opened and can be expanded. Nodes with the same name are equal.
 */
public class HtmlTreeNode implements Serializable {

	private static final long serialVersionUID = 1L;

	/** A state: a leaf. */
	public static final int LEAF = 0;
	/** A state: a node that can be expanded. */
	public static final int EXPANDABLE = 2;

	private final String name;
	private String label;
	private String icon;
	private int iconWidth;
	private int iconHeight;
	private Object data;
	private boolean expandable;
	private boolean opened;
	private HtmlTreeNode parent;
	private final List<HtmlTreeNode> children = new Vector<HtmlTreeNode>();

	public HtmlTreeNode(String name, int state) {
		this.name = name;
		this.label = name;
		setState(state);
	}

	public String getName() {
		return name;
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

	public void addChild(HtmlTreeNode child) {
		child.parent = this;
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
		if (children.remove(child)) {
			child.parent = null;
		}
	}

	public void clearChildren() {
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
			if (children.get(i).name.equals(childName)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof HtmlTreeNode && String.valueOf(name).equals(String.valueOf(((HtmlTreeNode) o).name));
	}

	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode();
	}
}
