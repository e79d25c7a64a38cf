/*
 * Stand-in for the host framework: the transfer service that TransferManagerImpl implements.
 */
package com.amazon.ebook.pl.service;

import com.amazon.ebook.pl.service.event.TransferCallback;

import java.util.List;
import java.util.Map;

public interface TransferService extends TransferManager
{
    Transfer download(String name, String url, String path, int priority, List headers, int timeout, String authToken, TransferCallback callback);
    Transfer downloadSync(String name, String url, String path, int priority, List headers, int timeout, String authToken);
    Transfer upload(String name, String url, String path, String contentType, int priority, List headers, int timeout, String authToken, String host, TransferCallback callback);
    Transfer uploadSync(String name, String url, String path, String contentType, int priority, List headers, int timeout, String authToken, String host);
    Transfer modify(Transfer transfer, int priority, List headers, int timeout);
    Transfer cancel(Transfer transfer);
    List cancelAll();
    Transfer getTransferRequest(int transferId);
    Transfer getTransferRequest(String pName);
    Map getTransferRequests();
    void forceProgressStatus(int transferId);
    void dumpTransferQueues();
}
