package os.util.svc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeoutException;

/** A threadsafe executor that can support a timeout
 *
 */
public class
Invoker
{
    /**
     * One call at a time per Invoker. The target, method and arguments are fixed at construction.
     */
    protected Method    _method;
    protected Object    _target;
    protected Object[]  _args;

    protected Thread    _worker     = null;
    protected Thread    _waiter     = null;

    protected boolean   _complete   = false;
    protected Object    _result;
    protected boolean   _throwIt;

    //---------------------------------------------------------
    //
    /** Logging on console.
     *
     * @param s msg
     */
    //
    private void
    log(String s)
    {
        System.out.println(s);
    }

    //---------------------------------------------------------
    //
    /** Instantiates with given method, target and arguments.
     * 
     * @param target  object to execute method against
     * @param method  to execute
     * @param args arguments array which may include nulls, could be zero length, can itself be null
     */
    //
    public
    Invoker(Object target, Method method, Object[] args)
    {
        if
        (   null
            ==
            target
        )
        {
            throw
                new IllegalArgumentException
                ("target can't be null!");
        }

        if
        (   null
            ==
            method
        )
        {
            throw
                new IllegalArgumentException
                ("method can't be null!");
        }

        _target = target;
        _method = method;
        // args may be null, which Method.invoke accepts for a method with no parameters.
        _args   = args;
    }

    //---------------------------------------------------------
    //
    /** Instantiates with given method and target.
     * No arguments are used using this constructor.
     * 
     * @param target  object to execute method against
     * @param method  to execute
     */
    //
    public
    Invoker(Object target, Method method)
    {
        this(target, method, null);
    }

    //---------------------------------------------------------
    //
    /** Instantiates with target and method name.
     *
     * @param target object to execute method against
     * @param methodName method name, must be public for success
     */
    //
    public
    Invoker
    (
        Object target,
        String methodName
    )
    throws NoSuchMethodException
    {
        // Throws NoSuchMethodException unless the target's class, or a supertype, has a public
        // no-arg method of this name.
        this(target, makeMethod(target, methodName, new Class[0] ), null);
    }

    //---------------------------------------------------------
    //
    /** Makes a method using introspection.
     *
     * @param o object to execute method against
     * @param name name, must be public for success 
     * @param types if null or zero length, no parameters; otherwise a single Object parameter is used
     * @return the method suitable for passing
     *
     * @exception NoSuchMethodException
     */
    //
    public static <ConfigType>
    Method
    makeMethod
    (
        Object o,
        String name,
        Class<ConfigType>[] types
    )
    throws NoSuchMethodException
    {
        Class   clazz = o.getClass();
        // Whatever types hold, a non-empty array becomes a single Object parameter. Only name() or
        // name(Object) can be found.
        if (types == null)
        {
            types = new Class[0];
        }
        else if (types.length > 0)
        {
            types = new Class[] { Object.class };
        }

        // getMethod sees public methods only, inherited ones included.
        return clazz.getMethod(name, types);
    }

    //=========================================
    //
    /** Returns the method.
     *
     * @return method
     */
    //
    public Method
    getMethod()
    {
        return _method;
    }

    //=========================================
    //
    /** Returns the target object.
     *
     * @return target object
     */
    //
    public Object
    getTarget()
    {
        return _target;
    }

    //=========================================
    //
    /** Returns the arguments for the supplied method.
     *
     * @return argument array, which could be empty
     */
    //
    public Object
    getArguments()
    {
        return _args;
    }

    //=========================================
    //
    /** Executor w/o timeout
     *
     * @return the result of the supplied method
     *
     * @exception Exception wrapping the cause of an InvocationTargetException
     */
    //
    public Object
    execute()
    throws Exception
    {
        try
        {
            // Exceptions thrown by the target reach the caller as the cause of a plain Exception.
            // IllegalAccessException and argument errors from invoke pass through unwrapped.
            return _method.invoke(_target, _args);
        }
        catch (InvocationTargetException wrapper)
        {
            throw
                new Exception
                    (wrapper.getTargetException());
        }
    }

    //---------------------------------------------------------
    //
    /** Executes the method with a timeout.
     *
     * @param timeoutMs number of milliseconds to allow for waiting.
     *        This parameter is a safety mechanism to ensure pool integrity.
     *
     * @return result object, or if errors thrown in method, the thrown object itself
     */
    //
    synchronized public Object
    execute(int timeoutMs)
        throws  Exception, TimeoutException
    {
        return execute(timeoutMs, null);
    }

    //---------------------------------------------------------
    //
    /** Executes the method with a timeout using a thread pool.
     *
     * @param timeoutMs number of milliseconds to allow for waiting.
     *        This parameter is a safety mechanism to ensure pool integrity.
     * @param pool threadpool for methods.  May be null.
     *
     * @return result object, or if errors thrown in method, the thrown object itself
     */
    //
    synchronized public Object
    execute(int timeoutMs, ThreadPoolExecutor pool)
        throws  Exception, TimeoutException
    {
        // _worker is set only on the thread-per-call path.
        if (null != _worker)
        {
            throw
                new IllegalStateException
                    ("Already executing... try again later");
        }

        // Remembered so interruptWaiter can break the wait below.
        _waiter = Thread.currentThread();

        try
        {
            // The task is launched while holding the _method monitor. The worker's notify then
            // can't run before wait starts, because the worker blocks in its finally until wait
            // releases the lock.
            synchronized    (_method)
            {
                // each call waits for its own completion, not an earlier call's
                _complete = false;
                if (null == pool)
                {
                    _worker = new Thread(new Executor());
                    _worker.start();
                }
                else
                {
                    pool.execute(new Executor());
                }
                // A timeout of 0 waits without limit, and a negative one makes wait throw
                // IllegalArgumentException.
                _method.wait(timeoutMs);
            }

            // Still incomplete after the wait means the time ran out. The worker keeps running and
            // may finish later.
            if (!_complete)
            {
                throw
                    new TimeoutException
                        ("Could not complete after " + timeoutMs + "ms");
            }
            if (_throwIt)
            {
                // The target's failure, as wrapped by execute(), is rethrown on the waiting
                // thread.
                throw (Exception)_result;
            }
            return _result;
        }
        finally
        {
            _waiter = null;
        }
    }

    ///////////////////////////////////////////////////////////////////
    // INTERRUPTS:
    ///////////////////////////////////////////////////////////////////
    //
    public void
    interruptWaiter()
    {
        // Interrupting the waiter makes wait throw InterruptedException out of the timed execute.
        if
            (null != _waiter)
        {
            _waiter.interrupt();
        }
    }

    public void
    interruptWorker()
    {
        if
            (null != _worker)
        {
            // Reaches only threads started without a pool. Pooled work is not interrupted here.
            _worker.interrupt();
        }
    }

    ///////////////////////////////////////////////////////////////////
    //      INNER CLASS EXECUTOR
    //  ----------------------------------------------------------------------
    //! A worker thread to execute methods off-thread.
    ///////////////////////////////////////////////////////////////////
    //
    public class
    Executor implements Runnable
    {
        //=========================================
        //
        /** Method runs the encapsulated methods.
         *
         */
        //
        @Override
        public void
        run()
        {
            // Result and flag are written before the synchronized block. Releasing that lock makes
            // them visible to the waiter once it reacquires the lock on returning from wait.
            try
            {
                try
                {
                    _result = execute();
                    _throwIt = false;
                }
                catch (Exception e)
                {
                    _result = e;
                    _throwIt = true;
                }
            }
            finally
            {
                synchronized    (_method)
                {
                    _complete = true;
                    _method.notify();
                    _worker = null;
                }
            }
        }
    }
}
// eof
