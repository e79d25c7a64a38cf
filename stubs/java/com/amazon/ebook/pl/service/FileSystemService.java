/*
 * Stand-in for the host framework: the platform service interface that this bundle implements.
 */
package com.amazon.ebook.pl.service;

import java.io.FileDescriptor;
import java.io.IOException;

public interface FileSystemService
{
    String getRoot();
    boolean canWrite(String path) throws IOException;
    void setWritable(String filePath, boolean writable) throws IOException;
    FileDescriptor openFile(String filePath, int mode) throws IOException;
    void flushPendingWrites();
}
