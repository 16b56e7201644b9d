/*
 * Stand-in for the logger interface of the Tentackle framework (org.tentackle.util.Logger), which
 * loads os.log.TentackleLogger as a plug-in and is not served by any registry. It holds only the
 * members that TentackleLogger implements.
 */
package org.tentackle.util;

public interface Logger {

    enum Level {
        FINEST, FINER, FINE, INFO, WARNING, SEVERE
    }

    boolean isLoggable(Level level);

    void log(Level level, String msg, Throwable t);

    void finest(String msg);

    void finest(String msg, Throwable t);

    void finer(String msg);

    void finer(String msg, Throwable t);

    void fine(String msg);

    void fine(String msg, Throwable t);

    void info(String msg);

    void info(String msg, Throwable t);

    void warning(String msg);

    void warning(String msg, Throwable t);

    void severe(String msg);

    void severe(String msg, Throwable t);

    boolean isFinestLoggable();

    boolean isFinerLoggable();

    boolean isFineLoggable();

    boolean isInfoLoggable();

    boolean isWarningLoggable();

    boolean isSevereLoggable();

    MappedDiagnosticContext getMappedDiagnosticContext();

    void logStacktrace(Level level, Throwable t);

    void logStacktrace(Throwable t);

    Object getLoggerImpl();
}
