/*
 * Serializable bean returning name-value pairs with a separate boxed total count; nothing ties the
 * count to the list's size.
 */
package com.obvivio.schemas;

public class GetParameterPickListResponse implements java.io.Serializable
{
	private ArrayOfNameValuePair parameterPickList;
	private Long totalCount;

	public ArrayOfNameValuePair getParameterPickList() { return parameterPickList; }
	public void setParameterPickList(ArrayOfNameValuePair parameterPickList) { this.parameterPickList = parameterPickList; }
	public Long getTotalCount() { return totalCount; }
	public void setTotalCount(Long totalCount) { this.totalCount = totalCount; }
}
