/*
 * Stand-in for the host framework: the application registry interface.
 */
package com.amazon.ebook.pl.registry;

import java.net.URI;
import java.util.List;

public interface AppRegistry
{
    void close();
    List getHandlerIds() throws RegistryException;
    List getHandlerIds(String interfaceId, String contentId) throws RegistryException;
    List getContentIds() throws RegistryException;
    String getDefaultHandlerId(String interfaceId, String contentId) throws RegistryException;
    List getInterfaces(String contentId) throws RegistryException;
    String getMimeType(URI locationUri) throws RegistryException;
    String getExtension(String mimetype) throws RegistryException;
    String getProperty(String handlerId, String key) throws RegistryException;
    void open() throws RegistryException;
    void register(String json) throws RegistryException;
    void unregister(String handlerId, String interfaceId) throws RegistryException;
    void unregister(String handlerId) throws RegistryException;
    void setDefaultHandlerId(String interfaceId, String contentId, String handlerId) throws RegistryException;
}
