/*
 * Stand-in for the host framework: the IPC bus interface that LipcImpl implements.
 */
package com.amazon.kindle.util.lipc.impl;

import com.amazon.kindle.util.lipc.LipcException;
import com.amazon.kindle.util.lipc.LipcPropertyProvider;
import com.amazon.kindle.util.lipc.LipcPropertyProviderNew;
import com.amazon.kindle.util.lipc.LipcRequest;

import java.util.List;

public interface Lipc
{
    List accessProperty(long lHandle, String multiTargetName, String propertyName, List in) throws LipcException;
    List accessDynamicProperty(long lHandle, String multiTargetName, String propertyName, List in) throws LipcException;
    void close(long lHandle) throws LipcException;
    int getIntProperty(long lHandle, String multiTargetName, String propertyName) throws LipcException;
    String getStringProperty(long lHandle, String multiTargetName, String propertyName) throws LipcException;
    int getDynamicIntProperty(long lHandle, String multiTargetName, String propertyName) throws LipcException;
    String getDynamicStringProperty(long lHandle, String multiTargetName, String propertyName) throws LipcException;
    long open(String name) throws LipcException;
    void requestAlias(long lHandle, String alias) throws LipcException;
    void postEvent(long lHandle, String eventName, List payloadList) throws LipcException;
    void registerProperty(long lHandle, String propertyName, LipcPropertyProvider iface, int propertySupports, int accessType) throws LipcException;
    void registerProperty(long lHandle, String propertyName, LipcPropertyProviderNew lppn, int propertySupports, int accessType) throws LipcException;
    void setProperty(long lHandle, String multiTargetName, String propertyName, int value) throws LipcException;
    void setProperty(long lHandle, String multiTargetName, String propertyName, String value) throws LipcException;
    void setDynamicProperty(long lHandle, String multiTargetName, String propertyName, int value) throws LipcException;
    void setDynamicProperty(long lHandle, String multiTargetName, String propertyName, String value) throws LipcException;
    void subscribeTo(long lHandle, String eventName, String multiTargetName, LipcEventHandler iface) throws LipcException;
    void unregisterProperty(long lHandle, String propertyName) throws LipcException;
    void unsubscribeFrom(long lHandle, String eventName, String multiTargetName) throws LipcException;
    boolean isLipcEventThread();
    Object methodCall(long lHandle, LipcRequest request) throws LipcException;
}
