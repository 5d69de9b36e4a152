package com.wm.utils.io;

/**
 * Thrown when a resource, file or class can't be found or read.
 */
public class NotLoadedException extends Exception
{
    public NotLoadedException(String message)
    {
        super(message);
    }

    public NotLoadedException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
