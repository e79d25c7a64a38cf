package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.SpeechOutput;

/**
 * The speech output service.
 */
public class SpeechOutputService implements SpeechOutput
{
}
