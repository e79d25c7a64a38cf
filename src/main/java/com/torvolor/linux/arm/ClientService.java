package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.ClientManager;

/**
 * The client service.
 */
public class ClientService implements ClientManager
{
}
