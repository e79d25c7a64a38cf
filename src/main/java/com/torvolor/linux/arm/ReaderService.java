package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.ReaderManager;

/**
 * The reader service.
 */
public class ReaderService implements ReaderManager
{
}
