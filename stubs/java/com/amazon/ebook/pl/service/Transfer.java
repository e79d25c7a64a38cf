/*
 * Stand-in for the host framework: a transfer request as the framework sees it.
 */
package com.amazon.ebook.pl.service;

public interface Transfer
{
    int getErrorCode();
    int getId();
    String getName();
    int getStatus();
}
