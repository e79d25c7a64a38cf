package com.torvolor.util.misc;

import static org.junit.Assert.assertTrue;

import com.torvolor.ChildJvm;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class DisplayFileTest
{
    @Test
    public void drawsTextFileAndExits() throws Exception
    {
        File text = File.createTempFile("display", ".txt");
        text.deleteOnExit();
        FileWriter w = new FileWriter(text);
        w.write("first line\n<Serif 24>\nsecond line\n");
        w.close();
        String r = ChildJvm.run(DisplayFile.class.getName(), 60, text.getPath());
        assertTrue(r, r.startsWith("0\n"));
    }

    @Test
    public void wrongArgumentCountPrintsUsage() throws Exception
    {
        String r = ChildJvm.run(DisplayFile.class.getName(), 60);
        assertTrue(r, r.startsWith("1\n") && r.contains("usage: DisplayFile [-|filename]"));
    }
}
