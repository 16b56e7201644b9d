/*
 * Adapts Tentackle's Logger interface onto a java.util.logging logger. A static cache hands out
 * one wrapper per name, created from LogFactory on first request. Each wrapper translates
 * Tentackle levels to java.util.logging levels and forwards messages, using the throwable-taking
 * overload only when a throwable is given. isLoggable asks the delegate, while the six per-level
 * checks return true without consulting it.
 */
package os.log;

import java.util.HashMap;

import org.tentackle.util.Logger;
import org.tentackle.util.MappedDiagnosticContext;

/**
 * Wraps a native logger implementation and delegate all calls from Tentackle.
 * 
 */
public class TentackleLogger implements Logger {

    /**
     * Wrappers keyed by logger name; the map is also getLogger's lock, so concurrent first
     * requests for one name create a single wrapper.
     */
    private static final HashMap<String,TentackleLogger> loggers = new HashMap<>();
    
    /**
     * Returns the cached wrapper for name, creating and storing it on the first call; later calls
     * with the same name get that same instance.
     */
    public static TentackleLogger getLogger(String name) {
        synchronized(loggers) {
            TentackleLogger logger = loggers.get(name);
            if (logger==null) {
                logger = new TentackleLogger(LogFactory.getLogger(name));
                loggers.put(name, logger);
            }
            return logger;
        }
    }
    
    
    // --------- the delegate instance

    private java.util.logging.Logger delegate;
    
    
    // --------- implementation of Logger
    
    public TentackleLogger(java.util.logging.Logger delegate) {
        this.delegate = delegate;
    }
    
    
    // --------------------- logging methods ----------------------------------
    
    private java.util.logging.Level translateLevel(Logger.Level level) {
        // Maps each Tentackle level to the java.util.logging level of the same name; any level not
        // listed, SEVERE included, falls to the default and becomes SEVERE.
        switch (level) {
            case FINEST:
                return java.util.logging.Level.FINEST;
            case FINER:
                return java.util.logging.Level.FINER;
            case FINE:
                return java.util.logging.Level.FINE;
            case INFO:
                return java.util.logging.Level.INFO;
            case WARNING:
                return java.util.logging.Level.WARNING;
            default:
                return java.util.logging.Level.SEVERE;
        }
    }

    @Override
    public boolean isLoggable(Logger.Level level) {
        return delegate.isLoggable(translateLevel(level));
    }
    
    @Override
    public void log(Logger.Level level, String msg, Throwable t) {
        // Picks the overload by whether a throwable is present: the message-only form is used when
        // t is null.
        if (t==null)
            delegate.log(translateLevel(level), msg);
        else
            delegate.log(translateLevel(level), msg, t);
    }
    
    @Override
    public void finest(String msg) {
        // The single-argument level methods call the delegate's matching method directly, skipping
        // translateLevel; the throwable forms go through log instead.
        delegate.finest(msg);
    }

    @Override
    public void finest(String msg, Throwable t) {
        log(Logger.Level.FINEST, msg, t);
    }

    @Override
    public void finer(String msg) {
        delegate.finer(msg);
    }

    @Override
    public void finer(String msg, Throwable t) {
        log(Logger.Level.FINER, msg, t);
    }

    @Override
    public void fine(String msg) {
        delegate.fine(msg);
    }

    @Override
    public void fine(String msg, Throwable t) {
        log(Logger.Level.FINE, msg, t);
    }

    @Override
    public void info(String msg) {
        delegate.info(msg);
    }

    @Override
    public void info(String msg, Throwable t) {
        log(Logger.Level.INFO, msg, t);
    }

    @Override
    public void warning(String msg) {
        delegate.warning(msg);
    }

    @Override
    public void warning(String msg, Throwable t) {
        log(Logger.Level.WARNING, msg, t);
    }

    @Override
    public void severe(String msg) {
        delegate.severe(msg);
    }

    @Override
    public void severe(String msg, Throwable t) {
        log(Logger.Level.SEVERE, msg, t);
    }

    
    // --------------------- log level ----------------------------------------

    @Override
    public boolean isFinestLoggable() {
        // Returns true without asking the delegate, unlike isLoggable; the other five level checks
        // below do the same.
        return true;
    }

    @Override
    public boolean isFinerLoggable() {
        return true;
    }

    @Override
    public boolean isFineLoggable() {
        return true;
    }

    @Override
    public boolean isInfoLoggable() {
        return true;
    }

    @Override
    public boolean isWarningLoggable() {
        return true;
    }

    @Override
    public boolean isSevereLoggable() {
        return true;
    }

    
    // --------------- misc. -----------------------------------------------
    
    @Override
    public MappedDiagnosticContext getMappedDiagnosticContext() {
        // Every call throws UnsupportedOperationException, so callers get no mapped diagnostic
        // context from this wrapper.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void logStacktrace(Logger.Level level, final Throwable t) {
        // Logs the fixed message "Stacktrace:" with t at the given level; because this goes
        // through log, a null t logs just the message.
        log(level, "Stacktrace:", t);
    }

    @Override
    public void logStacktrace(final Throwable t) {
        // Defaults the level to SEVERE.
        logStacktrace(Logger.Level.SEVERE, t);
    }

    @Override
    public Object getLoggerImpl() {
        // The java.util.logging delegate, not this wrapper.
        return delegate;
    }

}
