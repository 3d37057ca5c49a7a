/*
 * Carries one slot per kind of change, each held as a nullable bean: users and user groups, jobs
 * with their notices and schedules, files and folders, and channels. Callers fill the slots they
 * need through the setters and read them back through the getters. Nothing in the class checks how
 * many slots are set, so any mix, including none, is accepted and passed along as is.
 */
package com.obvivio.schemas;

public class TransactionOperation implements java.io.Serializable
{
	/**
	 * Every field starts as null and stays null until its setter is called; a null slot is how an
	 * unused operation is represented here.
	 */
	private CreateUser createUser;
	private CreateUserGroup createUserGroup;
	private DeleteUser deleteUser;
	private DeleteUserGroup deleteUserGroup;
	private UpdateUser updateUser;
	private UpdateUserGroup updateUserGroup;
	private DeleteJob deleteJob;
	private DeleteJobNotice deleteJobNotice;
	private DeleteJobSchedule deleteJobSchedule;
	/**
	 * File and folder operations: each slot holds its own request bean, and setting one does not
	 * clear the others.
	 */
	private CopyFile copyFile;
	private CreateFolder createFolder;
	private DeleteFile deleteFile;
	private MoveFile moveFile;
	private UpdateFile updateFile;
	/**
	 * Channel operations follow the same pattern: the caller's reference is stored and returned
	 * without copying, so later changes to that bean are seen by whoever holds this operation.
	 */
	private CreateChannel createChannel;
	private DeleteChannel deleteChannel;
	private UpdateChannel updateChannel;

	/**
	 * Accessors are plain pass-throughs with no validation, so a null argument simply empties the
	 * slot.
	 */
	public CreateUser getCreateUser() { return createUser; }
	public void setCreateUser(CreateUser createUser) { this.createUser = createUser; }
	public CreateUserGroup getCreateUserGroup() { return createUserGroup; }
	public void setCreateUserGroup(CreateUserGroup createUserGroup) { this.createUserGroup = createUserGroup; }
	public DeleteUser getDeleteUser() { return deleteUser; }
	public void setDeleteUser(DeleteUser deleteUser) { this.deleteUser = deleteUser; }
	public DeleteUserGroup getDeleteUserGroup() { return deleteUserGroup; }
	public void setDeleteUserGroup(DeleteUserGroup deleteUserGroup) { this.deleteUserGroup = deleteUserGroup; }
	public UpdateUser getUpdateUser() { return updateUser; }
	public void setUpdateUser(UpdateUser updateUser) { this.updateUser = updateUser; }
	public UpdateUserGroup getUpdateUserGroup() { return updateUserGroup; }
	public void setUpdateUserGroup(UpdateUserGroup updateUserGroup) { this.updateUserGroup = updateUserGroup; }
	public DeleteJob getDeleteJob() { return deleteJob; }
	public void setDeleteJob(DeleteJob deleteJob) { this.deleteJob = deleteJob; }
	public DeleteJobNotice getDeleteJobNotice() { return deleteJobNotice; }
	public void setDeleteJobNotice(DeleteJobNotice deleteJobNotice) { this.deleteJobNotice = deleteJobNotice; }
	public DeleteJobSchedule getDeleteJobSchedule() { return deleteJobSchedule; }
	public void setDeleteJobSchedule(DeleteJobSchedule deleteJobSchedule) { this.deleteJobSchedule = deleteJobSchedule; }
	public CopyFile getCopyFile() { return copyFile; }
	public void setCopyFile(CopyFile copyFile) { this.copyFile = copyFile; }
	public CreateFolder getCreateFolder() { return createFolder; }
	public void setCreateFolder(CreateFolder createFolder) { this.createFolder = createFolder; }
	public DeleteFile getDeleteFile() { return deleteFile; }
	public void setDeleteFile(DeleteFile deleteFile) { this.deleteFile = deleteFile; }
	public MoveFile getMoveFile() { return moveFile; }
	public void setMoveFile(MoveFile moveFile) { this.moveFile = moveFile; }
	public UpdateFile getUpdateFile() { return updateFile; }
	public void setUpdateFile(UpdateFile updateFile) { this.updateFile = updateFile; }
	public CreateChannel getCreateChannel() { return createChannel; }
	public void setCreateChannel(CreateChannel createChannel) { this.createChannel = createChannel; }
	public DeleteChannel getDeleteChannel() { return deleteChannel; }
	public void setDeleteChannel(DeleteChannel deleteChannel) { this.deleteChannel = deleteChannel; }
	public UpdateChannel getUpdateChannel() { return updateChannel; }
	public void setUpdateChannel(UpdateChannel updateChannel) { this.updateChannel = updateChannel; }
}
