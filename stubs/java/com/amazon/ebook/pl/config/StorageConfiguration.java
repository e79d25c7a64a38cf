/*
 * Stand-in for the host framework: an interface of the older service provider; nothing calls a member of it.
 */
package com.amazon.ebook.pl.config;

public interface StorageConfiguration
{
}
