/*
 * Enumeration-style class of two access values, Private and Shared, each a singleton registered in
 * a static map. fromValue and fromString turn a string into that instance, equals and hashCode use
 * only the string, and readResolve returns the registered instance after deserialization.
 */
package com.obvivio.schemas;

public class FileAccess implements java.io.Serializable
{
	/**
	 * Declared ahead of the constants because their constructors insert into it while statics
	 * initialize in order.
	 */
	private static final java.util.HashMap<String, FileAccess> table = new java.util.HashMap<String, FileAccess>();
	public static final String _Private = "Private";
	public static final String _Shared = "Shared";
	public static final FileAccess Private = new FileAccess(_Private);
	public static final FileAccess Shared = new FileAccess(_Shared);
	private final String value;

	private FileAccess(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static FileAccess fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof FileAccess && value.equals(((FileAccess) obj).value); }
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	/**
	 * "Shared" returns Shared; "shared", null or any other string throws IllegalArgumentException.
	 */
	public static FileAccess fromValue(String value)
	{
		FileAccess v = table.get(value);
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
