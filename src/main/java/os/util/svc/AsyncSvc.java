package os.util.svc;

/** Implements Svc pattern.
 * The abstract AsyncSvc has the purpose of being a staring point
 * for any svc that requires a task thread of its own.  Subclasses that
 * do not need a task thread can simply use Svc and implement a simple
 * start and stop.
 *
 * @param <ConfigType> type of service configuration (or Object)
 */
public abstract class AsyncSvc<ConfigType>
extends
    LeafSvc<ConfigType>
{
    /**
     * The timeout is kept for subclasses, and nothing in this class reads it.
     */
    protected int       _timeoutMs;


    //---------------------------------------------------------
    //
    /** Constructor.
     *
     * @param name name of this service, unique within the processing instance
     * @param status initial status
     * @param timeoutMs timeout in milliseconds
     */
    //
    protected
    AsyncSvc(
        String name,
        SvcStatus status,
        int timeoutMs)
    {
        // Always registers as async, so AsyncWrapper refuses to wrap it.
        super(name, true, status);

        _timeoutMs = timeoutMs;
    }

    //================================================
    //
    /** Basic logic of the start.  Derived classes must implement.
     */
    //
    @Override
    public final void
    start()
    throws
        IllegalStateException,
        SvcBrokenException
    {
        // If already STARTED, startCheck returns and doStart still runs.
        startCheck();
        try
        {
            doStart();
        }
        catch (Exception e)
        {
            // Any exception from doStart marks the service BROKEN before it is rethrown wrapped.
            // An IllegalStateException from startCheck is outside the try and leaves the status
            // unchanged.
            setStatus(SvcStatus.BROKEN);
            throw
                new SvcBrokenException
                ("Can't start " + _name, e);
        }
    }

    //================================================
    //
    /** Basic logic of the stop.  Derived classes must implement.
     */
    //
    @Override
    public final void
    stop()
    throws
        IllegalStateException,
        SvcBrokenException
    {
        stopCheck();
        try
        {
            doStop();
        }
        catch (Exception e)
        {
            setStatus(SvcStatus.BROKEN);
            throw
                new SvcBrokenException
                ("Can't stop " + _name, e);
        }
    }

    //================================================
    //
    /** Basic logic of the configure.  Derived classes may implement.
     */
    //
    @Override
    public final void
    configure(ConfigType config)
    throws
        IllegalStateException,
        SvcBrokenException
    {
        configureCheck();
        try
        {
            doConfigure(config);
        }
        catch (Exception e)
        {
            setStatus(SvcStatus.BROKEN);
            throw
                new SvcBrokenException
                ("Can't configure " + _name, e);
        }
    }

    //================================================
    //
    /** Basic logic of the kill.  Derived classes may implement.
     */
    //
    @Override
    public final void
    kill()
    throws
        IllegalStateException,
        SvcBrokenException
    {
        // kill skips any state check and moves to KILLING first. Listeners therefore see KILLING
        // even when doKill fails and the status then becomes BROKEN.
        setStatus(SvcStatus.KILLING);
        try
        {
            doKill();
        }
        catch (Exception e)
        {
            setStatus(SvcStatus.BROKEN);
            throw
                new SvcBrokenException
                ("Can't stop " + _name, e);
        }
    }
}
// eof
