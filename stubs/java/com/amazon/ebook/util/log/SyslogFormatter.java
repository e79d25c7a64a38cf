/*
 * Stand-in for the host framework: the formatter of syslog lines.
 */
package com.amazon.ebook.util.log;

public class SyslogFormatter extends LogFormatter
{
}
