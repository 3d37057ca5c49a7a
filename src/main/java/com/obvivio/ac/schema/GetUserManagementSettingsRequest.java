package com.obvivio.ac.schema;

/**
 * Reads the volume's user management settings; it needs nothing beyond the session.
 */
public class GetUserManagementSettingsRequest extends SecuredRequest {
}
