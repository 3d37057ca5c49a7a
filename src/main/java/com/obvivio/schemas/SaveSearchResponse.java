/*
 * Declares no fields, so every instance is empty and serializes no state.
 */
package com.obvivio.schemas;

public class SaveSearchResponse implements java.io.Serializable
{
}
