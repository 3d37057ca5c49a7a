/*
 * Records whether something is completed plus a page number and a total page count, both kept as
 * strings, so nothing here parses or compares them.
 */
package com.obvivio.schemas;

public class Page implements java.io.Serializable
{
	private Boolean completed;
	private String pageNumber;
	private String totalPage;

	public Boolean getCompleted() { return completed; }
	public void setCompleted(Boolean completed) { this.completed = completed; }
	public String getPageNumber() { return pageNumber; }
	public void setPageNumber(String pageNumber) { this.pageNumber = pageNumber; }
	public String getTotalPage() { return totalPage; }
	public void setTotalPage(String totalPage) { this.totalPage = totalPage; }
}
