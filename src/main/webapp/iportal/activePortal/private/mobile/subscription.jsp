<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.forms.MobileSubscriptionActionForm, org.apache.struts.Globals, org.apache.struts.action.ActionMapping, org.apache.commons.lang.StringEscapeUtils" %>
<%-- Adding or editing a mobile subscription: the form with the subscription's fields. --%>
<%
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	MobileSubscriptionActionForm form = (MobileSubscriptionActionForm) request.getAttribute(mapping.getAttribute());
	Object title = request.getAttribute("TITLE");
%>
<html>
<head><title><%= title == null ? "" : StringEscapeUtils.escapeHtml(title.toString()) %></title></head>
<body>
<form method="post" action="<%= request.getContextPath() %>/mobilesubscription.do">
<input type="hidden" name="operation" value="<%= StringEscapeUtils.escapeHtml(form.getOperation()) %>"/>
<input type="hidden" name="invokeSubmit" value="true"/>
<input type="hidden" name="__subscriptionID" value="<%= form.get__subscriptionID() == null ? "" : StringEscapeUtils.escapeHtml(form.get__subscriptionID()) %>"/>
<input id="fileName" name="fileName" value="<%= form.getFileName() == null ? "" : StringEscapeUtils.escapeHtml(form.getFileName()) %>"/>
<input id="displayName" name="displayName" value="<%= form.getDisplayName() == null ? "" : StringEscapeUtils.escapeHtml(form.getDisplayName()) %>"/>
<input id="bookMark" name="bookMark" value="<%= form.getBookMark() == null ? "" : StringEscapeUtils.escapeHtml(form.getBookMark()) %>"/>
<input id="orientation" name="orientation" value="<%= form.getOrientation() == null ? "" : StringEscapeUtils.escapeHtml(form.getOrientation()) %>"/>
<button>Save</button>
</form>
</body>
</html>
