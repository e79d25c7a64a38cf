/*
 * Wraps a native application registry behind a reference-counted open/close pair. open() calls
 * _open with the path given to the constructor only on the first open, and keeps the returned int
 * handle. close() releases that handle only when the count falls back to zero. Every query and
 * update method is synchronized, rejects null string arguments with a NullPointerException, then
 * passes the current handle and its arguments to a matching static native method. Methods called
 * before any open, or after the last close, pass handle 0.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.registry.AppRegistry;
import com.amazon.ebook.pl.registry.RegistryException;
import com.amazon.ebook.util.log.Log;
import com.amazon.ebook.util.log.LogMessage;

import java.net.URI;
import java.util.List;

/**
 * A native implementation of AppRegistry.
 */
public class AppRegistryImpl implements AppRegistry
{

    /**
     * Native registry reference returned by _open. It is 0 before the first open and after the
     * last close, and it is the first argument of every native call, since the native methods are
     * static and keep no per-instance state.
     */
    private int  handle;
    /**
     * Number of open() calls not yet matched by close(). Only the change from 0 to 1 opens the
     * native registry, and only the change from 1 to 0 closes it.
     */
    private int  openCount;
    /**
     * Path handed to _open. It stays null when the no-argument constructor is used, and how null
     * is handled is left to the native side.
     */
    private String registryPath;
    
    private final static Log LOG = Log.tm("AppRegistryImpl");
    private final static LogMessage openFailedMessage = new LogMessage("OpenFailed",new String[] { "refcnt" });
    private final static LogMessage closeFailedMessage = new LogMessage("CloseFailed",new String[] { "mreg" });
    
    static
    {
        // Loaded in the static initializer so the native methods are bound before any instance can
        // call them.
        System.loadLibrary("appregjni");
    }
        
    public AppRegistryImpl() {
    }
    
    public AppRegistryImpl(String reg) {
    	registryPath = reg;
    }
    
    /**
     * Decrements the open count and releases the native handle only when the count reaches zero:
     * after two opens, the first close leaves the registry open. A close with no matching open
     * changes nothing and only logs the current handle value.
     */
    public synchronized void close()
    {
        if (openCount > 0)
        {
            openCount -= 1;
            if (openCount == 0)
            {
                _close(handle);
                handle = 0;
            }
        }
        else
        {
            LOG.a(closeFailedMessage,new String[] {Integer.toString(handle)},"Closing database without opening!");
        }
    }
        
    public synchronized List getHandlerIds()
    throws RegistryException
    {
        return _getHandlerIds(handle);
    }
        
           
    public synchronized List getHandlerIds(String interfaceId, String contentId)
    throws RegistryException
    {
        // Checked before the native call so a null never reaches native code. When both arguments
        // are null, the message names interfaceId.
        if ((interfaceId == null) || (contentId == null))
        {
            throw new NullPointerException((interfaceId==null) ? 
                                                "interface" : "contentId");
        }
        return _getHandlerIds(handle,interfaceId,contentId);
    }
               
    public synchronized List getContentIds()
    throws RegistryException
    {
        return _getContentIds(handle);
    }
    
    public synchronized String getDefaultHandlerId(String interfaceId,String contentId)
    throws RegistryException
    {
        if ((interfaceId == null) || (contentId == null))
        {
            throw new NullPointerException((interfaceId==null) ? 
                                            "interface" : "contentId");
        }            
        return _getDefaultHandlerId(handle,interfaceId,contentId);
    }
    
    
    public synchronized List getInterfaces(String contentId)
    throws RegistryException
    {
        if (contentId == null)
        {
            throw new NullPointerException("contentId");
        }            
        return _getInterfaces(handle,contentId);
    }
            
    public synchronized String getMimeType(URI locationUri)
    throws RegistryException
    {
        if (locationUri == null)
        {
            throw new NullPointerException("locationUri");
        }                    
        
        // The URI reaches native code only as its toString() form.
        return _getMimeType(handle,locationUri.toString());
    }
    
    public synchronized String getExtension(String mimetype) throws RegistryException {
        if (mimetype == null)
        {
            throw new NullPointerException("mimetype");
        }                    
        
        return _getExtension(handle,mimetype);
	}

    public synchronized String getProperty(String handlerId,String key)
    throws RegistryException
    {
        
        if ((handlerId == null) || (key == null))
        {
            throw new NullPointerException((handlerId==null) ? "handlerId" : "key");
        }    
        
        return _getProperty(handle,handlerId,key);
    }
    
    public synchronized void open() throws RegistryException
    {
        try {
            // The post-increment compares the old count, so only the call that moves it from 0 to
            // 1 runs _open. For example, three opens leave openCount at 3 after a single _open.
            if (openCount++ == 0)
                handle = _open(registryPath);
            
        }
        catch (RuntimeException e) {
            // The logged count is the value after the increment.
            LOG.a(openFailedMessage,new String[] {Integer.toString(openCount)},"Runtime exception");
            // On failure the count is set to 0, not restored to its earlier value. Any earlier
            // opens are dropped with it, and the next open() calls _open again.
            openCount = 0;
            throw e;
        }
        catch (com.amazon.ebook.pl.registry.RegistryException e) {
            LOG.a(openFailedMessage,new String[] {Integer.toString(openCount)},"Registry exception");
            openCount = 0;
            throw e;
        }                
    }
    
    public synchronized void register(String json)
    throws com.amazon.ebook.pl.registry.RegistryException
    {
        if (json == null)
        {
            throw new NullPointerException("json");
        }            
        _register(handle,json);
    }
        

    public synchronized void unregister(String handlerId,String interfaceId) throws RegistryException
    {
        if ((interfaceId == null) || (handlerId== null))
        {
                throw new NullPointerException((interfaceId==null) ? 
                                                    "interface" : "handlerId");
        }            
        // The native call takes handlerId before interfaceId, the same order as the public
        // signature.
        _unregister(handle,handlerId,interfaceId);        
    }
        
    public synchronized void unregister(String handlerId) throws RegistryException
    {
        if (handlerId == null)
        {
                throw new NullPointerException("handlerId");
        }            
        _unregister(handle,handlerId);
    }
    
    public synchronized void setDefaultHandlerId(String interfaceId,
                                    String contentId,
                                    String handlerId)
    throws RegistryException
    {
        if ((interfaceId == null) || (contentId == null) || (handlerId == null ))
        {
            // When several arguments are null, the reported name follows the order interfaceId,
            // then handlerId, then contentId.
            throw new NullPointerException((interfaceId==null) ? 
                                    "interface" :  (handlerId==null) ? "handlerId" : "contentId");
        }                    
        _setDefaultHandlerId(handle,interfaceId,contentId,handlerId);
    }
    
    private static native void _close(int ref);
    private static native List _getHandlerIds(int ref)
    throws RegistryException;
    
    private static native List _getHandlerIds(int handle,String interfaceId, String contentId)
    throws RegistryException;
       
    private static native List _getContentIds(int ref)
    throws RegistryException;

    private static native String _getDefaultHandlerId(int ref,
                                                       String interfaceId,
                                                       String contentId)
    throws RegistryException;
    
    private static native List _getInterfaces(int ref,
                                                String contentId)
    throws RegistryException;
       
    private static native String _getMimeType(int ref,
                                               String locationUri)
    throws RegistryException;

    private static native String _getExtension(int ref,
            String mimetype)
    throws RegistryException;

    private static native String _getProperty(int ref,
                                                String handlerId,
                                                String key)
    throws RegistryException;
    
    private static native int _open(String regPath)
    throws RegistryException;
    
    private static native void _setDefaultHandlerId(int ref,
                                                      String interfaceId,
                                                      String contentId,
                                                      String handlerId)
    throws RegistryException;

    private static native void _register(int ref,String json)
    throws RegistryException;


    private static native void _unregister(int ref,String handlerId)
    throws RegistryException;


    private static native void _unregister(int ref,String handlerId,String interfaceId)
    throws RegistryException;

}
