package os.util.svc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Implements Svc pattern.
 * A Svc that contains and controls other Svcs.
 *
 * @param <ConfigType> type of service configuration (or Object)
 */
public abstract class AbstractSvcGroup<ConfigType>
extends
    AbstractSvc<ConfigType>
implements
    SvcGroup<ConfigType>
{
    /**
     * Insertion order, and the position used by add(int, ...).
     */
    protected ArrayList<Svc>
            _subs           = null;
    /**
     * Requirements are keyed by sub name, not by instance. Two subs with the same name share one
     * entry, and the later add wins.
     */
    protected HashMap<String, Requirement>
            _requirements   = null;

    protected ExecutionMode
            _mode;

    /**
     * All four handlers stay null until they are set.
     */
    protected SvcExceptionHandler
            _startExHandler = null;
    protected SvcExceptionHandler
            _stopExHandler  = null;
    protected SvcExceptionHandler
            _killExHandler  = null;
    protected SvcExceptionHandler
            _confExHandler  = null;

    protected
    AbstractSvcGroup
    (
        String name,
        boolean async,
        SvcStatus status,
        ExecutionMode mode // serial or parallel execution of subs
    )
    {
        super
            (name, async, status);
        _mode = mode;
        _subs = new ArrayList<Svc>(3);
        _requirements = new HashMap<String, Requirement>(3);
    }

    //---------------------------------------------------------
    //
    /** Returns how start, stop, kill are executed on subs.
     *
     * @return ExecutionMode in which point calls are launched
     */
    //
    @Override
    public ExecutionMode
    getExecutionMode()
    {
        return _mode;
    }

    //================================================
    //
    /** Adds the given Svc to my list -- at the end.
     *
     * @param subordinate svc sub to add
     */
    //
    @Override
    public void
    add(Svc subordinate)
    throws
        IllegalStateException,
        SvcBrokenException
    {
        // An index of -1 means append, and the requirement defaults to HARD.
        add(-1, subordinate, Requirement.HARD);
    }

    //================================================
    //
    /** Adds the given Svc to my list at given index -- See ArrayList.
     *
     * @param index in list when was added.
     * @param subordinate svc sub to add
     *
     */
    //
    public void
    add(int index, Svc subordinate)
    throws
        IllegalStateException,
        SvcBrokenException
    {
        add(index, subordinate, Requirement.HARD);
    }

    //================================================
    //
    /** Adds the given Svc to my list -- at the end, requirement
     *
     * @param subordinate svc sub to add
     * @param req requirement of the sub, !HARD means that do nothing if sub fails
     */
    //
    public void
    add
    (
        Svc subordinate,
        Requirement req
    )
    throws
        IllegalStateException,
        SvcBrokenException
    {
        add(-1, subordinate, req);
    }

    //================================================
    //
    /** Adds the given Svc to my list at given index, at requirement
     *
     * @param index in list when was added.
     * @param subordinate svc sub to add
     * @param req requirement of the sub, !HARD means that do nothing if sub fails
     */
    //
    @SuppressWarnings("unused")
    public void
    add
    (
        int index,
        Svc subordinate,
        Requirement req
    )
    throws
        IllegalStateException,
        SvcBrokenException
    {
        subordinate.setParent(this);

        // Any negative index appends. A non-negative index inserts before that position and must
        // not exceed the current size, or ArrayList throws IndexOutOfBoundsException.
        if (index >= 0) 
        {
            _subs.add(index, subordinate);
        }
        else
        {
            _subs.add(subordinate);
        }

        // A null requirement is stored as HARD, so getRequirement returns null only for names
        // never added.
        if
        (
            null
            ==
            req
        )
        {
            _requirements.put
                (subordinate.getName(), Requirement.HARD);
        }
        else
        {
            _requirements.put
                (subordinate.getName(), req);
        }
    }

    //================================================
    //
    /** Returns the given Requirement policy
     *
     * @param service subordinate to test
     */
    //
    public Requirement
    getRequirement(Svc service)
    {
        // Lookup is by name. remove leaves this map unchanged, so a removed sub's name still
        // resolves here.
        return _requirements.get(service.getName());
    }

    //================================================
    //
    /** Removes the given Svc from my list
     *
     * @param subordinate svc sub to remove
     */
    //
    public void
    remove(Svc subordinate)
    throws
        IllegalStateException,
        SvcBrokenException
    {
        // Null is ignored. The parent link is cleared even if the sub was not in the list.
        if ( null != subordinate)
        {
            subordinate.setParent(null);
            _subs.remove(subordinate);
        }
    }

    //================================================
    //
    /** Returns the current list of subordinates
     *
     * @return list of subordinate services
     */
    //
    @SuppressWarnings("unchecked")
    @Override
    public List<Svc>
    listSubordinates()
    {
        // This is the live list, not a copy. Changes made through it bypass add and remove, so
        // parent links and requirements are not set.
        return _subs;
    }

    //================================================
    //
    /** Returns start exception handler that produced by the group
     *
     * @return start exception handler
     */
    //
    @Override
    public SvcExceptionHandler
    getStartExceptionHandler()
    {
        return _startExHandler;
    }

    //================================================
    //
    /** Returns stop exception handler that produced by the group
     *
     * @return stop exception handler
     */
    //
    @Override
    public SvcExceptionHandler
    getStopExceptionHandler()
    {
        return _stopExHandler;
    }

    //================================================
    //
    /** Returns kill exception handler that produced by the group
     *
     * @return kill exception handler
     */
    //
    public SvcExceptionHandler
    getKillExceptionHandler()
    {
        return _killExHandler;
    }

    //================================================
    //
    /** Returns configure exception handler that produced by the group
     *
     * @return configure exception handler
     */
    //
    @Override
    public SvcExceptionHandler
    getConfigureExceptionHandler()
    {
        return _confExHandler;
    }

    //================================================
    //
    /** Sets start exception handler for the group
     *
     * @param handler used on if start listeners failed
     */
    //
    @Override
    public void
    setStartExceptionHandler
        (SvcExceptionHandler handler)
    {
        _startExHandler = handler;
    }

    //================================================
    //
    /** Sets stop exception handler for the group
     *
     * @param handler used on if stop listeners failed
     */
    //
    @Override
    public void
    setStopExceptionHandler
        (SvcExceptionHandler handler)
    {
        _stopExHandler = handler;
    }

    //================================================
    //
    /** Sets kill exception handler for the group
     *
     * @param handler used on if kill listeners failed
     */
    //
    public void
    setKillExceptionHandler
        (SvcExceptionHandler handler)
    {
        _killExHandler = handler;
    }

    //================================================
    //
    /** Sets configure exception handler for the group
     *
     * @param handler used on if configure listeners failed
     */
    //
    @Override
    public void
    setConfigureExceptionHandler
        (SvcExceptionHandler handler)
    {
        _confExHandler = handler;
    }
}
// eof
