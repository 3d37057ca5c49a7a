/*
 * Holds a target, an operator string, an array of Oprand name/value pairs and a Data payload as a
 * serializable bean with no checks or defaults of its own.
 */
package com.obvivio.schemas;

public class Operation implements java.io.Serializable
{
	private ReportId target;
	private String operator;
	private Oprand[] oprand;
	private Data data;

	public Operation()
	{
	}

	public Operation(ReportId target, String operator, Oprand[] oprand, Data data)
	{
		this.target = target;
		this.operator = operator;
		this.oprand = oprand;
		this.data = data;
	}

	public ReportId getTarget() { return target; }
	public void setTarget(ReportId target) { this.target = target; }
	public String getOperator() { return operator; }
	public void setOperator(String operator) { this.operator = operator; }
	public Oprand[] getOprand() { return oprand; }
	/**
	 * Indexes the stored array directly: a null array throws NullPointerException and an index
	 * outside 0..length-1 throws ArrayIndexOutOfBoundsException.
	 */
	public Oprand getOprand(int i) { return oprand[i]; }
	public void setOprand(Oprand[] oprand) { this.oprand = oprand; }
	public void setOprand(int i, Oprand value) { this.oprand[i] = value; }
	public Data getData() { return data; }
	public void setData(Data data) { this.data = data; }
}
