/*
 * Carries one failed operation from a service group: the group that ran it, the child service that
 * failed, the operation kind and the exception. The failing child is also the EventObject source.
 * Exception handlers such as IgnoreExceptionHandler and RetryExceptionHandler read these values
 * through the getters.
 */
package os.util.svc;

import java.io.Serializable;
import java.util.EventObject;

/** A POJO event for a failed operation by an SvcGroup
 *
 */
@SuppressWarnings("serial")
public class
SvcExceptionEvent extends EventObject implements Serializable
{
    /**
     * This enum is separate from SvcExceptionHandler.Operation and adds KILL.
     * RetryExceptionHandler refuses to retry anything other than START or STOP.
     */
    public enum Operation
    {
        START,
        STOP,
        KILL,
        CONFIGURE
    }

    protected Svc               _svc    = null;
    protected SvcGroup          _group  = null;

    protected Operation         _op     = null;
    protected Exception         _e      = null;

    public
    SvcExceptionEvent
    (
        SvcGroup group,
        Operation op,
        Svc source,
        Exception e)
    {
        super(source);
        _group = group;
        _op = op;
        _svc = source;
        _e = e;
    }

    public Svc
    getService()
    {
        return _svc;
    }

    public SvcGroup
    getGroup()
    {
        return _group;
    }

    public Operation
    getOp()
    {
        return _op;
    }

    public Exception
    getException()
    {
        return _e;
    }

    @Override
    public String
    toString()
    {
        return
            "Service " + _svc.getName() + ": "
            +
            _op
            + " => "
            + _e.getMessage();
    }
}
// eof
