package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.UserManager;

/**
 * The user service.
 */
public class UserService implements UserManager
{
}
