package com.torravik.main;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

class LogcatReader {
    private Context context;

    LogcatReader() {}

    public LogcatReader(Context context) {
        this.context = context;
    }

    /**
     * Dumps this package's AndroidRuntime error lines. Returns them only if some line mentions
     * "exception" and some line contains the package name; otherwise returns "".
     */
    private String readCrashLog() {
        String out = "";
        boolean start = false;
        boolean end = false;
        try {
            String pkgName = context.getPackageName();
            List<String> commandList = new ArrayList<String>();
            commandList.add("logcat");
            commandList.add("-d");
            commandList.add("-v");
            commandList.add("raw");
            commandList.add("-s");
            commandList.add("AndroidRuntime:E");
            commandList.add("-p");
            commandList.add(pkgName);

            Process process = Runtime.getRuntime().exec(
                    commandList.toArray(new String[commandList.size()]));
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 1024);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines containing "thread attach failed" are left out of the text but still count
                // toward the start and end checks.
                if (line.indexOf("thread attach failed") < 0) {
                    out += line + '\n';
                }
                if (!start) {
                    if ((0 <= line.toLowerCase().indexOf("exception"))) {
                        start = true;
                    }
                }
                if (!end) {
                    if (0 <= line.indexOf(pkgName)) {
                        end = true;
                    }
                }
            }
            bufferedReader.close();
            process.destroy();
        } catch (Exception e) {
            return "";
        }

        if (out.length() <= 0 || !start || !end) {
            out = "";
        }

        try {
            // Clears the log buffer so the same crash is not read again on the next run. Failures
            // are ignored.
            Runtime.getRuntime().exec("logcat -c");
        } catch (Exception e) {
        }
        try {
            Log.e("Debug", "Failed to clear log in exec(logcat -c)");
        } catch (Exception e) {
        }
        return out;
    }

    public final String getCrashLog() {
        String crashLog = readCrashLog();
        // A log over 10240 characters is treated the same as no log.
        if (crashLog == "" || crashLog.length() > 10240) {
            crashLog = null;
        }
        return crashLog;
    }
}
