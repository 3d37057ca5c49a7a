package com.obvivio.ac.schema;

/**
 * Reads the properties of the volume of the session.
 */
public class GetVolumePropertiesRequest extends FilterableSecuredRequest {
}
