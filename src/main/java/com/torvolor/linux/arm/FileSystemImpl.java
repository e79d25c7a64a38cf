/*
 * Maps file system operations onto static helpers in Util and reports "/" as the root. openFile
 * returns a FileDescriptor whose private fd field is set through reflection to the number from
 * Util.openFile.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.FileSystemBase;
import com.amazon.ebook.util.log.Log;
import com.torvolor.util.fs.Util;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;

public class FileSystemImpl extends FileSystemBase {

	private static final Log LOG = Log.tm("FileSystemImpl");

	public FileSystemImpl() {
	}

	public String getRoot() {
		return "/";
	}

	public boolean canWrite(String path) throws IOException {
		return !Util.isReadOnly(path);
	}

	public void setWritable(String filePath, boolean writable)
			throws IOException {
		// Throws IOException whenever the Util call reports failure, whether it was setting or
		// clearing the read-only flag.
		boolean ok;
		if (writable) {
			ok = Util.clearReadOnly(filePath);
		} else {
			ok = Util.setReadOnly(filePath);
		}
		if(!ok) {
			throw new IOException("Cannot set writable flag");
		}
	}

	public FileDescriptor openFile(String filePath, int mode) throws IOException {
		FileDescriptor fdObj = new FileDescriptor();
		try {
			// Reflection failures are only logged. The descriptor then stays unset, and the
			// valid() check below turns that into an IOException.
			Field f = fdObj.getClass().getDeclaredField("fd");
			f.setAccessible(true);
			int fdValue = Util.openFile(filePath, mode);
			f.setInt(fdObj, fdValue);
		} catch (SecurityException e) {
			LOG.a(Log.fuv, null, "SecurityException");
		} catch (NoSuchFieldException e) {
			LOG.a(Log.fuv, null, "NoSuchFieldException");
		} catch (IllegalArgumentException e) {
			LOG.b(Log.fuv, null,
					"IllegalArgumentException", e);
		} catch (IllegalAccessException e) {
			LOG.b(Log.fuv, null,
					"IllegalAccessException", e);
		}
		// valid() is false while fd is -1, so a -1 returned by Util.openFile also ends up here.
		if (!fdObj.valid()) {
			throw new IOException("Cannot Open " + filePath);
		}
		return fdObj;
	}

	@Override
	public void flushPendingWrites() {
		Util.flushPendingWrites();
	}

}
