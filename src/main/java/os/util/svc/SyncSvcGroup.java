/*
 * Runs one lifecycle command (start, stop, kill or configure) over every subordinate of a group,
 * blocks until it is done, then sets the group's own status. act() sets the transitional status
 * and orders the children, reversed for stop and kill. In SERIAL mode it drives the children one
 * at a time through blocking Invokers; otherwise it fires them all and lets an Aggregator wait for
 * their status events. Both paths share one _timeoutMs budget measured from the start of act().
 * Failures go to the operation's exception handler when one is set, and otherwise surface as
 * exceptions.
 */
package os.util.svc;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * An implementation of a Group that starts its children in an order, in a
 * blocking fashion.
 */
public class SyncSvcGroup<ConfigType> extends AbstractSvcGroup<ConfigType> {

    /**
     * Tracks completion for the parallel path with a set of pending names and a map of errors,
     * both guarded by the _waitingOn monitor, which process and onChange update and resolve waits
     * on.
     */
    private class Aggregator implements SvcListener {

        protected final HashSet<String> _waitingOn;
        /**
         * Keyed by subordinate name, so a later error for the same name replaces the earlier one.
         */
        protected HashMap<String,SvcExceptionEvent> _errors;
        protected SvcStatus _expected = null;
        protected final SvcExceptionEvent.Operation _op;

        public Aggregator(SvcExceptionEvent.Operation op, SvcStatus expected) {
            _waitingOn = new HashSet<String>(listSubordinates().size());
            _errors = new HashMap<String,SvcExceptionEvent>(1);
            _expected = expected;
            _op = op;
        }

        /**
         * Every subordinate gets the listener, so a non-HARD one going BROKEN still records an
         * error, but resolve never waits on it. The command is then sent to the (async)
         * subordinate, with args when there are any.
         */
        public void process(Svc service, String method, Object[] args) {

            SvcGroup.Requirement req = getRequirement(service);

            synchronized (_waitingOn) {
                if (req == SvcGroup.Requirement.HARD) {
                    _waitingOn.add(service.getName());
                }
            }

            // The listener is added before the command fires, so status changes caused by the
            // command are observed.
            service.addListener(this);

            try {
                Invoker invoker = null;
                if (args != null) {
                    invoker = new Invoker(service,Invoker.makeMethod(service,method,new Class[] { Object.class }),args);
                } else {
                    invoker = new Invoker(service,method);
                }
                invoker.execute();
            } catch (Exception e) {
                // A failure to launch is recorded as an error and ends the wait for that name, so
                // resolve does not sit until the timeout.
                synchronized (_waitingOn) {
                    _errors.put(service.getName(),new SvcExceptionEvent(SyncSvcGroup.this,_op,service,e));
                    _waitingOn.remove(service.getName());
                }
            }

        }

        public List<SvcExceptionEvent> resolve() {

            long start = System.currentTimeMillis();
            while (true) {
                
                synchronized (_waitingOn) {

                    // Finishes once no HARD subordinate is pending. It returns null on success,
                    // otherwise every recorded error, including those from non-HARD subordinates.
                    if (_waitingOn.size() == 0) {
                        if (_errors.size() == 0) {
                            // No errors!
                            return null;
                        } else {
                            return new ArrayList<SvcExceptionEvent>(_errors.values());
                        }
                    }

                    long elapsed = System.currentTimeMillis() - start;
                    // With _timeoutMs 5000 and 4200 ms elapsed, the wait lasts at most 800 ms. At
                    // 5000 ms or more, the group itself is recorded as failed under its own name.
                    long remaining = _timeoutMs - elapsed;
                    if (remaining < 1) {
                        _errors.put(getName(),new SvcExceptionEvent(SyncSvcGroup.this,_op,SyncSvcGroup.this,new SvcBrokenException("Could not complete " + getName() + " after " + _timeoutMs + "ms")));
                        return new ArrayList<SvcExceptionEvent>(_errors.values());
                    }

                    try {
                        // wait releases the monitor so onChange can run. Any wakeup, including an
                        // ignored interrupt, loops back to recheck the set and the clock.
                        _waitingOn.wait(remaining);
                    } catch (InterruptedException intE) {
                    }

                }
            
            }

        }

        public void onChange(SvcEvent event) {
            synchronized (_waitingOn) {

                Svc service = event.getService();
                String name = service.getName();

                // BROKEN counts as an error and ends the wait for that name. Reaching the expected
                // status ends the wait without an error.
                if (event.getToStatus() == SvcStatus.BROKEN) {
                    _errors.put(name,new SvcExceptionEvent(SyncSvcGroup.this,_op,service,new SvcBrokenException(getName() + " transitioned to BROKEN")));
                    _waitingOn.remove(name);
                    _waitingOn.notify();
                }

                if (event.getToStatus() == _expected) {
                    _waitingOn.remove(name);
                    _waitingOn.notify();
                }
                
            }
        }

    }

    protected int _timeoutMs = 0;

    public SyncSvcGroup(String name, int timeoutMs, SvcGroup.ExecutionMode mode) {
        super(name,false,SvcStatus.STOPPED,mode);
        _timeoutMs = timeoutMs;
    }

    public SyncSvcGroup(String name, int timeoutMs) {
        this(name,timeoutMs,SvcGroup.ExecutionMode.SERIAL);
    }

    public int getTimeoutMs() { return _timeoutMs; }
    public void setTimeoutMs(int _timeoutMs) { this._timeoutMs = _timeoutMs; }



    public final void start() throws IllegalStateException,SvcBrokenException {
        startCheck();
        
        act(SvcExceptionEvent.Operation.START,"start",null,null,SvcStatus.STARTING,SvcStatus.STARTED,getStartExceptionHandler(),false);
    }

    public final void stop() throws IllegalStateException,SvcBrokenException {
        stopCheck();
        
        act(SvcExceptionEvent.Operation.STOP,"stop",null,null,SvcStatus.STOPPING,SvcStatus.STOPPED,getStopExceptionHandler(),true);
        
    }

    public final void kill() throws IllegalStateException,SvcBrokenException {
        
        act(SvcExceptionEvent.Operation.KILL,"kill",null,null,SvcStatus.KILLING,SvcStatus.STOPPED,getKillExceptionHandler(),true);
        
    }
    
    public void configure(ConfigType config) throws IllegalStateException, SvcBrokenException {
        
        configureCheck();
        
        // The result argument is read before act() sets CONFIGURING, so the group returns to the
        // status it had before configuring. The config's runtime class is the method signature on
        // the serial path.
        act(SvcExceptionEvent.Operation.CONFIGURE,"configure",new Class[] {config.getClass()},new Object[] {config},SvcStatus.CONFIGURING,getStatus(),getConfigureExceptionHandler(),false);
        
    }


    private final void act(SvcExceptionEvent.Operation op, String command, Class signature[], Object args[], SvcStatus init, SvcStatus result, SvcExceptionHandler handler, boolean reverse) throws IllegalStateException,SvcBrokenException {
        
        setStatus(init);
        
        // Get the subordinates, reversed if requested
        long start = System.currentTimeMillis();
        // Stop and kill walk a reversed copy, so children stop in the opposite order from start,
        // and the subordinate list itself is untouched.
        List<Svc> serviceList = null;
        if (reverse) {
            List<Svc> forward = listSubordinates();
            int size = forward.size();
            serviceList = new ArrayList<Svc>(size);
            for (int i = size - 1; i >= 0; i--) {
                serviceList.add(forward.get(i));
            }
        } else {
            serviceList = listSubordinates();
        }

        

        if (_mode == SvcGroup.ExecutionMode.SERIAL) {

            for (Svc service : serviceList) {

                SyncWrapper wrapper = null;
                try {
                    
                    // Wrap the service if required (don't do this twice!)
                    if (service.isAsync()) {
                        // Async children get a SyncWrapper so that the Invoker blocks until the
                        // child reports its target status or BROKEN.
                        wrapper = new SyncWrapper(service);
                        service = wrapper;
                    }
                    
                    // Create the invoker that will run the command on the service and wait
                    Invoker invoker = null;
                    if (signature != null) {
                        Method method = Invoker.makeMethod(service,command,signature);
                        invoker = new Invoker(service,method,args);
                    } else {
                        invoker = new Invoker(service,command);
                    }
                    
                    // Force it to wait for completion
                    long elapsed = System.currentTimeMillis() - start;
                    // Each child gets only what remains of the group's whole budget. With
                    // _timeoutMs 5000 and 1200 ms already used, this child may take 3800 ms.
                    int remaining = _timeoutMs - (int)elapsed;
                    if (remaining < 1) {
                        throw new SvcBrokenException("Could not complete " + getName() + " after " + _timeoutMs + "ms");
                    }
                    invoker.execute(remaining,_threadPool);
                } catch (Exception e) {

                    // With no handler, SvcBrokenException and IllegalStateException propagate
                    // unchanged. Any other exception marks the group BROKEN and is wrapped.
                    if (null == handler) {
                        if (e instanceof SvcBrokenException) {
                            throw (SvcBrokenException)e;
                        } else if (e instanceof IllegalStateException) {
                            throw (IllegalStateException)e;
                        } else {
                            setStatus(SvcStatus.BROKEN);
                            throw new SvcBrokenException("Could not " + command + " " + service.getName(),e);
                        }
                    }

                    SvcExceptionEvent error = new SvcExceptionEvent(this, op, service, e);
                    List<SvcExceptionEvent> list = new ArrayList<SvcExceptionEvent>(1);
                    list.add(error);

                    // The handler receives one error per failing child and decides whether the
                    // remaining children still run; returning false skips them.
                    boolean more = handler.onException(list);
                    if (!more) {
                        break;
                    }

                } finally {
                    if (null != wrapper) {
                        // Removes the wrapper's listener from the child, so wrappers from earlier
                        // calls stop receiving its events.
                        wrapper.unwrap();
                    }
                }

            }

        } else {

            // The Aggregator waits for each HARD child to reach the same status the group is
            // moving to.
            Aggregator ag = new Aggregator(op, result);

            for (Svc service : serviceList) {
                
                if (!service.isAsync()) {
                    service = new AsyncWrapper(service);
                }

                ag.process(service, command, args);

            }

            // Blocks until every HARD child settles or the budget runs out. Listeners are removed
            // afterwards regardless of the outcome.
            List<SvcExceptionEvent> errors = ag.resolve();
            for (Svc service : serviceList) {
                service.removeListener(ag);
            }

            if (null != errors) {
                if (null == handler) {
                    setStatus(SvcStatus.BROKEN);
                    throw new SvcBrokenException("Could not start " + getName());
                } else {
                    // The handler's return value is not used here, and the group still moves to
                    // result after this call.
                    handler.onException(errors);
                }
            }

        }

        // All properly done
        setStatus(result);

    }
}
