/*
 * Stand-in for the host framework: the failure of a platform service.
 */
package com.amazon.ebook.pl.service;

public class ServiceException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public ServiceException(String message, int errorCode)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
