package os.util.time;

/**
 * Starts when made; toString gives the time elapsed since, such as "120ms".
 */
public class StopWatch {

    private final long start = System.currentTimeMillis();

    @Override
    public String toString() {
        return (System.currentTimeMillis() - start) + "ms";
    }
}
