/*
 * Answers one pick-list SOAP call per POST with an Axis engine that is never deployed as a
 * service: init fills the shared type-mapping registry, and each doPost builds its own
 * MessageContext over that registry to read the request and write the answer. Requests pass only
 * when authentication succeeds and a portal session exists. A failed adapter call, or any
 * exception while parsing, executing or serializing, becomes a SOAP fault with status 500.
 * Otherwise the serialized response is wrapped in a hand-written envelope with status 200.
 */
package com.obvivio.iportal.servlet;

import com.obvivio.activeportal.idapiadapter.AcGetParameterPickListAdapter;
import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ActuateSoapBindingStub;
import com.obvivio.schemas.GetParameterPickList;
import com.obvivio.schemas.GetParameterPickListResponse;

import java.io.IOException;
import java.io.StringWriter;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingRegistryImpl;
import org.apache.axis.message.MessageElement;
import org.apache.axis.server.AxisServer;

/**
 * The pick list of a report parameter for the parameter page of the JavaScript API: takes the
 * GetParameterPickList SOAP request (document/literal in the schemas' namespace) of a user with a
 * portal session, answers it through AcGetParameterPickListAdapter with the report service of the
 * session (the page's "ac-update-form" header also updates the definitions kept in the session),
 * and sends back GetParameterPickListResponse, or a SOAP fault.
 */
public class GetParameterPickListServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static transient Logger logger = Logger.getLogger(GetParameterPickListServlet.class.getName());

	/**
	 * Shared by every request: it is written once in init, and each doPost only reads it through
	 * its MessageContext.
	 */
	private final TypeMappingRegistryImpl registry = new TypeMappingRegistryImpl();

	/**
	 * Has an empty SimpleProvider and serves only as the owner of each request's MessageContext;
	 * nothing is dispatched through it.
	 */
	private final AxisServer engine = new AxisServer(new SimpleProvider());

	public void init() throws ServletException {
		// The mapping is kept under the empty encoding style, the same one doPost sets on its
		// context, so the literal request and response find these registered types.
		TypeMapping mapping = (TypeMapping) registry.getOrMakeTypeMapping("");
		ActuateSoapBindingStub.registerTypes(mapping, GetParameterPickList.class);
		ActuateSoapBindingStub.registerTypes(mapping, GetParameterPickListResponse.class);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		AcRequestHandlerBean bean = new AcRequestHandlerBean();
		bean.setRequest(request);
		bean.setResponse(response);
		LoginHandler login = new LoginHandler();
		// A non-null result from authenticate, or a missing portal session, ends the call with 401
		// before the body is read.
		if (login.authenticate(bean, false) != null || login.getiPortalSession(bean) == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		MessageContext context = new MessageContext(engine);
		context.setTypeMappingRegistry(registry);
		context.setEncodingStyle("");
		try {
			// The stream holds the whole envelope, not just the body (bodyInStream is false).
			Message message = new Message(request.getInputStream(), false, "text/xml", null);
			// The context must be attached before getSOAPEnvelope parses, so that parsing uses
			// this servlet's registry.
			message.setMessageContext(context);
			// Only the first body element is read; an empty body throws here and ends up as a
			// fault.
			MessageElement element = (MessageElement) message.getSOAPEnvelope().getBodyElements().get(0);
			GetParameterPickList pickList = (GetParameterPickList) element.getValueAsType(new QName(
					ActuateSoapBindingStub.NAMESPACE, "GetParameterPickList"), GetParameterPickList.class);
			AcGetParameterPickListAdapter adapter = new AcGetParameterPickListAdapter(pickList);
			adapter.setParameterHandler(bean);
			GetParameterPickListResponse result = (GetParameterPickListResponse) adapter.execute();
			// A null result means the adapter failed; its message is preferred, and its key is
			// used when there is no message.
			if (result == null) {
				MessageItem error = adapter.getErrorObj();
				throw new AxisFault(error.getMessage() != null ? error.getMessage() : error.getKey());
			}
			StringWriter writer = new StringWriter();
			SerializationContext serializer = new SerializationContext(writer, context);
			// The XML goes inside the literal envelope below, so it has no declaration and no
			// multi-ref elements.
			serializer.setPretty(false);
			serializer.setSendDecl(false);
			serializer.setDoMultiRefs(false);
			QName name = new QName(ActuateSoapBindingStub.NAMESPACE, "GetParameterPickListResponse");
			// Type and element share one QName; sendNull is TRUE and sendType is FALSE, so no
			// xsi:type attributes are written.
			serializer.serialize(name, null, result, name, Boolean.TRUE, Boolean.FALSE);
			write(response, HttpServletResponse.SC_OK, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"
					+ " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + writer
					+ "</soapenv:Body></soapenv:Envelope>");
		} catch (Exception e) {
			logger.info("Pick list request failed: " + e);
			AxisFault fault = AxisFault.makeFault(e);
			// The fault carries only the exception's localized message, and clearing the details
			// keeps the detail elements Axis adds out of the answer.
			fault.setFaultString(e.getLocalizedMessage());
			fault.clearFaultDetails();
			write(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new Message(fault).getSOAPPartAsString());
		} finally {
			// Runs after a 200 answer and after a fault alike.
			bean.release();
		}
	}

	private static void write(HttpServletResponse response, int status, String xml) throws IOException {
		response.setStatus(status);
		response.setContentType("text/xml; charset=utf-8");
		// The bytes are UTF-8, matching the charset the content type declares.
		response.getOutputStream().write(xml.getBytes("UTF-8"));
	}
}
