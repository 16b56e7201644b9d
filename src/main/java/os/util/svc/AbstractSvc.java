package os.util.svc;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.ThreadPoolExecutor;

/** A base implementation of Svc
 *
 * @param <ConfigType> type of service configuration (or Object)
 */
public abstract class AbstractSvc<ConfigType> implements Svc<ConfigType>
{
    /**
     * Static, so every AbstractSvc subclass shares the one executor obtained here.
     */
    protected static ThreadPoolExecutor _threadPool = SvcThreadPool.instance();

    protected String            _name;
    private SvcStatus           _status;
    protected boolean           _async;
    protected Collection<SvcListener>
                                _listeners  = null;
    protected SvcGroup          _parent;

    //---------------------------------------------------------
    //
    //      Constructor.
    //
    /** Constructs a service with the given parameters.
     *
     * @param name service name
     * @param async if true, the service runs asynchronously
     * @param status initial status
     */
    //
    protected
    AbstractSvc(String name, boolean async, SvcStatus status)
    {
        // Status and name are both required. A null status would make isActive and the state
        // checks fail later with NullPointerException.
        if (
            null
            ==
            status
        )
        {
            throw
                new IllegalArgumentException
                ("Status can not be null!");
        }
        if (
            null
            ==
            name
        )
        {
            throw
                new IllegalArgumentException
                ("Name can not be null!");
        }

        _name = name;
        _async = async;
        _status = status;

        // Listeners are kept in a set, so a listener added twice is still notified once per
        // change, and the notification order is not defined.
        _listeners = new HashSet<SvcListener>(3);
    }

    //
    ///////////////////////////////////////////////////////////////////
    //      METHODS THAT ARE MORE THAN SIMPLE BEANS:
    ///////////////////////////////////////////////////////////////////
    //
    //---------------------------------------------------------
    //
    /** Returns the assigned service name.
     *
     * @return service name
     */
    //
    @Override
    public String
    getName()
    {
        return _name;
    }

    //---------------------------------------------------------
    //
    /** Returns true if resource intensive.
     *
     * @return if true, async
     */
    //
    @Override
    public boolean
    isAsync()
    {
        return _async;
    }

    //---------------------------------------------------------
    //
    /** Returns true if the service has been successfully started and is running.
     *
     * @return if true, started and running
     */
    //
    @Override
    public boolean
    isActive()
    {
        return
            _status.isActive();
    }

    //---------------------------------------------------------
    //
    /** Returns true if the service can be configured.
     *
     * @return if true, node can be safely configured
     */
    //
    @Override
    public boolean
    isConfigurable()
    {
        // Configuration is allowed only while not running, that is from BOOT, STOPPED or BROKEN.
        // Any other status makes configureCheck throw.
        if (_status == SvcStatus.BOOT)
        {
            return true;
        }

        if (_status == SvcStatus.STOPPED)
        {
            return true;
        }

        if (_status == SvcStatus.BROKEN)
        {
            return true;
        }

        return false;
    }

    //---------------------------------------------------------
    //
    /** Returns the current service status.
     *
     * @return service status
     */
    //
    @Override
    public SvcStatus
    getStatus()
    {
        return _status;
    }

    //---------------------------------------------------------
    //
    /** Checks whether configure is currently legal.
     *
     * @exception IllegalStateException when status is not BOOT, STOPPED or BROKEN
     */
    //
    protected void
    configureCheck()
    throws IllegalStateException
    {
        if (!isConfigurable())
        {
            throw
                new IllegalStateException
                ("Can't call configure in " + _status + " state " + SvcStatus.STOPPED);
        }
    }

    //---------------------------------------------------------
    //
    /** Sets my parent .
     *
     * @param parent new parent to use
     */
    //
    @Override
    public void
    setParent(SvcGroup parent)
    {
        _parent = parent;
    }

    //---------------------------------------------------------
    //
    /** Returns my parent.
     *
     * @return my parent SvcGroup
     */
    //
    @Override
    public SvcGroup
    getParent()
    {
        return _parent;
    }

    //---------------------------------------------------------
    //
    /** Adds the indicated listener.
     *
     * @param listener listener to add
     */
    //
    @Override
    public void
    addListener(SvcListener listener)
    {
        // A null listener is ignored rather than stored, so the notification loops never meet a
        // null.
        if (
            null
            ==
            listener
        )
        {
            return;
        }

        _listeners.add(listener);
    }

    //---------------------------------------------------------
    //
    /** Removes the listener if it exists in my list of listeners.
     *
     * @param listener listener to remove
     */
    //
    @Override
    public void
    removeListener(SvcListener listener)
    {
        _listeners.remove(listener);
    }

    //---------------------------------------------------------
    //
    /** Changes the Status.
     *
     * @param status new status to use
     * The parent logic will be aware of it and notified of any change.
     */
    //
    protected void
    setStatus(SvcStatus status)
    {
        if (
            null
            ==
            status
        )
        {
            throw
                new IllegalArgumentException
                ("Status can not be null!");
        }

        // Setting the same status again does nothing: no event is built, and no listener or parent
        // is told.
        if (
            status
            ==
            getStatus()
        )
        {
            return;
        }

        SvcStatus
        fromStatus
            = getStatus();

        // The field changes before any notification, so listeners and the parent already read the
        // new status through getStatus.
        _status = status;

        if
        (null == _parent
         &&
         _listeners.size() == 0
        )
        {
            // if there are no listeners, there is nothing to do here.
            // if we have a parent, or are a parent, we do something.
            //
            return;
        }

        SvcEvent
        event
            = new SvcEvent(this, fromStatus, status);

        // if we are a parent, loop to notify, and we do that even
        // without a parent because we need to inform client applications.
        //
        // This service's own listeners hear the change first, then the event climbs to the parent.
        for (SvcListener listener : _listeners)
        {
            listener.onChange(event);
        }

        if (
            null
            !=
            _parent
        )
        {
            // A group that is its own parent would recurse forever through subChanged, and this
            // identity check stops that.
            if (
                this
                !=
                _parent
            )
            {
                _parent.subChanged(event);
            }
        }
    }

    //---------------------------------------------------------
    //
    /** Callback that is invoked by nested (child) Svc objects.
     *
     * @param event respective event -- the real source was a leaf
     */
    //
    public void
    subChanged(SvcEvent event)
    {
        // Relays a child's event unchanged, so listeners here see the child as the source. The
        // event then climbs each ancestor in turn, with the same self-parent guard as setStatus.
        for (SvcListener listener : _listeners)
        {
            listener.onChange(event);
        }

        if
        (null != _parent )
        {
            if
            ( this != _parent)
            {
                _parent.subChanged(event);
            }
        }
    }

    //---------------------------------------------------------
    //
    /** Startup check for start -- protected method.
     *
     * @exception IllegalStateException if status is neither started, stopped nor broken
     */
    //
    protected void
    startCheck()
    throws
        IllegalStateException
    {
        // Start is tolerated when already STARTED, and this returns without error. It is allowed
        // from STOPPED or BROKEN. Starting from BOOT throws, so something must move the status to
        // STOPPED first.
        if (
            getStatus()
            ==
            SvcStatus.STARTED
        )
        {
            return;
        }

        if
        (getStatus() != SvcStatus.STOPPED
         &&
         getStatus() != SvcStatus.BROKEN
        )
        {
            throw
                new IllegalStateException
                ("Can't start " + _name + " when status is " + getStatus());
        }
    }
    //---------------------------------------------------------
    //
    /** Stop check.
     *
     * @exception IllegalStateException if status is neither started nor stopped
     *            Stopping is permitted from started state and ignored when already stopped
     */
    //
    protected void
    stopCheck()
    throws
        IllegalStateException
    {
        // Stopping an already STOPPED service returns quietly. Only STARTED may go on, so BROKEN
        // also throws here.
        if (
            getStatus()
            ==
            SvcStatus.STOPPED
        )
        {
            return;
        }

        if
        (getStatus() != SvcStatus.STARTED
        )
        {
            throw
                new IllegalStateException
                ("Can't stop " + _name + " when status is " + getStatus());
        }
    }
}
// eof
