package com.torvolor.util.fs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Util {
    /* native calls */
    public static native boolean setReadOnly(String path);
    public static native boolean clearReadOnly(String path);
    public static native boolean isReadOnly(String path);
    public static native int openFile(String path, int mode);
    public static native int getFreeSpace(String path);
    public static native int getCapacity(String path);
    public static native void flushPendingWrites();

    // return result
    public static final int NOT_MOUNTED            = 0;
    public static final int MOUNTED                = 1;
    public static final int READ_WRITE             = 0;
    public static final int READ_ONLY              = 2;

    /**
     * Reads the whole mount table into memory, then searches it for the path as a mount point.
     * Only the first match is examined.
     */
    public static int getMountFlags(String path) throws UtilException {
        final String PROC_MOUNTS = "/proc/mounts";
        BufferedReader in = null;
        StringBuffer sb = new StringBuffer();
        int mountFlags = 0;
        try {
            in = new BufferedReader(new FileReader(PROC_MOUNTS));
            String aLine = null;
            while((aLine = in.readLine()) != null) {
                sb.append(aLine + "\n");
            }
        }
        catch (FileNotFoundException e) {
            throw new UtilException( PROC_MOUNTS + " not found");
        }
        catch (IOException ie) {
            throw new UtilException("cannot read from " + PROC_MOUNTS);
        }
        finally
        {
            try
            {
                if(in != null)
                {
                    in.close();
                }
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
        }

        // The path is matched as a whole mount point column, with a space on each side; the
        // matched line is taken from there to the end of that line, which leaves out the device
        // column but keeps the options column.
        int index = sb.indexOf(" " + path + " ");
        if (index != -1) {
            mountFlags |= MOUNTED;
            // lookup the line and determine read-only
            int indexEOL = sb.indexOf("\n", index);
            // If the match is on the last line and it has no newline, no read-only check is done.
            // Every appended line ends in "\n", though, so this case does not arise here.
            if (indexEOL != -1) {
                String aLine = sb.substring(index, indexEOL);
                // Note: the leading space and trailing comma on " ro,"
                // are so that we only find options for this mount
                // not another mount with ro in the path
                if (aLine != null && aLine.indexOf(" ro,") != -1) {
                    mountFlags |= READ_ONLY;
                }
            }
        }

        return mountFlags;
    }

    /**
     * Removes any existing non-directory file at the name, then creates a FIFO with the external
     * mkfifo tool. Returns null if mkfifo exits with a nonzero status. Blocks until the process
     * finishes.
     */
    public static File openPipe(String pipeName) throws IOException, InterruptedException
    {
        File returnFile = null;
        Process process = null;
        
        if(pipeName == null)
        {
            throw new IllegalArgumentException( "Input name for open pipe can not be null" );
        }

        // create file with pipe name
        File createFile = new File( pipeName );
        if(createFile.exists())
        {
            if(createFile.isDirectory() ||  !createFile.delete() )
            {
                throw new IOException("Could not delete existing pipe file");
            }
        }
        String[] cmd = { "mkfifo", pipeName };
        process = Runtime.getRuntime().exec(cmd);

        if (process.waitFor() == 0) {// successful
            returnFile = new File(pipeName);
        }

        return returnFile;
    }
    
    /**
     * Gives true if the file is already gone or was deleted successfully.
     */
    public static boolean closePipe( File file )
    {
        if(file == null)
        {
            throw new IllegalArgumentException( "Input file for close pipe can not be null" );
        }
        
        return ( !file.exists() || file.delete() );
    }

    static {
        System.loadLibrary("jnifsutil");
    }
}
