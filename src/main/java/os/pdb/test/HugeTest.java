/*
 * Fills a tree map named "test" in the database file "huge" with keys from 1 up to just under
 * 1e10, each mapped to its own hash code. It prints progress every million keys, then calls
 * defrag(true), closes the database and prints the elapsed seconds.
 */
package os.pdb.test;

import java.io.File;
import java.util.Map;

import os.pdb.PDB;
import os.pdb.PDBConfig;
import os.pdb.PDBManager;

public class HugeTest
{
	private void execute() throws Throwable
	{
		File dbfile = new File("huge");
		PDBConfig config = new PDBConfig();
		config.useFile(dbfile);
		config.setUseTxn(false);
		PDBManager pdbManager = new PDBManager(config);

		PDB db = pdbManager.make();
		long startTime = System.currentTimeMillis();

		Map<Long,Integer> map = db.createTreeMap("test");
		// 10e9 equals 1e10, so i runs from 1 to 9,999,999,999.
		double max = 10e9;
		for (Long i = 1L; i < max; i++) {
			// The long is promoted to double for the modulo; at i = 1,000,000 the printed share is
			// 100 * 1e6 / 1e10 = 0.01 %.
			if (i % 1e6 == 0) {
				System.out.println(i + " - " + (100.0 * i / max) + " %");
			}
			map.put(i, i.hashCode());
		}
		db.defrag(true);
		db.close();
		// Integer division by 1000 turns the elapsed milliseconds into whole seconds.
		System.out.println("Finished, total time: " + (System.currentTimeMillis() - startTime) / 1000);
	}

	public static void main(String...av) throws Throwable
	{
		new HugeTest().execute();
	}
}
