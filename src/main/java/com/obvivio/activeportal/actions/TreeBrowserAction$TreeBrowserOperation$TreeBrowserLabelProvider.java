/*
 * Renders the HTML table cell for one tree node. The cell holds a clickable icon and label that
 * either open a folder through gotoFolder or launch a feature through onclickFeature. On the
 * logical root it also adds a volume drop-down when the user has more than one volume. User data
 * is read from the owning operation. setRequest and setResponse must be called before rendering,
 * because the tree, and with it this provider, is kept in the session across requests.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.control.HtmlTreeNode;
import com.obvivio.activeportal.control.ILabelProvider;
import com.obvivio.activeportal.functionality.config.Feature;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.web.StartupUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.util.ResponseUtils;

public class TreeBrowserAction$TreeBrowserOperation$TreeBrowserLabelProvider implements ILabelProvider {
	private HttpServletRequest request;

	private HttpServletResponse response;

	private TreeBrowserAction$TreeBrowserOperation operation;

	public  TreeBrowserAction$TreeBrowserOperation$TreeBrowserLabelProvider(TreeBrowserAction$TreeBrowserOperation operation) {
		this.operation = operation;
	}

	@Override
	public String getLabel(Object treeNode, String path) {
		HtmlTreeNode node = (HtmlTreeNode) treeNode;
		boolean isFeature = node.getData() instanceof TreeBrowserAction$FeatureNode;
		String nodePath = path;
		// A path is a document node when it begins with /Documents; the logical root is only the
		// path "/" itself, outside that branch.
		boolean isDocumentNode;
		boolean isLogicalRoot = !(isDocumentNode = nodePath
				.startsWith("/Documents"))
				&& "/".equalsIgnoreCase(nodePath);
		if (isDocumentNode) {
			// Strips the 10-character /Documents prefix, so /Documents/Sales becomes /Sales, and
			// /Documents alone becomes an empty string that is mapped to /.
			nodePath = nodePath.substring(10);
			if (nodePath.trim().length() == 0) {
				nodePath = "/";
			}
		}

		String nodepath = StaticFuncs.jsEncode(nodePath);
		String text = node.getName();

		String onmouseover = "";
		if (isDocumentNode) {
			StringBuffer buf = new StringBuffer();
			buf.append("treeOnMouseOver('")
					.append(StaticFuncs.jsEncode(path)).append("',")
					.append("this,'").append(StaticFuncs.jsEncode(text))
					.append("','")
					.append(StaticFuncs.jsEncode(node.getData().toString()))
					.append("',").append("event);return false");
			onmouseover = buf.toString();
		}

		// The cell id embeds the raw tree path, and the volume menu script is given this id to
		// anchor to.
		String tdId = "cellLabel." + path;

		StringBuffer link = new StringBuffer();
		if (isFeature) {
			TreeBrowserAction$FeatureNode nodeData = (TreeBrowserAction$FeatureNode) node.getData();
			Feature feature = nodeData.getFeatureViaRequest(request);

			// The Volume feature is hidden, by returning null in place of markup, in standalone
			// install mode or for users without Administrator rights.
			if ("Volume".equalsIgnoreCase(feature.getID())) {
				String deployMode = StartupUtil.getInstallMode();
				if ("standalone".equalsIgnoreCase(deployMode)
						|| !"Administrator".equalsIgnoreCase(operation.userInfo.getAdminRights())) {
					return null;
				}
			}

			String url = null;

			if (("Volume".equalsIgnoreCase(feature.getID()))) {
				// the volume feature links into the management console
				url = StaticFuncs.getMCContext() + feature.getLink()
						+ "?fromportal=yes&userid="
						+ operation.userInfo.getUserid() + "&__vp="
						+ operation.userInfo.getVolume() + "&__volume="
						+ operation.userInfo.getVolume() + "&locale="
						+ operation.userInfo.getLocale();
			} else {
				url = request.getContextPath() + feature.getLink();
			}
			url = response.encodeURL(url);
			String featureLink = url;
			// Links that begin with http are used as written instead of the context-prefixed,
			// session-encoded URL.
			if (feature.getLink().startsWith("http")) {
				featureLink = feature.getLink();
			}

			link.append("onclickFeature('").append(feature.getID())
					.append("','").append(featureLink).append("');");
		} else {
			link.append("gotoFolder('").append(nodepath).append("');");
		}

		StringBuffer nodeLabel = new StringBuffer();
		// Struts ResponseUtils.filter escapes HTML special characters so the script can sit inside
		// a double-quoted attribute.
		String linkAttr = ResponseUtils.filter(link.toString());

		if (null != node.getIcon()) {
			StringBuffer icon = new StringBuffer();
			icon.append("<IMG src=\"").append(ResponseUtils.filter(node.getIcon()))
					.append("\" border=0 height=\"16\" ")
					.append("onmouseout=\"")
					.append(ResponseUtils.filter("treeOnMouseOut('" + nodepath + "',this,'')"))
					.append("\" ");
			icon.append("oncontextmenu=\"").append(ResponseUtils.filter(onmouseover))
					.append("\" align=\"AbsMiddle\">");

			// Clicking a document node's icon both opens the folder and toggles its expansion;
			// other icons run the same action as the label.
			if (isDocumentNode) {
				StringBuffer iconClick = new StringBuffer();
				iconClick
						.append("gotoFolder('")
						.append(nodepath)
						.append("'); ")
						.append("treeToggle('")
						.append(StaticFuncs.jsEncode(path))
						.append("',this,'")
						.append(StaticFuncs.jsEncode(text))
						.append("');");
				nodeLabel.append("<A onclick=\"").append(ResponseUtils.filter(iconClick.toString()))
						.append("\" >").append(icon)
						.append("</A>&nbsp;");

			} else {
				nodeLabel
						.append("<A class=\"treeviewhyperlink\" onclick=\"")
						.append(linkAttr)
						.append("\" onmouseover=\"this.style.cursor='hand';\">")
						.append(icon).append("</A>");
			}

		}

		nodeLabel
				.append("<A class=\"treeviewhyperlink\" onclick=\"")
				.append(linkAttr)
				.append("\" onmouseover=\"this.style.cursor='hand';\">")
				.append(ResponseUtils.filter(node.getLabel())).append("</A>");

		StringBuffer volumeMenu = new StringBuffer();
		if (isLogicalRoot) {
			String[] volumeNames = null;
			// Workgroup repositories skip the volume lookup, so they never get the volume menu.
			if (!("Workgroup".equalsIgnoreCase(operation.userInfo.getRepositoryType()))) {
				volumeNames = Utility.getVolumeNames(request,
						operation.userInfo);
			}

			// The menu only appears when there are at least two volumes to choose from.
			if (volumeNames != null && volumeNames.length > 1) {
				StringBuffer vMenu = new StringBuffer();
				vMenu.append("showVolumeListMenu(this, '")
						.append(StaticFuncs.jsEncode(tdId))
						.append("');");

				volumeMenu
						.append("<i class='icon-large icon-ygg-caret-down' border='0' onclick=\"" + ResponseUtils.filter(vMenu.toString()) + "\">");
			}
		}

		StringBuffer nodeLabelContent = new StringBuffer();
		nodeLabelContent.append("<TD id=\"").append(ResponseUtils.filter(tdId)).append("\" ")
				.append("nowrap>").append(nodeLabel.toString())
				.append(volumeMenu.toString()).append("</TD>");

		return nodeLabelContent.toString();
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setResponse(HttpServletResponse response) {

		this.response = response;
	}
}
