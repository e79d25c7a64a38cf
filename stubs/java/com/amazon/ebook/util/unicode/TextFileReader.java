/*
 * Stand-in for the host framework: reads a text file.
 */
package com.amazon.ebook.util.unicode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class TextFileReader
{
    public static String readFile(String path)
    {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + path, e);
        }
    }
}
