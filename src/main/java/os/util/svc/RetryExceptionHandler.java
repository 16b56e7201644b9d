package os.util.svc;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import os.log.LogFactory;
import os.util.ExceptionHelper;

/** Simply gives the handler ANOTHER CHANCE to make good :)
 *
 */
public class
RetryExceptionHandler
implements
        SvcExceptionHandler
{
    final static Logger log = LogFactory.getLogger("util");
    protected int                   _retries;
    protected int                   _delayMs;
    protected SvcExceptionHandler   _handler;

    //================================================
    //
    /** Instantiates an ExceptionHandler with given parameters
     *
     * @param retries number of times to retry on leaf starts/stops
     * @param delayMs number of milliseconds to wait inbetween retries
     * @param fallback handler to be invoked
     *
     */
    //
    public
    RetryExceptionHandler
    (
        int retries,
        int delayMs,
        SvcExceptionHandler fallback
    )
    {
        // Zero or negative retries go straight to the fallback. The fallback must be non-null,
        // since onException ends there whenever no retry succeeds.
        _retries = retries;
        _delayMs = delayMs;
        _handler = fallback;
    }

    //================================================
    //
    /** Retries according to the parameters with which we were initialized
     */
    //
    @Override
    public boolean
    onException(List<SvcExceptionEvent> errors)
        throws SvcBrokenException
    {
        List<SvcExceptionEvent> failed = new ArrayList<SvcExceptionEvent>(errors.size());
        nextError:
        for (SvcExceptionEvent error : errors)
        {
            SvcExceptionEvent.Operation op = error.getOp();
            Svc source          = error.getService();

            // A successful retry moves on to the next error. Errors that no retry mends go to the
            // fallback.
            for (int i = 0; i < _retries; i++)
            {
                try
                {
                    // The sleep comes before each attempt, so even the first retry waits delayMs.
                    Thread.sleep(_delayMs);
                    if (op == SvcExceptionEvent.Operation.START)
                    {
                        source.start();
                    }
                    else if (op == SvcExceptionEvent.Operation.STOP)
                    {
                        source.stop();
                    }
                    else
                    {
                        // KILL and CONFIGURE can't be retried. This throw is caught below, so each
                        // attempt just logs and counts.
                        throw
                            new IllegalStateException
                            ("Can't retry " + op);
                    }
                    continue nextError;
                }
                catch (InterruptedException ie)
                {
                    // Stop retrying and keep the interrupt for the caller.
                    Thread.currentThread().interrupt();
                    break;
                }
                catch (Exception ex)
                {
                    log.warning(ExceptionHelper.getStackTrace(ex));
                }
            }
            failed.add(error);
        }

        if (failed.isEmpty())
        {
            return true;
        }
        return
            _handler.onException(failed);
    }
}
// eof
