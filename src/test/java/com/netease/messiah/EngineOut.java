/*
 * Replaces System.out and keeps everything printed in memory for text(); println(String) lines,
 * and only those, are also echoed to the stream it replaced, and release() puts that stream back.
 */
package com.netease.messiah;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Keeps what the engine stand-in prints on System.out, and still prints it. */
public class EngineOut extends PrintStream {
    private final ByteArrayOutputStream seen;
    private final PrintStream original;

    private EngineOut(ByteArrayOutputStream seen, PrintStream original) {
        // Autoflush is on, and output goes straight into seen.
        super(seen, true);
        this.seen = seen;
        this.original = original;
    }

    public static EngineOut capture() {
        EngineOut out = new EngineOut(new ByteArrayOutputStream(), System.out);
        System.setOut(out);
        return out;
    }

    @Override
    public void println(String line) {
        super.println(line);
        original.println(line);
    }

    public String text() {
        return seen.toString();
    }

    public void release() {
        System.setOut(original);
    }
}
