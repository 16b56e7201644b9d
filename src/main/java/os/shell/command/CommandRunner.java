/*
 * Keeps a named set of commands and dispatches input to them. process(String) collapses whitespace
 * and splits the line on spaces, tabs and semicolons, then hands the words to process(String[],
 * boolean). That method looks up the first word as the command name and runs the command with the
 * whole array. When too few arguments are given and a console exists, it prompts for every
 * argument. A runner without a console tells its command set so and never prompts.
 */
package os.shell.command;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import os.shell.ConsoleReader;
import os.util.StringUtils;

public class CommandRunner
{

	private final CommandSet commandSet;
	private final ConsoleReader console;
	private final Logger log;

	public CommandRunner(ConsoleReader console, Logger log)
	{
		// The command set receives false when there is no console and true otherwise.
		if (console == null) {
			commandSet = new CommandSet(log, false);
		} else {
			commandSet = new CommandSet(log, true);
		}
		this.console = console;
		this.log = log;
	}

	public CommandRunner(Logger log)
	{
		this(null, log);
	}

	public void addCommand(Command command)
	{
		// Commands are keyed by their own name.
		commandSet.put(command.getName(), command);
	}

	public String[] getAllCommandNames()
	{
		return commandSet.getNames();
	}

	public Command findCommandForName(String name)
	{
		return commandSet.get(name);
	}

	public void process(String cmdLine) throws Throwable
	{
		String cmd = StringUtils.collapseWhitespace(cmdLine);
		// Runs of separators count as one, so "ls -l;pwd" becomes ["ls", "-l", "pwd"]; a semicolon
		// separates words and does not start a second command.
		String[] av = cmd.split("[ \t;]+");
		process(av, true);
	}

	/**
	 * Returns true only when the command was executed; false for no input, an unknown name, or
	 * missing arguments without prompting, which a runner without a console never does.
	 */
	public boolean process(String[] av, boolean promptIfMissing) throws IOException, Throwable
	{
		if (av == null || av.length == 0) {
			log.info("no command given, try 'help'");
			return false;
		}
		Command command = commandSet.get(av[0]);
		if (command == null) {
			// An empty first word, as from a line starting with a semicolon, is rejected without a
			// log message.
			if (av[0].length() > 0) {
				log.log(Level.INFO, "{0}: command not found, try ''help''", av[0]);
			}
			return false;
		}
		int ac = command.getMustArgc();
		// The required count excludes the command name, hence av.length - 1; a command needing 2
		// arguments needs an array of length 3.
		if (av.length - 1 < ac) {
			if (!promptIfMissing || console == null) {
				log.log(Level.INFO, "{0}: missing arguments", av[0]);
				return false;
			}
			log.info("Missing arguments, prompting each one: ");
			// All argc slots are prompted, not only the missing ones; the words already typed are
			// dropped and slot 0 is refilled with the name.
			av = new String[command.getArgc()];
			av[0] = command.getName();
			ac = command.getArgc();
			for (int i = 1; i < ac; i++) {
				String arg = "";
				do {
					arg = console.readLine("-- " + command.getArgv()[i] + " : ");
				} while (arg.length() == 0);
				av[i] = arg;
			}
		}
		command.execute(av);
		return true;
	}

}
