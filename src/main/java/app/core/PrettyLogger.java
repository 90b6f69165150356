/*
 * Implements LogFormatter with a nested Settings holder whose defaults are two methods, offset
 * zero, thread info shown and the tag PRETTY_LOGGER.
 */
package app.core;

public class PrettyLogger implements LogFormatter {

    public PrettyLogger(Settings settings, PrettyLoggerToken printerSettings) {

    }

    public static class Settings {
        public int methodCount = 2;
        public int methodOffset = 0;
        public boolean showThreadInfo = true;
        public LogOutput printer;
        public String tag = "PRETTY_LOGGER";

        public Settings(PrettyLoggerToken printerSettings) {

        }

    }
}
