/*
 * Opens the encrypted database file "laber/mult" and works through ten maps named db-0 to db-9.
 * For each map it creates the map if absent, prints the stored entries, then writes keys 0 to 9
 * with random doubles. The database is closed once all ten maps are done.
 */
package os.pdb.test;

import java.io.File;
import java.util.Map;
import java.util.Random;

import os.pdb.PDB;
import os.pdb.PDBConfig;
import os.pdb.PDBManager;

public class Test2
{
	private void execute() throws Exception
	{
		log("multiple data maps test");
		Random random = new Random();

		File dbFile = new File("laber/mult");
		PDBConfig config = new PDBConfig();
		config.useFile(dbFile);
		config.useEncryption("laber".toCharArray(), false);

		PDBManager pdbManager = new PDBManager(config);
		PDB db = pdbManager.make();

		String baseName = "db-";

		for (int i=0; i<10; i++)
		{
			// The names run "db-0" through "db-9", one per loop pass.
			String oName = baseName+i;
			log("map " + oName);
			Map<Long, Double> map = db.getTreeMap(oName);
			if ( map == null ) {
				map = db.createTreeMap(oName);
			}
			// list the existing data
			for( Map.Entry<Long,Double> entry : map.entrySet() ) {
				log(oName + " " + entry.getKey() + " -> " + entry.getValue());
			}
			// put some records
			for (int j=0; j<10; j++) {
				// The key is cast to long so that it boxes to Long, matching the map's key type; a
				// plain int would box to Integer.
				map.put((long)j, random.nextDouble());
			}
		}

		// close the file
		db.close();
		log("done");
	}

	private static void log(String string)
	{
		System.out.println(string);
	}

	public static void main(String... av) throws Exception
	{
		new Test2().execute();
	}

}
