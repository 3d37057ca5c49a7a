package com.obvivio.ac.schema;

/**
 * The answer to a deletion of users or groups that succeeded: it carries nothing, a failure comes
 * back as an exception.
 */
public class RemoveUserResult {
}
