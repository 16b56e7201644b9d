package os.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads lines from standard input, each after a prompt on standard output.
 */
public class ConsoleReader
{

	private final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * @return the next line, or null at the end of the input
	 */
	public String readLine(String prompt) throws IOException
	{
		System.out.print(prompt);
		System.out.flush();
		return in.readLine();
	}

}
