package com.obvivio.activeportal.actions;

import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.io.Serializable;

import org.apache.struts.action.ActionForward;

/**
 * CLASSNAME: ActionResponse<br>
 * <p>
 * PACKAGE: com.obvivio.activeportal.actions<br>
 * </p>
 * DESCRIPTION:<br>
 * <p>
 * Used to return messages from external action handlers. Currently only action forwards and
 * error messages are returned.
**/

public class ActionResponse implements Serializable  {
	/**
	 * Both fields are transient, so a serialized response loses its forward and error.
	 */
	private transient ActionForward actionForward=null;
	private transient MessageItem	error=null;

    public ActionForward getActionForward() {
        return actionForward;
    }

    public MessageItem getError() {
        return error;
    }

    public void setActionForward(ActionForward actionForward) {
        this.actionForward = actionForward;
    }

    public void setError(MessageItem error) {
        this.error = error;
    }
}
