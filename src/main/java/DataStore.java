/*
 * Keeps the five best local scores with their names, best first, in one record of the record
 * store "scores", and reads them back when the MIDlet starts.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

final class DataStore
{

	ScoreTable scoreTable;

	DataStore()
	{
		scoreTable = new ScoreTable();
		try
		{
			RecordStore store = RecordStore.openRecordStore("scores", true);
			if(store.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for(int i = 0; i < 5; i++)
				{
					scoreTable.names[i] = in.readUTF();
					scoreTable.values[i] = in.readUTF();
				}
			}
			store.closeRecordStore();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Puts the score in its place among the five best, below those it doesn't beat, and keeps the table.
	final void addScore(String name, int score)
	{
		String names[] = scoreTable.names;
		String values[] = scoreTable.values;
		int i = 5;
		while(i > 0 && (values[i - 1].length() == 0 || Integer.parseInt(values[i - 1]) < score))
		{
			i--;
		}
		if(i == 5)
		{
			return;
		}
		for(int k = 4; k > i; k--)
		{
			names[k] = names[k - 1];
			values[k] = values[k - 1];
		}
		names[i] = name;
		values[i] = String.valueOf(score);
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for(int k = 0; k < 5; k++)
			{
				out.writeUTF(names[k]);
				out.writeUTF(values[k]);
			}
			byte data[] = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("scores", true);
			if(store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			} else
			{
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
