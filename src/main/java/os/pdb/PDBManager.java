package os.pdb;

import java.io.File;
import java.io.IOException;

import org.mapdb.DBMaker;

/**
 * Opens the store that a PDBConfig describes.
 */
public class PDBManager
{
	private final PDBConfig config;

	public PDBManager(PDBConfig config)
	{
		this.config = config;
	}

	/**
	 * Opens the store, creating the missing parent folders of its file.
	 */
	public PDB make() throws IOException
	{
		File file = config.getFile().getAbsoluteFile();
		File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException(dir + ": unable to create");
		}
		DBMaker<?> maker = DBMaker.newFileDB(file);
		if (!config.isUseTxn()) {
			maker.transactionDisable();
		}
		if (config.getPassword() != null) {
			maker.encryptionEnable(new String(config.getPassword()));
		}
		return new PDB(maker.make(), config.isUseTxn());
	}
}
