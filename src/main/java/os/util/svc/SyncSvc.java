package os.util.svc;

import java.lang.reflect.Method;

/**
 * Base class used to derive synchronous Svcs with custom behavior.  Defines
 * action and lifecycle management services.
 */
public abstract class SyncSvc<ConfigType> extends LeafSvc<ConfigType> {

    // Constructors:

    /**
     * Base constructor; only available to derived classes.
     *
     * @param name Display name
     * @param initState Initial state
     * @param timeoutMs maximum time for a state transition to occur
     */
    protected SyncSvc(String name,SvcStatus initState,int timeoutMs) {
        super(name,false,initState);
        _timeoutMs = timeoutMs;
    }



    // Methods:

    /**
     * Gets the maximum time in milliseconds that this Svc will wait before
     * declaring a state transition failed.
     */
    public int getTimeoutMs() { return _timeoutMs; }
    /**
     * The timeout is read when each transition begins, so a change applies to the next call, not
     * to one in progress.
     */
    public void setTimeoutMs(int timeoutMs) { _timeoutMs = timeoutMs; }


    // Implementation:

    protected int _timeoutMs = 0;
    
    
    // Public:
    
    /**
     * Used to start the Svc, which will cause it to transition to the
     * STARTING state.  Derived classes should override doStart() to implement
     * custom behavior.
     *
     * @throws IllegalStateException if state does not allow start
     * @throws SvcBrokenException if something goes horribly wrong
     */
    public final void start() throws IllegalStateException,SvcBrokenException {

        // Make sure we can start (i.e. already STOPPED), set starting
        startCheck();
        // STARTING is set before doStart runs, so listeners see the transitional state. Any
        // exception from the invocation leaves the Svc BROKEN and is rethrown as
        // SvcBrokenException.
        setStatus(SvcStatus.STARTING);
        
        // Kick off the Invoker call, this will block...
        try {
            Invoker invoker = new Invoker(this,"doStart");
            invoker.execute(_timeoutMs, _threadPool);
        } catch (Exception e) { // Rethrow
            setStatus(SvcStatus.BROKEN);
            throw new SvcBrokenException("Can't start " + _name,e);
        }  // Exception handling
        
        // Started!  Set the new status and return
        setStatus(SvcStatus.STARTED);
    
    }


    /**
     * Used to stop the Svc, which will cause it to transition to the
     * STOPPING state.  Derived classes should override doStop() to implement
     * custom behavior.
     *
     * @throws IllegalStateException if state does not allow stop
     * @throws SvcBrokenException if something goes horribly wrong
     */
    public final void stop() throws IllegalStateException,SvcBrokenException {

        // Make sure we can stop (i.e. already STARTED), set stopping
        stopCheck();
        setStatus(SvcStatus.STOPPING);
        
        // Kick off the Invoker call
        try {
            Invoker invoker = new Invoker(this,"doStop");
            invoker.execute(_timeoutMs, _threadPool);
        } catch (Exception e) { // Rethrow
            setStatus(SvcStatus.BROKEN);
            throw new SvcBrokenException("Can't stop " + _name,e);
        }  // Exception handling

        // Stopped!  Set the new status and return
        setStatus(SvcStatus.STOPPED);
    
    }

    /**
     * Configures the Svc in a blocking fashion.
     */
    @Override
    public final void configure(ConfigType config) throws IllegalStateException, SvcBrokenException {
        
        // configure ends in STOPPED on success, the state start() requires next.
        configureCheck();
        
        setStatus(SvcStatus.CONFIGURING);
        
        // Configure!
        try {
            // The parameter type is Object, matching the erased type of ConfigType.
            Method method = Invoker.makeMethod(this, "doConfigure", new Class[] { Object.class });
            Object args[] = new Object[] { config };
            Invoker invoker = new Invoker(this,method,args);
            invoker.execute(_timeoutMs,_threadPool);
        } catch (Exception e) {
            setStatus(SvcStatus.BROKEN);
            throw new SvcBrokenException("Can't configure " + _name + ": " + e.getMessage(),e);
        }
        // Reached only if doConfigure completed without an exception.
        setStatus(SvcStatus.STOPPED);
        
    }


    /**
     * Used to kill the Svc, which will cause it to transition to STOPPED.
     *
     * @throws IllegalStateException if state does not allow kill()
     * @throws SvcBrokenException if something goes horribly wrong
     */
    public final void kill() throws IllegalStateException,SvcBrokenException {

        // Set killing
        setStatus(SvcStatus.KILLING);
        
        // Kick off the Invoker call
        try {
            // No state check comes before kill, so it proceeds from any current state. It ends
            // STOPPED on success and BROKEN on any exception.
            Invoker invoker = new Invoker(this,"doKill");
            invoker.execute(_timeoutMs, _threadPool);
        } catch (Exception e) { // Rethrow
            setStatus(SvcStatus.BROKEN);
            throw new SvcBrokenException("Can't stop " + _name,e);
        }  // Exception handling
        
        // Stopped!  Set the new status and return
        setStatus(SvcStatus.STOPPED);
    
    }

}
