/*
 * Appends multi-line, tree-shaped log entries to text files under a relative directory, with one
 * file per module per UTC day. Each level helper fills a fixed subset of fields and passes the
 * rest as null to log. log makes sure the directory exists, builds the whole entry, then opens the
 * file, appends the entry and closes it again.
 */
package com.jaldavio.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class SnowLogger {

    private static final String LOG_DIR = ".snow/log";
    /**
     * The 'Z' is a literal character, so it is accurate only because the time is taken at UTC
     * offset below.
     */
    private static final DateTimeFormatter TS_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    public static void log(String module, String function, String level, String message,
                           String input, String output, String duration, String context, String error) {
        ensureLogDir();
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        String ts = now.format(TS_FORMATTER);
        // The first ten characters are the yyyy-MM-dd part, so a new file starts each UTC day.
        String date = ts.substring(0, 10);
        // Entries go to module_date.txt inside LOG_DIR, which is resolved against the working
        // directory.
        File file = new File(LOG_DIR, module + "_" + date + ".txt");
        String loc = module + ":" + function;

        StringBuilder sb = new StringBuilder();
        sb.append("[").append(ts).append("] [").append(level).append("] [").append(loc).append("]\n");
        sb.append("  ├─ Message: ").append(message).append("\n");
        // Null optional fields are left out, but the Message line is always written, even for a
        // null message.
        if (input != null)   sb.append("  ├─ Input: ").append(input).append("\n");
        if (output != null)  sb.append("  ├─ Output: ").append(output).append("\n");
        if (duration != null) sb.append("  ├─ Duration: ").append(duration).append("\n");
        if (context != null) sb.append("  ├─ Context: ").append(context).append("\n");
        // Error, when present, becomes the closing branch; otherwise an "(end)" marker closes the
        // entry.
        if (error != null)   sb.append("  └─ Error: ").append(error).append("\n");
        else                  sb.append("  └─ (end)\n");
        sb.append("\n");

        // Append mode keeps earlier entries, and an IOException from opening the file is discarded
        // instead of reaching the caller.
        try (PrintWriter pw = new PrintWriter(new FileWriter(file, true))) {
            pw.print(sb.toString());
        } catch (IOException e) {
            // silenciosamente fallar
        }
    }

    public static void debug(String module, String function, String message, String context) {
        log(module, function, "DEBUG", message, null, null, null, context, null);
    }

    public static void debug(String module, String function, String message, String input, String output, String context) {
        log(module, function, "DEBUG", message, input, output, null, context, null);
    }

    public static void info(String module, String function, String message, String context) {
        log(module, function, "INFO", message, null, null, null, context, null);
    }

    public static void info(String module, String function, String message, String input, String output, String context) {
        log(module, function, "INFO", message, input, output, null, context, null);
    }

    public static void warn(String module, String function, String message, String context, String error) {
        log(module, function, "WARN", message, null, null, null, context, error);
    }

    public static void error(String module, String function, String message, String context, String error) {
        log(module, function, "ERROR", message, null, null, null, context, error);
    }

    /**
     * Creates LOG_DIR and any missing parent directories when it does not exist yet.
     */
    private static void ensureLogDir() {
        File dir = new File(LOG_DIR);
        if (!dir.exists()) dir.mkdirs();
    }
}
