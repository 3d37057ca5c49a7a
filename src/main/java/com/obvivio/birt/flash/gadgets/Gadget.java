package com.obvivio.birt.flash.gadgets;

/**
 * The model instance of a flash gadget item, such as a meter or a thermometer: its type.
 */
public class Gadget
{
	private final String type;

	public Gadget( String type )
	{
		// Stored as given, with no check for null.
		this.type = type;
	}

	public String getType( )
	{
		return type;
	}
}
