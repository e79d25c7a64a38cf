/*
 * Stand-in for the host framework: a failure of the registry.
 */
package com.amazon.ebook.pl.registry;

public class RegistryException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RegistryException(String message)
    {
        super(message);
    }
}
