/*
 * Opens the database file "test" and reuses or creates the sorted map "collectionName", printing
 * whatever entries it already holds. It then writes keys 1 and 2, overwriting key 2 a hundred
 * thousand times, and commits. Finally it writes key 3 and rolls back before closing.
 */
package os.pdb.test;

import java.io.File;
import java.util.SortedMap;

import os.log.LogFactory;
import os.pdb.PDB;
import os.pdb.PDBConfig;
import os.pdb.PDBManager;

public class Test1
{
	private void execute() throws Exception
	{
		log("running a small test");

		File dbFile = new File("test");
		PDBConfig config = new PDBConfig();
		config.useFile(dbFile);

		PDBManager pdbManager = new PDBManager(config);
		PDB db = pdbManager.make();

		// A null result is treated as "no such map yet" and leads to creating it under the same
		// name.
		SortedMap<Integer, String> map = db.getTreeMap("collectionName");
		if ( map == null ) {
			map = db.createTreeMap("collectionName");
		}

		// list the existing data

		for( Integer key:map.keySet() )
		{
			String value = map.get(key);
			log(key + " -> " + value);
		}

		// put some records

		map.put(1, "one");
		map.put(2, "two");

		for ( int i=0; i<100000; i++ ) {
			// After the loop, key 2 holds "two99999", the last value written.
			map.put(2, "two" + i);
		}
		db.commit();

		// this change is discarded by the rollback below
		map.put(3, "three");

		db.rollback();
		db.close();
	}

	private static void log(String string)
	{
		System.out.println(string);
	}

	public static void main(String... av) throws Exception
	{
		LogFactory.dontComplain();
		new Test1().execute();
	}

}
