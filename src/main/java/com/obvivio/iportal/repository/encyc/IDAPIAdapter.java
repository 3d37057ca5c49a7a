package com.obvivio.iportal.repository.encyc;

import com.obvivio.repository.file.RepositoryFilePermissionException;
import com.obvivio.schemas.LoginResponse;

import java.rmi.RemoteException;

/**
 * Logs a user in to the repository of a portal session.
 */
public interface IDAPIAdapter {

	/**
	 * login() takes no arguments, so credentials reach it only through these setters.
	 */
	void setUsername(String username);

	void setPassword(String password);

	/**
	 * @throws RepositoryFilePermissionException when the repository refuses the credentials
	 * @throws RemoteException when the report server cannot be reached
	 */
	LoginResponse login() throws RepositoryFilePermissionException, RemoteException;
}
