package com.torvolor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a class of the build in a child JVM, as the README starts it, and gathers its output.
 */
public class ChildJvm
{
    public final int exitCode;
    public final String output;

    private ChildJvm(int exitCode, String output)
    {
        this.exitCode = exitCode;
        this.output = output;
    }

    public static ChildJvm run(int timeoutSeconds, String mainClass, String[] args) throws Exception
    {
        List cmd = new ArrayList(Arrays.asList(new String[] {
            System.getProperty("java.home") + "/bin/java",
            "-cp", "target/classes:target/test-classes:target/lib/*",
            "-Djava.library.path=target/native", "--add-opens", "java.base/java.io=ALL-UNNAMED", mainClass }));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectErrorStream(true);
        pb.redirectOutput(File.createTempFile("child", ".out"));
        Process p = pb.start();
        if (!p.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError(mainClass + " did not end in " + timeoutSeconds + " s");
        }
        InputStream in = new java.io.FileInputStream(pb.redirectOutput().file());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return new ChildJvm(p.exitValue(), out.toString());
    }
}
