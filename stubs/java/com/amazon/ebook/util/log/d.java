/*
 * Stand-in for the host framework: a logger reached by a short name.
 */
package com.amazon.ebook.util.log;

public class d
{
    private final String name;

    private d(String name)
    {
        this.name = name;
    }

    public static d CBb(String name)
    {
        return new d(name);
    }

    public void eoB(C msg, String[] args, String text)
    {
        LogSystem.log(name, msg.id, args, text, null);
    }
}
