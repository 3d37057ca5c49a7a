/*
 * Serves one tree-browser request: it fetches or rebuilds the folder tree kept in the session
 * under "tree", applies the requested expand, toggle or refresh, renders the tree to HTML and
 * forwards to the success page. The tree's top level holds the user's sidebar features, and the
 * document feature's children come from the repository folder listing. Folder nodes carry their
 * folder ID as String data, while feature nodes carry a FeatureNode. That difference decides which
 * nodes can be listed, toggled or expanded.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.control.HtmlTree;
import com.obvivio.activeportal.control.HtmlTreeNode;
import com.obvivio.activeportal.control.ILabelProvider;
import com.obvivio.activeportal.functionality.config.Feature;
import com.obvivio.activeportal.idapiadapter.IPortalGetFileDetailsAdapter2;
import com.obvivio.activeportal.idapiadapter.IPortalGetFolderItemsAdapter;
import com.obvivio.activeportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.ParamHandlerBean;
import com.obvivio.schemas.File;
import com.obvivio.schemas.FileField;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

class TreeBrowserAction$TreeBrowserOperation {
	private TreeBrowserAction action;
	private boolean initialized;

	private java.lang.String openedFolderIcon;
	private java.lang.String closedFolderIcon;
	private java.lang.String volumeIcon;

	private ActionMapping mapping;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private HttpSession session;

	/**
	 * Package-visible because the label provider reads the user's rights, volume, locale and
	 * repository type from it.
	 */
	UserInfoBean userInfo;
	private AcRequestHandlerBean requestHandler;

	private boolean loaded;

	/**
	 * Keeps only entries whose type is directory, case-insensitively. Each becomes a node named
	 * and labelled by the file name, with the folder ID as data. Returns null for a null array.
	 */
	public Vector toTreeNodes(File[] files) {
		if (files == null)
			return null;

		Vector rc = new Vector();
		for (int idx = 0; idx < files.length; idx++) {
			File child = files[idx];
			Boolean isDirectory = "directory".equalsIgnoreCase(child
					.getFileType());
			if (!isDirectory) {
				continue;
			}
			String id = child.getName();

			HtmlTreeNode node = new HtmlTreeNode(child.getName(),
					2);
			node.setIcon(getClosedFolderIcon());

			node.setLabel(id);

			// store the folder's id for use later
			node.setData(child.getId());

			rc.add(node);
		}
		return rc;
	}

	public TreeBrowserAction$TreeBrowserOperation(TreeBrowserAction action,
			ActionMapping mapping, ActionForm form,
			AcRequestHandlerBean requestHandler, HttpServletResponse response) {
		this.action = action;
		initialized = false;
		loaded = false;
		volumeIcon = null;

		this.mapping = mapping;

		this.request = requestHandler.getRequest();
		this.requestHandler = requestHandler;

		this.response = response;

		this.session = request.getSession();

		this.userInfo = requestHandler.getUserInfoBeanFromSession();
	}

	/**
	 * Set by updateTree and used by perform and expandPath; createTree builds into a local and
	 * leaves this field alone.
	 */
	private HtmlTree tree;

	public HtmlTree createTree() {

		HtmlTree tree = new HtmlTree();

		ILabelProvider labelProvider = new TreeBrowserAction$TreeBrowserOperation$TreeBrowserLabelProvider(
				this);
		tree.setLabelProvider(labelProvider);

		tree.setId(userInfo);

		String volume = userInfo.getVolume();

		tree.setName(volume);

		tree.prependImages(request.getContextPath() + "/");

		IPortalGetFolderItemsAdapter adapter = new IPortalGetFolderItemsAdapter();
		adapter.setParameterHandler(requestHandler);
		adapter.getRequest().setFolderName("/");
		adapter.addSearchCondition(FileField.Name, "*");
		adapter.addSearchCondition(FileField.FileType, "Directory");
		adapter.execute();

		HtmlTreeNode root = tree.getRoot();

		tree.getRoot().setLabel(volume);

		root.setIcon(getVolumeIcon());

		Feature[] features = userInfo.getSideBarFeatures(request);
		for (int idx = 0; idx < features.length; idx++) {
			Feature f = features[idx];
			HtmlTreeNode node = new HtmlTreeNode(f.getID(),
					0);
			node.setLabel(action.getResources(request).getMessage(
					userInfo.getLocale(), f.getLabelkey()));

			String icon = f.getSmallIcon();
			if (null != icon) {
				node.setIcon(request.getContextPath() + icon);
			}
			node.setIconWidth(16);
			node.setIconHeight(16);

			// Only the feature linked to /getfolderitems.do becomes the document branch. Its
			// children are the top-level folders and its data is "/", so getFolderList treats it
			// as the root.
			if ("/getfolderitems.do".equals(f.getLink())) {
				node.addChildren(toTreeNodes(adapter.getFiles()));
				node.setState(2);
				node.setData("/");
			} else {
				node.setData(new TreeBrowserAction$FeatureNode(f));
			}

			tree.getRoot().addChild(node);
		}

		return tree;

	}

	/**
	 * When a fresh listing contains a node equal, by indexOf, to an existing child, the existing
	 * child takes its slot in newChildren and adopts the fresh expandable flag. This way its own
	 * children and open state survive the reload. Children missing from the listing are not
	 * carried over.
	 */
	public void updateNodeChildren(HtmlTreeNode node, Vector newChildren) {
		if (newChildren.size() > 0) {
			Iterator iterator = node.getChildrenIterator();
			while (iterator.hasNext()) {
				HtmlTreeNode child = (HtmlTreeNode) iterator.next();
				int idx = newChildren.indexOf(child);
				if (-1 != idx) {
					HtmlTreeNode newChild = (HtmlTreeNode) newChildren
							.elementAt(idx);
					child.setExpandable(newChild.isExpandable());
					newChildren.setElementAt(child, idx);
				}
			}
		}
	}

	public File[] getFolderList(String folderId) {
		if (folderId == null)
			return null;

		IPortalGetFolderItemsAdapter adapter = new IPortalGetFolderItemsAdapter();
		adapter.setParameterHandler(requestHandler);
		adapter.addSearchCondition(FileField.Name, "*");
		adapter.addSearchCondition(FileField.FileType, "Directory");

		String repositoryType = requestHandler
				.getUserInfoBeanFromSession().getRepositoryType();

		// The condition reduces to this: the root, or any folder in a Workgroup repository, is
		// requested by folder name; all other folders are requested by ID.
		if (isDocumentRootNode(folderId)
				|| ("Workgroup".equalsIgnoreCase(repositoryType) && !isDocumentRootNode(folderId))) {
			adapter.getRequest().setFolderName(folderId);
		} else {
			adapter.getRequest().setFolderId(folderId);
		}

		adapter.execute();

		if ((null != adapter.getErrorObj())) {
			return null;
		} else {
			return adapter.getFiles();
		}
	}

	public boolean isDocumentRootNode(String id) {
		if ("/".equals(id))
			return true;
		return false;
	}

	/**
	 * Only folder nodes have String data; feature nodes, holding a FeatureNode, give null and so
	 * are never listed.
	 */
	public String getFileId(HtmlTreeNode node) {
		Object data = node.getData();
		if ((data != null) && (data instanceof String)) {
			return (String) data;
		} else {
			return null;
		}
	}

	public void toggleTree(HtmlTreeNode node) {
		if (node == null)
			return;

		String folderId = getFileId(node);

		boolean hasFolder = folderId != null;

		boolean isDocumentNode = isDocumentRootNode(folderId);

		// Opening reloads the children. If the folder cannot be listed, the node is removed from
		// its parent. The document root stays expandable even with no subfolders.
		if (hasFolder && !node.isOpened()) {
			File[] files = getFolderList(folderId);
			if (files == null) {
				HtmlTreeNode parent = node.getParentNode();
				parent.removeChild(node);
			} else {
				Vector newChildren = toTreeNodes(files);
				updateNodeChildren(node, newChildren);

				node.setExpandable(isDocumentNode || newChildren.size() > 0);
				node.clearChildren();
				node.addChildren(newChildren);

				if (!isDocumentNode) {
					node.setIcon(getOpenedFolderIcon());
				}
			}
		}

		// The first block leaves the opened flag unchanged, so at most one of the two blocks runs
		// per call. Closing drops the children so the next open lists them again.
		if (hasFolder && node.isOpened()) {
			node.clearChildren();
			if (!isDocumentNode) {
				node.setIcon(getClosedFolderIcon());
			}
		}

		// Flipped for every node, including feature nodes with no folder. A refresh calls this
		// twice: an open node is cleared then reloaded, while a closed node is loaded then closed
		// again.
		node.setOpened(!node.isOpened());
	}

	/**
	 * Lazily builds the icon URL from the skin. If the skin has no path, the result stays null and
	 * is looked up again on the next call.
	 */
	private String getClosedFolderIcon() {
		if (closedFolderIcon == null) {
			String iconPath = userInfo.getSkinConfig().getImageFilePath(
					"Treeview closed folder icon");
			if (iconPath != null) {
				closedFolderIcon = request.getContextPath() + iconPath;
			}
		}
		return closedFolderIcon;
	}

	private String getOpenedFolderIcon() {
		if (openedFolderIcon == null) {
			String iconPath = userInfo.getSkinConfig().getImageFilePath(
					"Treeview opened folder icon");
			if (iconPath != null) {
				openedFolderIcon = request.getContextPath() + iconPath;
			}
		}
		return openedFolderIcon;
	}

	private String getVolumeIcon() {
		if (volumeIcon == null) {
			String iconPath = userInfo.getSkinConfig().getImageFilePath(
					"Treeview volume icon");

			if (iconPath != null) {
				volumeIcon = request.getContextPath() + iconPath;
			}
		}
		return volumeIcon;
	}

	/**
	 * Reuses the session tree unless its ID no longer matches the current user or a folder
	 * parameter is present. In either case a new tree is built, stamped with the user and stored
	 * back in the session.
	 */
	public void updateTree() {
		tree = (HtmlTree) session.getAttribute("tree");

		ParamHandlerBean ph = new ParamHandlerBean();
		ph.setRequest(request);

		if (tree != null) {
			boolean matched = tree.idValidation(userInfo);
			if (!matched) {
				tree = null;
			}

			// a folder parameter forces the tree to be rebuilt
			String folderId = ph.getParameter("folder");
			if (folderId != null) {
				tree = null;
			}
		}

		if (tree == null) {
			tree = createTree();
			tree.setId(userInfo);
			session.setAttribute("tree", tree);
		}

		ph.release();
	}

	public ActionForward perform() {
		updateTree();

		ParamHandlerBean ph = new ParamHandlerBean();
		ph.setRequest(request);

		String path = ph.getParameter("path");
		String toPath = ph.getParameter("fromPath");
		String action = ph.getParameter("action");

		if ("expandPath".equalsIgnoreCase(action)) {
			expandPath(path);
			if ((toPath != null) && (!toPath.equals(""))) {
				expandPath(toPath);
			}
		} else if ("toggle".equalsIgnoreCase(action)
				|| "refresh".equalsIgnoreCase(action)) {

			HtmlTreeNode node = tree.find(path);
			toggleTree(node);
			if ("refresh".equalsIgnoreCase(action)) {
				toggleTree(node);
			}
		}
		// The provider was created with the tree and may hold an earlier request, so it gets the
		// current request and response before rendering.
		TreeBrowserAction$TreeBrowserOperation$TreeBrowserLabelProvider provider = (TreeBrowserAction$TreeBrowserOperation$TreeBrowserLabelProvider) tree
				.getLabelProvider();
		provider.setRequest(request);
		provider.setResponse(response);
		StringBuffer buffer = new StringBuffer();
		tree.writeHtmlTree(buffer);
		// The rendered HTML reaches the forward target through the htmlTreeCode request attribute.
		request.setAttribute("htmlTreeCode", buffer.toString());
		String successPath = mapping.findForward("success").getPath();

		ActionForward success = Utility.createActionForward(userInfo,
				successPath);
		ph.release();
		return success;

	}

	/**
	 * Opens the tree along a slash-separated folder path under the /Documents node, creating nodes
	 * for segments not yet loaded. Example: A/B becomes A/B/, then A is found, or created from the
	 * Id in the details of /A/. At the last token, B's folder is listed and its children are
	 * replaced before the walk moves into B. Any failed lookup ends the walk and leaves the nodes
	 * already visited open.
	 */
	private void expandPath(String path) {
		if (path == null || path.trim().length() == 0)
			return;
		if (!path.endsWith("/")) {
			path = path + "/";
		}

		HtmlTreeNode root = tree.find("/Documents");
		HtmlTreeNode node = root;

		StringTokenizer st = new StringTokenizer(path, "/");

		StringBuffer buf = new StringBuffer();

		// The bare root only reloads the document node's children.
		if (path.equals("/")) {
			File[] files = getFolderList(getFileId(node));
			if (files == null) {
				return;
			}

			Vector newChildren = toTreeNodes(files);
			updateNodeChildren(node, newChildren);

			node.setExpandable(newChildren.size() > 0);
			node.clearChildren();
			node.addChildren(newChildren);

			node.setIcon(getOpenedFolderIcon());

			return;
		}

		while (st.hasMoreTokens()) {
			node.setOpened(true);

			String nodeName = st.nextToken();

			if (!st.hasMoreTokens()) {
				HtmlTreeNode folder = node;
				int idx = node.findChildIndexByName(nodeName);
				if (idx != -1) {
					folder = (HtmlTreeNode) node.getChildAt(idx);
				}

				File[] files = getFolderList(getFileId(folder));
				if (files == null) {
					return;
				}

				// When the last segment is not yet a child of the root, the root's listing is
				// fetched but its children are not rebuilt; the segment is then resolved below.
				if (folder != root) {
					Vector newChildren = toTreeNodes(files);
					updateNodeChildren(folder, newChildren);

					folder.setExpandable(newChildren.size() > 0);
					folder.clearChildren();
					folder.addChildren(newChildren);

					folder.setIcon(getOpenedFolderIcon());
					folder.setOpened(true);
				}
			}

			String folderId = null;

			buf.append("/").append(nodeName);

			int idx = node.findChildIndexByName(nodeName);

			if (-1 == idx) {
				String requestPath = buf.toString();
				// The details request always asks for the folder path with a trailing slash, and
				// only for its Id field.
				if (!requestPath.endsWith("/")) {
					requestPath = requestPath + "/";
				}
				IPortalGetFileDetailsAdapter2 adapter2 = new IPortalGetFileDetailsAdapter2();
				adapter2.setFileName(requestPath);
				adapter2.setParameterHandler(requestHandler);

				String[] fields = { "Id" };
				adapter2.setResultDef(fields);

				adapter2.execute();

				File file = adapter2.getFile();
				if (file == null) {
					return;
				}

				folderId = file.getId();
				if (folderId == null) {
					return;
				}

				HtmlTreeNode subNode = new HtmlTreeNode(nodeName,
						2);

				node.addChild(subNode);
				subNode.setExpandable(true);
				subNode.setData(folderId);

				node = subNode;
			} else {
				node = (HtmlTreeNode) node.getChildAt(idx);
			}

			node.setIcon(getOpenedFolderIcon());
		}
	}
}
