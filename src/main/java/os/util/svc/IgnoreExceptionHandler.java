/*
 * Logs each failed group operation in a batch and reports the whole batch as handled. onException
 * builds one message per SvcExceptionEvent and writes it at the level chosen at construction, then
 * returns true.
 */
package os.util.svc;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import os.log.LogFactory;
import os.util.ExceptionHelper;

/** Simply ignores
 *
 */
public class
IgnoreExceptionHandler
implements
        SvcExceptionHandler
{
    protected Logger    _log;
    protected Level     _level;

    //================================================
    //
    /** Instantiates an ExceptionHandler log to use sub-system logger.
     */
    //
    public
    IgnoreExceptionHandler(Logger log, Level level)
    {
        _log = log;
        _level = level;
    }

    //================================================
    //
    /** Instantiates an ExceptionHandler using sub-system logger.
     */
    //
    public
    IgnoreExceptionHandler()
    {
        // Defaults to the "util" subsystem logger at WARNING.
        this(LogFactory.getLogger("util"), Level.WARNING);
    }

    //================================================
    //
    /** Simply logs..
     */
    //
    @Override
    public boolean onException(List<SvcExceptionEvent> errors)
        throws SvcBrokenException
    {
        for (SvcExceptionEvent error : errors)
        {
            SvcExceptionEvent.Operation op = error.getOp();
            SvcGroup group      = error.getGroup();
            Svc source          = error.getService();
            Exception e         = error.getException();

            // With a null logger the events are still consumed and true is still returned, so
            // nothing is reported.
            if (null != _log)
            {
                // The operation name is lowercased, so START gives "<group> failed to start
                // <name>", followed by the stack trace.
                String
                msg
                    = group + " failed to " + op.toString().toLowerCase() + " " + source.getName() + "\n" + ExceptionHelper.getStackTrace(e);

                _log.log(_level, msg);
            }
        }

        return true;
    }
}
// eof
