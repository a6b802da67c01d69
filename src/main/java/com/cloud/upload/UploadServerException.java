package com.cloud.upload;

/**
 * Carries a server error code and message.
 */
public class UploadServerException extends Exception
{	
	private static final long serialVersionUID = 5830318900249412650L;

	public UploadServerException(){}
	public UploadServerException(String message){super(message);}
}
