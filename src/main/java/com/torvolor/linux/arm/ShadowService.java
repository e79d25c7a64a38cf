package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.ShadowManager;

/**
 * The shadow service.
 */
public class ShadowService implements ShadowManager
{
}
