package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.NetworkManager;

/**
 * The network service.
 */
public class NetworkService implements NetworkManager
{
}
