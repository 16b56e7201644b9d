package os.util.svc;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Logger;

import os.util.ExceptionHelper;

/** Implements Svc pattern.
 * Wraps any inquiry, such that the client gets a response immediately.
 * The wrapper will notify the client via callback of state changes.
 * For short duration calls, or for calls to small/fast entities,
 * it may be permissible to implement this pattern without using an async wrap.
 *
 */
@SuppressWarnings("unchecked")
public class
AsyncWrapper<ConfigType> implements Svc<ConfigType>
{
    /**
     * Stays null unless a subclass assigns it, and Gunner checks for null before logging.
     */
    protected Logger              log = null;
    static protected final SvcThreadPool _threadPool = SvcThreadPool.instance();

    protected Svc                 _service;
    protected Collection<SvcListener>
                                        _listeners  = null;

    //================================================
    //
    /** Runnable to facilitate asynchronous logic for wrap.
     * 
     */
    //
    private class
    Gunner implements Runnable
    {
        protected Invoker   _invoker    = null;
        
        private
        Gunner(Invoker invoker)
        {
            _invoker = invoker;
        }

        //================================================
        //
        /** Runs the method using the executed from above
         * 
         */
        //
        @Override
        public void
        run()
        {
            // Failures are only logged, because the caller has already returned. Status changes on
            // the wrapped service are the only way a client learns the outcome.
            try
            {
                _invoker.execute();
            }
            catch (Exception e)
            {
                if (
                    null
                    !=
                    log
                )
                {
                    log.warning(ExceptionHelper.getStackTrace(e));
                }
            }
        }
    }

    //================================================
    //
    /** Wraps an incoming service making it ASYNCHRONOUS .
     * 
     */
    //
    public
    AsyncWrapper(Svc service)
    {
        // Only synchronous services can be wrapped. This wrapper reports isAsync true, so it can't
        // be wrapped again.
        if (service.isAsync())
        {
            throw
                new IllegalArgumentException
                    ("Can't async wrap an async service!");
        }
        _service = service;

        _listeners = new HashSet<SvcListener>(3);
    }

    //================================================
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
        return _service.getName();
    }

    //================================================
    //
    /** Returns true if resource intensive.
     * 
     * @return if true, is ASYNC
     */
    //
    @Override
    public boolean
    isAsync()
    {
        return true;
    }

    //================================================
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
        return _service.isActive();
    }

    //================================================
    //
    /** Returns true if the service can be configured.
     * 
     * @return if true, service can be configured
     */
    //
    @Override
    public boolean
    isConfigurable()
    {
        return _service.isConfigurable();
    }

    //================================================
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
        // Reads the wrapped service at call time. Right after start() returns this may still show
        // the old status, because the work runs on a pool thread.
        return _service.getStatus();
    }

    //================================================
    //
    /** Configures.
     * 
     * @param config configuration to use -- maybe null
     */
    //
    @Override
    public void configure(ConfigType config)
        throws IllegalStateException, IllegalArgumentException,
        SvcBrokenException
    {
        try
        {
            // Looks up configure(Object). A configure(ConfigType) declared through the generic
            // interface is reachable under that signature after erasure.
            Method  method
                = Invoker.makeMethod(_service, "configure", new Class[]{Object.class});

            Object[] args = { config };

            Invoker invoker = new Invoker(_service, method, args);

            Runnable r = new Gunner(invoker);

            // Returns at once. The call itself, and any exception from it, happens on a pool
            // thread.
            _threadPool.execute(r);
        }
        catch (NoSuchMethodException e)
        {
            log.warning(ExceptionHelper.getStackTrace(e));
        }
    }

    //================================================
    //
    /** Starts.
     * 
     */
    //
    @Override
    public void start()
        throws IllegalStateException, SvcBrokenException
    {
        try
        {
            // Needs a public no-arg start() on the service's runtime class.
            Invoker invoker
                = new Invoker(_service, "start");

            Runnable r = new Gunner(invoker);

            _threadPool.execute(r);
        }
        catch (NoSuchMethodException e)
        {
            log.warning(ExceptionHelper.getStackTrace(e));
        }
    }

    //================================================
    //
    /** Stops.
     * 
     */
    //
    @Override
    public void stop()
        throws IllegalStateException, SvcBrokenException
    {
        try
        {
            Invoker invoker
                = new Invoker(_service, "stop");

            Runnable r = new Gunner(invoker);

            _threadPool.execute(r);
        }
        catch (NoSuchMethodException e)
        {
            log.warning(ExceptionHelper.getStackTrace(e));
        }
    }

    //================================================
    //
    /** Kills
     * 
     */
    //
    @Override
    public void kill()
        throws IllegalStateException, SvcBrokenException
    {
        try
        {
            Invoker invoker
                = new Invoker(_service, "kill");

            Runnable r = new Gunner(invoker);

            _threadPool.execute(r);
        }
        catch (NoSuchMethodException e)
        {
            log.warning(ExceptionHelper.getStackTrace(e));
        }
    }

    //================================================
    //
    /** YOU DON'T USE THIS -- Sets my parent.
     * 
     * @param parent new parent to use
     */
    //
    @Override
    public void
    setParent(SvcGroup parent)
    {
        // Always throws, so a wrapper can't be added to a group, because AbstractSvcGroup.add
        // calls setParent first.
        throw
            new IllegalStateException
                        ("Don't do that -- AsyncWrapper is transient");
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
        return _service.getParent();
    }

    //================================================
    //
    /** Adds.  Should be filfilled by the inner service
     * 
     */
    //
    @Override
    public void
    addListener(SvcListener listener)
    {
        // Listeners register on the wrapped service, so events name the wrapped service as their
        // source, not the wrapper.
        _service.addListener(listener);
    }

    //================================================
    //
    /** Removes.  Should be filfilled by the inner service
     * 
     * @param listener
     *
     */
    //
    @Override
    public void
    removeListener(SvcListener listener)
    {
        _service.removeListener(listener);
    }
}
// eof
