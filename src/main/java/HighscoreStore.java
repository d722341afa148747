/*
 * Keeps a nine-entry high score table, highest first, in two parallel static string arrays and
 * persists it in an RMS record store. The constructor calls load, which replaces the built-in
 * defaults only when the store holds one record per entry. qualifies and insert work in memory,
 * and save writes the whole table back. Each record is 13 bytes: eight name characters, then five
 * bytes holding one decimal digit each.
 */
import javax.microedition.rms.RecordStore;

public class HighscoreStore {
	public String storeName = "OilrigRecord7210";
	
	/**
	 * Static, so load and insert change the one table every instance sees; names[i] always belongs
	 * to scores[i].
	 */
	public static String[] names = { "Max", "Rick", "Joe", "Bill", "John", "Luke", "Bruce", "Eddie", "George" };
	public static String[] scores = { "900", "800", "700", "600", "500", "400", "300", "200", "100" };

	public int position;
	
	public HighscoreStore()
	{
		position = 0;
		load();
	}
		
	/** Loads record store
	 * @return False if the record store could not be read
	 */
	private boolean load()
	{
		RecordStore rs = null;
		
		try {
			rs = RecordStore.openRecordStore(storeName, false);
		} catch (Exception e) {
			return false;
		}
		
		int noOfRecords = 0;
		try {
			noOfRecords = rs.getNumRecords();
		} catch (Exception e) {
			return false;
		}
		
		byte buffer[] = new byte[13];
		
		// A store with any other record count is left unread and the defaults stay; record IDs are
		// taken as 1 to 9 in the order save added them.
		if (noOfRecords == scores.length) {
			try {
				for (int i = 0; i < noOfRecords; i++) {
					rs.getRecord(i + 1, buffer, 0);
					
					names[i] = "";
					// Bytes below 0x1f, such as the zero padding save leaves after short names,
					// are dropped.
					for (int n = 0; n < 8; n++)
						if (buffer[n] >= 0x1f)
							names[i] = names[i] + (char)(buffer[n]);
					
					// Concatenating the five digit bytes spells the number out: 0,0,9,0,0 gives
					// "00900", parsed as 900.
					scores[i] = "" + Integer.parseInt(
							"" + buffer[8] + buffer[9] + buffer[10] + buffer[11] + buffer[12]
					);
				}
			} catch (Exception e) {
				return false;
			}
		}

		try {
			rs.closeRecordStore();
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	public boolean save()
	{
		RecordStore rs = null;
		
		try {
			// Deleting first leaves the reopened store normally empty, so the addRecord branch
			// runs; a failed delete, such as when no store exists yet, is ignored.
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) { }
		
		try {
			rs = RecordStore.openRecordStore(storeName, true);
		} catch (Exception e) {
			return false;
		}
		
		// Convert scores to positive integers and insert
		byte[][] info = new byte[scores.length][13];
		
		for (int s = 0; s < scores.length; s++) {
			int value = Integer.parseInt(scores[s]);
		
			// Insert name
			for (int n = 0; n < names[s].length(); n++)
				info[s][n] = (byte)(names[s].charAt(n));
			
			// Insert score, one decimal digit per byte
			info[s][8] = (byte)(value / 10000);
			// Each step keeps the remainder for the next lower digit: 1234 yields bytes 0,1,2,3,4.
			value = value % 10000;
			info[s][9] = (byte)(value / 1000);
			value = value % 1000;
			info[s][10] = (byte)(value / 100);
			value = value % 100;
			info[s][11] = (byte)(value / 10);
			value = value % 10;
			info[s][12] = (byte)(value);
		}
		
		int noOfRecords = 0;
		
		try {
			noOfRecords = rs.getNumRecords();
		} catch (Exception e) {
			return false;
		}
		
		if (noOfRecords != 0)
		{	// Overwrite if store is already created
			try {
				for (int i = 0; i < info.length; i++)
					rs.setRecord(i + 1, info[i], 0, info[i].length);
			} catch (Exception e) {
				return false;
			}
		}
		else
		{	// Create new store
			try {
				for (int i = 0; i < info.length; i++)
					rs.addRecord(info[i], 0, info[i].length);
			} catch (Exception e) {
				return false;
			}
		}
		
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	public boolean qualifies(int score)
	{
		// A score equal to the lowest entry also qualifies.
		if (score >= Integer.parseInt(scores[scores.length - 1]))
			return true;
		else
			return false;
	}
	
	public void insert(String name, int score)
	{
		// Place the new score at the bottom, and sort
		scores[scores.length - 1] = "" + score;
		names[scores.length - 1] = name;
		
		for (int i = 0; i < scores.length; i++) {
			for (int j = i + 1; j < scores.length; j++) {
				// Swaps whenever a later entry is higher, so after pass i slot i holds the largest
				// remaining score; inserting 650 over the default 100 ends with it at index 3,
				// behind 700.
				if (Integer.parseInt(scores[i]) < Integer.parseInt(scores[j])) {
					String tmp1 = scores[i];
					scores[i] = scores[j];
					scores[j] = tmp1;
					
					String tmp2 = names[i];
					names[i] = names[j];
					names[j] = tmp2;
				}
			}
		}		
	}
}
