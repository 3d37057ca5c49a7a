/*
 * Declares no fields, so every instance is empty and serializes no state.
 */
package com.obvivio.schemas;

public class SetUserPreferenceResponse implements java.io.Serializable
{
}
