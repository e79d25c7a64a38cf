/*
 * Stand-in for the host framework: the service-side property provider; the IPC-side interface declares its method.
 */
package com.amazon.ebook.pl.service;

public interface LipcPropertyProvider extends com.amazon.kindle.util.lipc.LipcPropertyProvider
{
}
