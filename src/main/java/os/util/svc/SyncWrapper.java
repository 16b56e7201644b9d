package os.util.svc;

import java.util.logging.Logger;

import os.log.LogFactory;

/**
 * A simple class used to wrap an asynchronous Svc in a blocking wrapper.  Used
 * by SvcGroup to ensure that a synchronous service completion effectiectly
 * happens-before another service starts.
 */
public class SyncWrapper<ConfigType> implements Svc<ConfigType> {


    // Implementation:

    // Static:

    private static final Logger log = LogFactory.getLogger("util");
    /**
     * Ids only label debug messages; the counter is synchronized, so each wrapper gets a distinct
     * one.
     */
    private static long _nextId = 0;
    private static synchronized String getId() {
        return "" + _nextId++;
    }

    // Debugging output; currently discarded
    private static void debug(String message) {
    }

    protected final String _id;
    protected final Svc _service;
    private class Liason implements SvcListener {

        /**
         * Any status other than BROKEN counts as success, including transitional ones. start, stop
         * and kill re-read the real status after waking, but configure takes the first event as
         * its outcome.
         */
        public void onChange(SvcEvent event) {

            debug("SyncWrapper " + _id + ": " + event);
            // This is the same monitor the blocking calls hold, so a notify can only happen while
            // they are inside wait().
            synchronized (_liason) {

                _changed = true;
                // Set the success variable
                if (event.getToStatus() == SvcStatus.BROKEN) {
                    _success = false;
                } else {
                    _success = true;
                }

                // Notify
                _liason.notifyAll();
                debug("SyncWrapper: released waiters for " + _id);

            }
        }
    
    }
    protected final Liason _liason;
    protected boolean _success = false;
    protected boolean _changed = false;




    /**
     * Only async services are accepted. The listener is attached here and stays until unwrap() is
     * called.
     */
    public SyncWrapper(Svc service) {

        // Make sure this is an asynchronous service
        if (!service.isAsync()) {
            throw new IllegalArgumentException("Can't wrap a sync service!");
        }
        _id = getId();
        
        // Initialize
        _service = service;
        _liason = new Liason();
        _service.addListener(_liason);
        
    }


    // Svc Implementation:

    public String getName() { return _service.getName(); }
    /**
     * Always false, so a wrapper is never wrapped again.
     */
    public boolean isAsync() { return false; }
    public boolean isActive() { return _service.isActive(); }
    public boolean isConfigurable() { return _service.isConfigurable(); }

    public SvcStatus getStatus() { return _service.getStatus(); }

    public void configure(ConfigType config) throws IllegalStateException,IllegalArgumentException,SvcBrokenException { 
        // The monitor is held across the call and released only by wait(), so an event from
        // another thread is delivered once the wait begins. An event sent during the call, on this
        // thread, is already counted, and a wakeup with no event waits again.
        synchronized (_liason) {
            _changed = false;
            _service.configure(config);
            
            try {
                while (!_changed) {
                    _liason.wait();
                }
            } catch (InterruptedException intE) {
                throw new SvcBrokenException("SvcWrapper interrupted -- all bets are off!");
            }
            if (!_success) {
                throw new SvcBrokenException("SvcWrapper received Event indicating Broken status");
            }
        }
    }

    public void start() throws IllegalStateException,SvcBrokenException { 
        synchronized (_liason) {
            
            _service.start();
            
            try {
                
                // Here we're trying to watch both the service status and the events emitted by
                // the service -- CAVEAT: we can't get messages about broken status that arrived
                // before we started listening, so we have to frequently query the service
                while (true) {
                    // The status is checked before every wait, so a service that reached STARTED
                    // or BROKEN during start() does not leave this thread waiting for an event
                    // already sent.
                    if (_service.getStatus() == SvcStatus.STARTED) {
                        _success = true;
                        break;
                    } else if (_service.getStatus() == SvcStatus.BROKEN) {
                        _success = false;
                        break;
                    }
                    // Each event wakes the loop to re-check; transitional states just wait again.
                    _liason.wait();
                }
                
            } catch (InterruptedException intE) {
                throw new SvcBrokenException("SvcWrapper interrupted -- assumed broken");
            }
            if (!_success) {
                throw new SvcBrokenException("SvcWrapper received Event indicating Broken status");
            }
        }
    }

    public void stop() throws IllegalStateException,SvcBrokenException { 
        synchronized (_liason) {
            
            _service.stop();
            
            try {
                
                // Here we're trying to watch both the service status and the events emitted by
                // the service -- CAVEAT: we can't get messages about broken status that arrived
                // before we started listening, so we have to frequently query the service
                while (true) {
                    // Same pattern as start, with STOPPED as the target.
                    if (_service.getStatus() == SvcStatus.STOPPED) {
                        _success = true;
                        break;
                    } else if (_service.getStatus() == SvcStatus.BROKEN) {
                        _success = false;
                        break;
                    }
                    _liason.wait();
                }
                
            } catch (InterruptedException intE) {
                throw new SvcBrokenException("SvcWrapper interrupted -- assumed broken");
            }
            if (!_success) {
                throw new SvcBrokenException("SvcWrapper received Event indicating Broken status");
            }
        }
    }

    public void kill() throws IllegalStateException,SvcBrokenException { 
        synchronized (_liason) {
            
            _service.kill();
            
            try {
                
                // Here we're trying to watch both the service status and the events emitted by
                // the service -- CAVEAT: we can't get messages about broken status that arrived
                // before we started listening, so we have to frequently query the service
                while (true) {
                    // kill also targets STOPPED; it has no separate end state.
                    if (_service.getStatus() == SvcStatus.STOPPED) {
                        _success = true;
                        break;
                    } else if (_service.getStatus() == SvcStatus.BROKEN) {
                        _success = false;
                        break;
                    }
                    _liason.wait();
                }
                
            } catch (InterruptedException intE) {
                throw new SvcBrokenException("SvcWrapper interrupted -- assumed broken");
            }
            if (!_success) {
                throw new SvcBrokenException("SvcWrapper received Event indicating Broken status");
            }
        }
    }

    /**
     * The wrapper exists for one command only; parent and listeners belong to the wrapped service.
     */
    public void setParent(SvcGroup parent) { throw new IllegalStateException("Don't do that -- SyncWrapper is transient"); }
    public SvcGroup getParent() { return _service.getParent(); } 

    /**
     * Detaches the listener added in the constructor. SyncSvcGroup calls this in a finally block
     * after each command.
     */
    public void unwrap() {
        _service.removeListener(_liason);
    }

    public void addListener(SvcListener listener) { throw new IllegalStateException("Don't do that -- SyncWrapper is transient"); }
    public void removeListener(SvcListener listener) { throw new IllegalStateException("Don't do that -- SyncWrapper is transient"); }

}
