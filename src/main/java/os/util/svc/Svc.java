package os.util.svc;

/** Implements the Svc pattern.
 *
 * @param <ConfigType> type of service configuration (or Object)
 */
public interface Svc<ConfigType>
{
    //---------------------------------------------------------
    //
    /** Returns the assigned service name.
     *
     * @return service name -- be careful to keep valid (like OS filesystem)
     */
    //
    public String
    getName();

    //---------------------------------------------------------
    //
    /** If true, requires a thread for its multitasking potential.
     *
     * @return if true, async
     */
    //
    public boolean
    isAsync();

    //---------------------------------------------------------
    //
    /** Returns true if the service has been successfully started and is running.
     *
     * @return if true, service is started and running
     */
    //
    public boolean
    isActive();

    //---------------------------------------------------------
    //
    /** Returns true if the service can be configured.
     *
     * @return if true, service can be configured
     */
    //
    public boolean
    isConfigurable();

    //---------------------------------------------------------
    //
    /** Returns the current service status.
     *
     * @return service status
     */
    //
    public SvcStatus
    getStatus();

    //---------------------------------------------------------
    //
    /** Configures the service.
     *
     * @param config configuration to use, or null if N/A   
     */
    //
    public void configure(ConfigType config)
        throws IllegalStateException, IllegalArgumentException,
        SvcBrokenException;

    //---------------------------------------------------------
    //
    /** Starts the given service.
     *
     * If this starts a processing thread
     * it is a responsibility of the calling layers to be checking out resource availability.
     */
    //
    public void
    start()
    throws
        IllegalStateException,
        SvcBrokenException;

    //---------------------------------------------------------
    //
    /** Stops the given service.
     */
    //
    public void
    stop()
    throws
        IllegalStateException,
        SvcBrokenException;

    //---------------------------------------------------------
    //
    /** Kills the given service.
     */
    //
    public void
    kill()
    throws
        IllegalStateException,
        SvcBrokenException;

    //---------------------------------------------------------
    //
    /** Sets my parent.
     *
     * @param parent
     */
    //
    public void
    setParent(SvcGroup parent);

    //---------------------------------------------------------
    //
    /** Returns my parent.
     *
     * @return my parent SvcGroup
     */
    //
    public SvcGroup
    getParent();

    //---------------------------------------------------------
    //
    /** Adds the indicated listener.
     *
     * @param listener listener to add
     */
    //
    public void
    addListener(SvcListener listener);

    //---------------------------------------------------------
    //
    /** Removes the listener if it exists in my list.
     *
     * @param listener listener to remove
     */
    //
    public void
    removeListener(SvcListener listener);
}
// eof
