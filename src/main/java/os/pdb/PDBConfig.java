package os.pdb;

import java.io.File;

/**
 * Settings of a persistent map store: its file, transactions (on unless set off) and encryption.
 */
public class PDBConfig
{
	private File file;
	private boolean useTxn = true;
	private char[] password;

	public void useFile(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}

	public void setUseTxn(boolean useTxn)
	{
		this.useTxn = useTxn;
	}

	public boolean isUseTxn()
	{
		return useTxn;
	}

	/**
	 * The store is encrypted with the password; reopening it needs the same one. MapDB has no
	 * counterpart for the flag, so it is not used.
	 */
	public void useEncryption(char[] password, boolean flag)
	{
		this.password = password;
	}

	public char[] getPassword()
	{
		return password;
	}
}
