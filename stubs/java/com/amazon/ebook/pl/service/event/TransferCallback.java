/*
 * Stand-in for the host framework: the callback told of each status update of a transfer.
 */
package com.amazon.ebook.pl.service.event;

import com.amazon.ebook.pl.service.Transfer;

public interface TransferCallback
{
    void transferStatusChanged(Transfer transfer);
}
