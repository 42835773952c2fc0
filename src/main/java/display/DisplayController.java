/*
 * Holds four display lines and a mode byte under one lock, and refresh() sends all of them to the
 * reader as one payload.
 */
package display;

import java.nio.charset.StandardCharsets;

import reader.ReaderCommands;

/** The reader's text display: lines are collected, then refresh() sends them (command 81). */
public final class DisplayController {
    public static String macAddress;
    private static int mode;
    private static final String[] lines = new String[4];

    public static synchronized void setMode(int newMode) {
        mode = newMode;
    }

    public static synchronized void clear() {
        java.util.Arrays.fill(lines, null);
    }

    public static synchronized void showLine(int line, String text) {
        lines[line] = text;
    }

    public static synchronized void refresh() {
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            text.append(line == null ? "" : line).append('\n');
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.US_ASCII);
        byte[] payload = new byte[bytes.length + 1];
        payload[0] = (byte) mode;
        System.arraycopy(bytes, 0, payload, 1, bytes.length);
        ReaderCommands.send(81, payload, new byte[2048]);
    }
}
