package os.util.svc;

/** Implements Svc pattern.
 *
 * @param <ConfigType> type of service configuration (or Object)
 */
public abstract class LeafSvc<ConfigType>
    extends
    AbstractSvc<ConfigType>
{
    //---------------------------------------------------------
    //
    /** Constructor.
     *
     * @param name name of this service, unique within the processing instance
     * @param async if true, async svc, e.g. a subclass of this abstract
     * @param status the status from which to model execution -- usually BOOT
     */
    //
    protected
    LeafSvc(String name, boolean async, SvcStatus status)
    {
        // A leaf does its work through the do* hooks. doStart and doStop must be supplied, while
        // doConfigure and doKill do nothing by default, so configure and kill succeed without an
        // override.
        super(name, async, status);
    }

    //---------------------------------------------------------
    //
    /** How to fire up a leaf.  See start() on Svc.
     */
    //
    public abstract void
    doStart()
        throws IllegalStateException, SvcBrokenException;

    //---------------------------------------------------------
    //
    /** How to dispose of a leaf.  See stop() on Svc.
     */
    //
    public abstract void
    doStop()
        throws IllegalStateException, SvcBrokenException;

    //---------------------------------------------------------
    //
    /** How to configure a leaf.  See configure() on Svc.
     */
    //
    public void
    doConfigure(ConfigType config)
        throws IllegalStateException, SvcBrokenException
    {
    }

    //---------------------------------------------------------
    //
    /** How to kill a leaf.  See kill() on Svc.
     */
    //
    @SuppressWarnings("unused")
    public void
    doKill()
        throws IllegalStateException, SvcBrokenException
    {
    }

}
// eof
