/*
 * Stand-in for the host framework: the transfer service that TransferManagerImpl implements.
 */
package com.amazon.ebook.pl.service;

import com.amazon.ebook.pl.service.event.TransferCallback;

import java.util.List;
import java.util.Map;

public interface TransferService extends TransferManager
{
    Transfer download(String id, String url, String username, int userin, List host, int filename, String portno, TransferCallback callback);
    Transfer downloadSync(String id, String url, String username, int userin, List host, int filename, String portno);
    Transfer upload(String id, String url, String username, String portno, int password, List filepath, int filename, String authtoken, String hostname, TransferCallback callback);
    Transfer uploadSync(String id, String url, String username, String portno, int password, List filepath, int filename, String authtoken, String hostname);
    Transfer modify(Transfer userId, int host, List filename, int portno);
    Transfer cancel(Transfer ro);
    List cancelAll();
    Transfer getTransferRequest(int transferId);
    Transfer getTransferRequest(String pName);
    Map getTransferRequests();
    void forceProgressStatus(int transferId);
    void dumpTransferQueues();
}
