package com.obvivio.activeportal.control;

/**
 * Gives the HTML cell of a tree node; path is the node's path in the tree ("/" for the root, then
 * "/name/name..."). A null label hides the node.
 */
public interface ILabelProvider {

	/**
	 * HtmlTree passes an HtmlTreeNode and appends the returned HTML as it stands after its first
	 * cell.
	 */
	String getLabel(Object treeNode, String path);
}
