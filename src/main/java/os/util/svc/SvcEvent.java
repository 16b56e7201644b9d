package os.util.svc;

import java.io.Serializable;
import java.util.EventObject;

//----------------------------------------------------
//
/** Event with source data about Svc status change.
 */
//
@SuppressWarnings("serial")
public class       SvcEvent
extends
    EventObject
implements
    Serializable
{
    protected Svc       _svc           = null;
    protected SvcStatus _fromStatus    = null;
    protected SvcStatus _toStatus      = null;
    protected Exception _exception     = null;

    //
    ///////////////////////////////////////////////////////////////////
    //      CONSTRUCTORS:
    ///////////////////////////////////////////////////////////////////
    //
    //---------------------------------------------------------
    //
    /** Constructs given source.
     *
     * @param source     Svc that has change status
     * @param fromStatus as before
     * @param toStatus   as current
     */
    //
    public
    SvcEvent(Svc source, SvcStatus fromStatus, SvcStatus toStatus)
    {
        // EventObject rejects a null source with IllegalArgumentException, so every event carries
        // a service.
        super(source);
        // The same Svc is kept typed here, while getSource returns it as Object.
        _svc = source;
        _fromStatus = fromStatus;
        _toStatus = toStatus;
    }
    //=========================================
    //
    /** Returns the internal service.
     */
    //
    public Svc
    getService()
    {
        return _svc;
    }

    //=========================================
    //
    /** Returns the internal from status.
     */
    //
    public SvcStatus
    getFromStatus()
    {
        return _fromStatus;
    }

    //=========================================
    //
    /** Returns the internal to status.
     */
    //
    public SvcStatus
    getToStatus()
    {
        return _toStatus;
    }
    //=========================================
    //
    /**
     * @return msg string
     */
    //
    @Override
    public String
    toString()
    {
        // Either status prints as null when it was not given.
        return 
            "Service " + _svc.getName() + ": "
            +
            _fromStatus
            +
            " => "
            +
            _toStatus;
    }
}
// eof
