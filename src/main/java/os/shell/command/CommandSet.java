package os.shell.command;

import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * The commands of a runner by name, with the built-in "help".
 */
public class CommandSet extends TreeMap<String, Command>
{

	private final Logger log;
	private final boolean interactive;

	public CommandSet(Logger log, boolean interactive)
	{
		this.log = log;
		this.interactive = interactive;
		Command help = new Help();
		put(help.getName(), help);
	}

	public String[] getNames()
	{
		return keySet().toArray(new String[0]);
	}

	/**
	 * Lists each command with its argument names, on standard output when interactive, otherwise
	 * through the logger.
	 */
	private class Help implements Command
	{

		@Override
		public String getName()
		{
			return "help";
		}

		@Override
		public String[] getArgv()
		{
			return new String[] { getName() };
		}

		@Override
		public int getArgc()
		{
			return 1;
		}

		@Override
		public int getMustArgc()
		{
			return 0;
		}

		@Override
		public void execute(String[] av)
		{
			for (Command command : values()) {
				String line = String.join(" ", command.getArgv());
				if (interactive) {
					System.out.println(line);
				} else {
					log.info(line);
				}
			}
		}

	}

}
