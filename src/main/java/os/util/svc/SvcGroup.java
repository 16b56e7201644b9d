package os.util.svc;

import java.util.List;

/** Extends the Svc pattern.
 * This pattern implies that if you start(), your subordinates are started.
 * If you stop(), good chance your subs are about to stop too.  Same for configure() and kill().
 *
 */
public interface SvcGroup<ConfigType> extends Svc<ConfigType>
{
    /**
     * Tells how start, stop and kill reach the subs, one after another or together.
     */
    public enum ExecutionMode
    {
      SERIAL,
      PARALLEL
    }

    /**
     * AbstractSvcGroup stores one of these per sub name, turning a null into HARD.
     */
    public enum Requirement
    {
      HARD,     // required
      SOFT,     // soft -- do if it works, but don't care after that
      NONE      // ignored
    }

    //---------------------------------------------------------
    //
    /** Adds the indicated subordinate.
     */
    //
    public void
    add(Svc subordinate)
    throws
        IllegalStateException,
        SvcBrokenException;

    //---------------------------------------------------------
    //
    /** Returns the list of existing subordinates.
     *
     * @return List of Svc
     */
    //
    public List<Svc>
    listSubordinates();

    //---------------------------------------------------------
    //
    /** My repsonse to a child's status change...
     *
     */
    //
    public void
    subChanged(SvcEvent event);

    //
    ///////////////////////////////////////////////////////////////////
    //      METHODS THAT ARE MORE THAN SIMPLE BEANS:
    ///////////////////////////////////////////////////////////////////
    //
    public ExecutionMode
    getExecutionMode();

    /**
     * Kill has no handler accessor in this interface, and AbstractSvcGroup adds one outside it.
     */
    public SvcExceptionHandler
    getStartExceptionHandler();
    public SvcExceptionHandler
    getStopExceptionHandler();
    public SvcExceptionHandler
    getConfigureExceptionHandler();

    public void
    setStartExceptionHandler(SvcExceptionHandler handler);

    public void
    setStopExceptionHandler(SvcExceptionHandler handler);
    public void
    setConfigureExceptionHandler(SvcExceptionHandler handler);
}
// eof
