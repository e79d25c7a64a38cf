/*
 * Stand-in for the host framework: an interface of the older service provider; nothing calls a member of it.
 */
package com.amazon.ebook.pl.service;

public interface CacheManager
{
}
