package com.torvolor;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Runs a main class in a new JVM on the build's classes and native stand-ins. */
public class ChildJvm {

    /** Answers the exit code (-1 when it outlived timeout seconds), a newline, then stdout and stderr together. */
    public static String run(String main, int timeout) throws Exception {
        File out = File.createTempFile("child", ".out");
        ProcessBuilder b = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java",
                "-cp", "target/classes:target/test-classes:target/lib/*", "-Djava.library.path=target/native",
                "--add-opens", "java.base/java.io=ALL-UNNAMED", main });
        Process p = b.redirectErrorStream(true).redirectOutput(out).start();
        boolean done = p.waitFor(timeout, TimeUnit.SECONDS);
        if (!done) {
            p.destroyForcibly();
        }
        String s = new String(Files.readAllBytes(out.toPath()));
        out.delete();
        return (done ? p.exitValue() : -1) + "\n" + s;
    }
}
