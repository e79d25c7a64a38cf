/*
 * Stand-in for the host framework: formats one log line.
 */
package com.amazon.ebook.util.log;

public class LogFormatter
{
    public String format(String name, String id, String[] args, String text, Throwable t)
    {
        StringBuffer sb = new StringBuffer(name);
        if (id != null) {
            sb.append(' ').append(id);
        }
        if (args != null) {
            sb.append(" [");
            for (int i = 0; i < args.length; i++) {
                sb.append(i == 0 ? "" : ", ").append(args[i]);
            }
            sb.append(']');
        }
        if (text != null && text.length() > 0) {
            sb.append(' ').append(text);
        }
        if (t != null) {
            sb.append(": ").append(t);
        }
        return sb.toString();
    }
}
