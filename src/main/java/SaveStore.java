/*
 * Persists single int or boolean values in MIDP record stores, with one store per value name, each
 * holding its value as record 1. Saving encodes the value with a DataOutputStream and passes the
 * bytes to writeRecord, which overwrites record 1 or adds it when the store is new. Reading takes
 * two steps: readRecord fetches the raw bytes, returning null when the store is empty, and then
 * readInt or readBoolean decodes them, falling back to 0 or false. exists lets callers check
 * whether a store was ever created, without creating it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveStore
{
    /**
     * Stores data as record 1 of the named store, creating the store if needed. Failures other
     * than a missing record are rethrown as RecordStoreException, with a message naming the store
     * and saying whether an update or a first save failed.
     */
    private static void writeRecord(byte[] data, String recordName)
        throws RecordStoreException
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(recordName, true);
            // setRecord only replaces an existing record. On a new, empty store it throws
            // InvalidRecordIDException, which sends control to the add path below.
            rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
        }
        catch(InvalidRecordIDException e)
        {
            // No record yet, so add the first one
            try
            {
                rs = RecordStore.openRecordStore(recordName, true);
                // In a freshly created store the first added record gets ID 1, so later saves
                // reach it through setRecord.
                rs.addRecord(data, 0, data.length);
                rs.closeRecordStore();
            }
            catch(RecordStoreFullException e2)
            {
                throw new RecordStoreException("RecordStore full "
                    + "trying to save " + recordName + "\n\n" + e2.toString());
            }
            catch(RecordStoreNotFoundException e2)
            {
                throw new RecordStoreException("RecordStore not found "
                    + "trying to save " + recordName + "\n\n" + e2.toString());
            }
            catch(RecordStoreNotOpenException e2)
            {
                throw new RecordStoreException("RecordStore not open "
                    + "trying to save " + recordName + "\n\n" + e2.toString());
            }
            finally
            {
                // Runs after the add path whether it succeeded or not. Close errors here are only
                // printed, so they do not mask the exception being thrown.
                try
                {
                    rs.closeRecordStore();
                }
                catch(Exception e2)
                {
                    e2.printStackTrace();
                }
            }
        }
        catch(RecordStoreFullException e)
        {
            // rs is null if openRecordStore itself failed, so only a store that was actually
            // opened is closed.
            if(rs != null)
                rs.closeRecordStore();
            throw new RecordStoreException("RecordStore full "
                + "trying to update " + recordName + "\n\n" + e.toString());
        }
        catch(RecordStoreNotFoundException e)
        {
            throw new RecordStoreException("RecordStore not found "
                + "trying to update " + recordName + "\n\n" + e.toString());
        }
        catch(RecordStoreNotOpenException e)
        {
            throw new RecordStoreException("RecordStore not open "
                + "trying to update " + recordName + "\n\n" + e.toString());
        }
    }

    /**
     * Encodes n as four big-endian bytes, so 2 becomes 00 00 00 02, and saves them as the store's
     * single record.
     */
    public static void saveInt(int n, String recordName)
        throws IOException, RecordStoreException
    {
        ByteArrayOutputStream infoBos = new ByteArrayOutputStream();
        DataOutputStream infoDos = new DataOutputStream(infoBos);
        try
        {
            infoDos.writeInt(n);
            writeRecord(infoBos.toByteArray(), recordName);
        }
        catch(RecordStoreException e)
        {
            throw e;
        }
        catch(IOException e)
        {
            throw e;
        }
    }

    /**
     * writeBoolean emits one byte: 1 for true and 0 for false.
     */
    public static void saveBoolean(boolean b, String recordName)
        throws IOException, RecordStoreException
    {
        ByteArrayOutputStream infoBos = new ByteArrayOutputStream();
        DataOutputStream infoDos = new DataOutputStream(infoBos);
        try
        {
            infoDos.writeBoolean(b);
            writeRecord(infoBos.toByteArray(), recordName);
        }
        catch(RecordStoreException e)
        {
            throw e;
        }
        catch(IOException e)
        {
            throw e;
        }
    }

    /**
     * Returns the bytes of record 1, or null when the store holds no records. Because the store is
     * opened with create set to true, reading a name that was never saved leaves an empty store
     * behind and yields null.
     */
    public static byte[] readRecord(String recordName)
        throws RecordStoreException
    {
        byte[] recordBuf = null;
        RecordStore infoRS = null;
        try
        {
            infoRS = RecordStore.openRecordStore(recordName, true);
            if(infoRS.getNumRecords() > 0)
                recordBuf = infoRS.getRecord(1);
            infoRS.closeRecordStore();
        }
        catch(RecordStoreException e)
        {
            // Tries to close the store before rethrowing. If closing fails too, that error is
            // thrown instead of the original one.
            try
            {
                if(infoRS != null)
                    infoRS.closeRecordStore();
            }
            catch(RecordStoreException f)
            {
                throw f;
            }
            throw e;
        }
        return recordBuf;
    }

    /**
     * Compares against the names of the suite's existing record stores, and unlike readRecord it
     * never creates a store. listRecordStores returns null when the suite has none.
     */
    public static boolean exists(String recordName)
    {
        String recordStores[];
        if((recordStores = RecordStore.listRecordStores()) == null)
            return false;
        for(int i = 0; i < recordStores.length; i++)
            if(recordStores[i].equals(recordName))
                return true;

        return false;
    }

    public static int readInt(byte[] recordBuf)
        throws IOException
    {
        if(recordBuf == null)
            return 0;
        // A record shorter than the four bytes readInt needs decodes as 0 instead of throwing
        // EOFException.
        if(recordBuf.length < 4)
            return 0;
        int n = 0;
        DataInputStream infoDis = new DataInputStream(new ByteArrayInputStream(recordBuf));
        try
        {
            n = infoDis.readInt();
        }
        catch(IOException e)
        {
            throw e;
        }
        return n;
    }

    public static boolean readBoolean(byte[] recordBuf)
        throws IOException
    {
        // Only null falls back to false; an empty array reaches readBoolean and throws
        // EOFException.
        if(recordBuf == null)
            return false;
        boolean b = false;
        DataInputStream infoDis = new DataInputStream(new ByteArrayInputStream(recordBuf));
        try
        {
            b = infoDis.readBoolean();
        }
        catch(IOException e)
        {
            throw e;
        }
        return b;
    }
}
