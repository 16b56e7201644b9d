/*
 * Runs a small interactive shell. It registers three commands with a CommandRunner that shares the
 * ConsoleReader, then reads lines after a "> " prompt until input ends and hands each line to the
 * runner. A line that fails is printed with its error, and the loop carries on.
 */
import java.util.logging.Logger;

import os.log.LogFactory;
import os.shell.ConsoleReader;
import os.shell.command.Command;
import os.shell.command.CommandRunner;
import os.system.DiskSpaceUsage;
import os.system.SystemInfo;
import os.util.GUID;

/**
 * A small shell over the library: reads commands from standard input and runs them through a
 * CommandRunner that prompts for missing arguments, until the input ends.
 *
 * java -cp "target/classes:target/lib/*" examples/Shell.java
 */
public class Shell {

    interface Action {
        void run(String[] av) throws Exception;
    }

    /**
     * Builds argv with the name at index 0 followed by the argument names, and marks every named
     * argument as required; for "guid" this gives argv {"guid", "PREFIX"}, argc 2 and mustArgc 1.
     */
    private static Command command(String name, Action action, String... argNames) {
        String[] argv = new String[argNames.length + 1];
        argv[0] = name;
        System.arraycopy(argNames, 0, argv, 1, argNames.length);
        return new Command() {
            public String getName() {
                return name;
            }

            public String[] getArgv() {
                return argv;
            }

            public int getArgc() {
                return argv.length;
            }

            public int getMustArgc() {
                return argNames.length;
            }

            public void execute(String[] av) throws Exception {
                action.run(av);
            }
        };
    }

    public static void main(String... args) throws Exception {
        // Stops LogFactory from printing its warning about a missing logging.properties.
        LogFactory.dontComplain();
        ConsoleReader console = new ConsoleReader();
        CommandRunner runner = new CommandRunner(console, Logger.getLogger("shell"));
        runner.addCommand(command("sysinfo", av -> System.out.println(new SystemInfo().toJSONString())));
        runner.addCommand(command("df", av -> DiskSpaceUsage.list().forEach(System.out::println)));
        // av[1] holds the PREFIX argument, because av[0] is the command name.
        runner.addCommand(command("guid", av -> System.out.println(GUID.createGuid(av[1])), "PREFIX"));

        String line;
        while ((line = console.readLine("> ")) != null) {
            try {
                runner.process(line);
            } catch (Throwable t) {
                System.out.println(line + ": " + t);
            }
        }
        // Ends the line left open by the last prompt once input runs out.
        System.out.println();
    }
}
