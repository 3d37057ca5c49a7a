package com.obvivio.activeportal.control;

import com.obvivio.activeportal.beans.UserInfoBean;

import java.io.Serializable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.struts.util.ResponseUtils;

/**
 * A tree of HtmlTreeNodes written as an HTML table: one row per visible node (the root, and the
 * children of opened nodes), indented by depth, with an expand or collapse image before
 * expandable nodes and the label provider's cell; a sentinel root is not written, its children
 * start the tree. The tree belongs to one log-in (setId).
 */
public class HtmlTree implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The root is named "" and is expandable; the constructor opens it so that its children are
	 * always written.
	 */
	private final HtmlTreeNode root = new HtmlTreeNode("", HtmlTreeNode.EXPANDABLE);
	private ILabelProvider labelProvider;
	private String name;
	private String id;
	private boolean sentinelRoot;
	private String openImage = "iportal/activePortal/images/treeview/minus.gif";
	private String closedImage = "iportal/activePortal/images/treeview/plus.gif";

	public HtmlTree() {
		root.setOpened(true);
	}

	public HtmlTreeNode getRoot() {
		return root;
	}

	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	public void setLabelProvider(ILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	public void setSentinelRoot(boolean sentinelRoot) {
		this.sentinelRoot = sentinelRoot;
	}

	public void setName(String name) {
		this.name = name;
	}

	private static String idOf(UserInfoBean user) {
		// Joins the four log-in fields with "|"; a null field takes part as "null".
		return user.getRepositoryType() + "|" + user.getServerurl() + "|" + user.getVolume() + "|" + user.getUserid();
	}

	public void setId(UserInfoBean user) {
		id = idOf(user);
	}

	/** Whether the tree was built for this log-in (repository, server, volume and user). */
	public boolean idValidation(UserInfoBean user) {
		// False until setId has been called, because id is still null then.
		return idOf(user).equals(id);
	}

	/** Puts the prefix (e.g. the context path and "/") before the tree's own images. */
	public void prependImages(String prefix) {
		// Each call adds the prefix again, so call it once per tree.
		openImage = prefix + openImage;
		closedImage = prefix + closedImage;
	}

	/** The node of a path such as "/Documents/Reports"; "/" is the root; null when there is none. */
	public HtmlTreeNode find(String path) {
		if (path == null) {
			return null;
		}
		HtmlTreeNode node = root;
		// StringTokenizer skips empty steps, so "//a/" finds the same node as "/a", and "/" or ""
		// gives the root.
		for (StringTokenizer st = new StringTokenizer(path, "/"); st.hasMoreTokens() && node != null;) {
			int idx = node.findChildIndexByName(st.nextToken());
			node = idx < 0 ? null : (HtmlTreeNode) node.getChildAt(idx);
		}
		return node;
	}

	public void writeHtmlTree(StringBuffer buffer) {
		buffer.append("<TABLE class=\"tree\" cellspacing=\"0\" cellpadding=\"0\">");
		if (sentinelRoot) {
			for (Iterator it = root.getChildrenIterator(); it.hasNext();) {
				HtmlTreeNode child = (HtmlTreeNode) it.next();
				// With a sentinel root, each child is written at depth 0 under its own "/name"
				// path.
				writeNode(child, "/" + child.getName(), 0, buffer);
			}
		} else {
			writeNode(root, "/", 0, buffer);
		}
		buffer.append("</TABLE>");
	}

	private void writeNode(HtmlTreeNode node, String path, int depth, StringBuffer buffer) {
		// A null label hides this node and every node below it.
		String label = labelProvider.getLabel(node, path);
		if (label == null) {
			return;
		}
		// Indents 16 px per level; for example, depth 2 gives 32px.
		buffer.append("<TR><TD nowrap style=\"padding-left:").append(depth * 16).append("px\">");
		// The root never gets an expand or collapse image, because it is always open.
		if (node.isExpandable() && node != root) {
			// The path is escaped for a JavaScript string literal (backslashes first, so that the
			// backslashes added before quotes are not doubled) and then HTML-filtered for the
			// attribute.
			buffer.append("<A onclick=\"").append(ResponseUtils.filter("treeToggle('" + path.replace("\\", "\\\\").replace("'", "\\'") + "')"))
					.append("\"><IMG src=\"").append(ResponseUtils.filter(node.isOpened() ? openImage : closedImage))
					.append("\" border=0></A>");
		}
		buffer.append("</TD>").append(label).append("</TR>");
		if (node.isOpened()) {
			for (Iterator it = node.getChildrenIterator(); it.hasNext();) {
				HtmlTreeNode child = (HtmlTreeNode) it.next();
				// Avoids "//" after the root path "/".
				writeNode(child, (path.endsWith("/") ? path : path + "/") + child.getName(), depth + 1, buffer);
			}
		}
	}
}
