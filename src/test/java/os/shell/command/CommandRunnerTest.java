/*
 * Drives CommandRunner with one stub command, copy, which stores the argument vector it receives
 * in ran, so each test reads ran to see whether the command ran and with what. The tests cover
 * splitting a text line on whitespace, refusing unknown names or too few arguments when no console
 * is given, prompting on the console for missing arguments, and the built-in help listing. Tests
 * that replace System.in or System.out rely on restore to put the originals back after each test.
 */
package os.shell.command;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import os.shell.ConsoleReader;

class CommandRunnerTest {

    /**
     * Captured when the test instance is built, before any test swaps the streams, so restore can
     * undo the swap.
     */
    private final InputStream stdin = System.in;
    private final PrintStream stdout = System.out;
    private final Logger log = Logger.getLogger("test");

    /**
     * Stays null until copy runs; the tests that expect nothing to run assert that it is still
     * null.
     */
    private String[] ran;

    /**
     * argv holds the name and then the two labels FROM and TO, getArgc is 3 and getMustArgc is 2.
     * The tests show that a vector of only copy and one argument is refused.
     */
    private final Command copy = new Command() {
        @Override
        public String getName() {
            return "copy";
        }

        @Override
        public String[] getArgv() {
            return new String[] { "copy", "FROM", "TO" };
        }

        @Override
        public int getArgc() {
            return 3;
        }

        @Override
        public int getMustArgc() {
            return 2;
        }

        @Override
        public void execute(String[] av) {
            ran = av;
        }
    };

    @AfterEach
    void restore() {
        System.setIn(stdin);
        System.setOut(stdout);
    }

    @Test
    void lineRunsTheNamedCommandWithItsArguments() throws Throwable {
        CommandRunner runner = new CommandRunner(log);
        runner.addCommand(copy);
        // The line has leading and trailing blanks and mixed runs of tabs and spaces, yet the
        // command gets exactly copy, a, b, so empty tokens are dropped.
        runner.process("  copy \t a   b ");
        assertArrayEquals(new String[] { "copy", "a", "b" }, ran);
    }

    @Test
    void unknownNameOrMissingArgumentsWithoutPromptRunNothing() throws Throwable {
        CommandRunner runner = new CommandRunner(log);
        runner.addCommand(copy);
        // Without a console reader, neither the unknown name nor the short vector runs, whichever
        // boolean is passed. The string form with one argument runs nothing either.
        assertFalse(runner.process(new String[] { "nope" }, true));
        assertFalse(runner.process(new String[] { "copy", "a" }, false));
        runner.process("copy a");
        assertNull(ran);
    }

    @Test
    void missingArgumentsArePromptedFromTheConsole() throws Throwable {
        // The console input answers the first prompt with x, then gives an empty line, then y.
        // Since ran ends as copy, x, y, the empty line is not taken as the second argument.
        System.setIn(new ByteArrayInputStream("x\n\ny\n".getBytes()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        // Created only after both streams are swapped, so the reader cannot have picked up the
        // real console earlier.
        CommandRunner runner = new CommandRunner(new ConsoleReader(), log);
        runner.addCommand(copy);

        assertTrue(runner.process(new String[] { "copy" }, true));
        assertArrayEquals(new String[] { "copy", "x", "y" }, ran);
        assertTrue(out.toString().contains("-- FROM : "));
    }

    @Test
    void helpListsTheCommandsWithTheirArguments() throws Throwable {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        CommandRunner runner = new CommandRunner(new ConsoleReader(), log);
        runner.addCommand(copy);

        // help is listed next to copy, although only copy was added.
        assertArrayEquals(new String[] { "copy", "help" }, runner.getAllCommandNames());
        runner.process("help");
        // Help prints each command followed by its argument labels, which is copy FROM TO for the
        // stub.
        assertTrue(out.toString().contains("copy FROM TO"));
        assertTrue(out.toString().contains("help"));
    }
}
