/*
 * Stand-in for the host framework: the base of the file system service.
 */
package com.amazon.ebook.pl.service;

import java.io.FileDescriptor;
import java.io.IOException;

public abstract class FileSystemBase implements FileSystemService, FileManager
{
    public abstract String getRoot();

    public abstract boolean canWrite(String path) throws IOException;

    public abstract void setWritable(String filePath, boolean writable) throws IOException;

    public abstract FileDescriptor openFile(String filePath, int mode) throws IOException;

    public abstract void flushPendingWrites();
}
