package os.shell.command;

/**
 * A command that a CommandRunner runs by name.
 */
public interface Command
{

	public String getName();

	/**
	 * Entry 0 is the name, then come the names of the arguments.
	 */
	public String[] getArgv();

	/**
	 * The number of entries of getArgv().
	 */
	public int getArgc();

	/**
	 * How many arguments are required, the name not counted.
	 */
	public int getMustArgc();

	/**
	 * @param av av[0] is the name, then come the arguments
	 */
	public void execute(String[] av) throws Exception;

}
