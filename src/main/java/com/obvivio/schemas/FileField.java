/*
 * Enumeration-style class of two field names, FileType and Name, each registered as a singleton in
 * a static map. fromValue and fromString look a string up there, equals and hashCode use only the
 * string, and readResolve keeps deserialized values identical to the constants.
 */
package com.obvivio.schemas;

public class FileField implements java.io.Serializable
{
	/**
	 * Has to precede the constants, since each constructor adds itself here during in-order static
	 * initialization.
	 */
	private static final java.util.HashMap<String, FileField> table = new java.util.HashMap<String, FileField>();
	public static final String _FileType = "FileType";
	public static final String _Name = "Name";
	public static final FileField FileType = new FileField(_FileType);
	public static final FileField Name = new FileField(_Name);
	private final String value;

	private FileField(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static FileField fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof FileField && value.equals(((FileField) obj).value); }
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	/**
	 * "Name" returns Name; "name", null or any unregistered string throws
	 * IllegalArgumentException.
	 */
	public static FileField fromValue(String value)
	{
		FileField v = table.get(value);
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
