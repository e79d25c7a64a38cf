package com.torvolor.util.misc;

import static org.junit.Assert.assertEquals;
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
        ChildJvm run = ChildJvm.run(60, "com.torvolor.util.misc.DisplayFile", new String[] { text.getPath() });
        assertEquals(run.output, 0, run.exitCode);
    }

    @Test
    public void wrongArgumentCountPrintsUsage() throws Exception
    {
        ChildJvm run = ChildJvm.run(60, "com.torvolor.util.misc.DisplayFile", new String[0]);
        assertEquals(1, run.exitCode);
        assertTrue(run.output, run.output.contains("usage: DisplayFile [-|filename]"));
    }
}
