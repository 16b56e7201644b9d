package os.pdb;

import java.util.SortedMap;

import org.mapdb.DB;

/**
 * A persistent store of named sorted maps.
 */
public class PDB
{
	private final DB db;
	private final boolean useTxn;

	PDB(DB db, boolean useTxn)
	{
		this.db = db;
		this.useTxn = useTxn;
	}

	/**
	 * @return the stored map of that name, or null when there is none
	 */
	public <K, V> SortedMap<K, V> getTreeMap(String name)
	{
		if (!db.exists(name)) {
			return null;
		}
		return db.getTreeMap(name);
	}

	public <K, V> SortedMap<K, V> createTreeMap(String name)
	{
		return db.createTreeMap(name).make();
	}

	public void commit()
	{
		db.commit();
	}

	public void rollback()
	{
		db.rollback();
	}

	/**
	 * Compacts the store. MapDB has no counterpart for the flag, so it is not used.
	 */
	public void defrag(boolean flag)
	{
		db.compact();
	}

	/**
	 * Commits what is pending, then closes the store.
	 */
	public void close()
	{
		if (useTxn) {
			db.commit();
		}
		db.close();
	}
}
