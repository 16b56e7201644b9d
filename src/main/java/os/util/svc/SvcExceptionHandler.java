package os.util.svc;

import java.util.List;

/** When starts or stops fail, this gives us the chance to deal with it
 *
 */
public interface
SvcExceptionHandler
{
    /**
     * Separate from SvcExceptionEvent.Operation, which is the enum the events actually carry.
     */
    enum Operation
    {
        START,
        STOP,
        CONFIGURE
    }

    boolean
    onException(List<SvcExceptionEvent> errors)
        throws SvcBrokenException;
}
// eof
