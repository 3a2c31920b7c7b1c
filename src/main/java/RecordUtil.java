/*
 * Wraps MIDP RecordStore so each record holds the bytes of one string, encoded and decoded with
 * the platform default charset both ways. Every helper passes RMS exceptions on to its caller.
 */
import javax.microedition.rms.RecordStore;

/**
 * RecordStore helpers; every record holds one string.
 */
public class RecordUtil {

    //открывает хранилище, создавая его при отсутствии
    public static RecordStore open(String name) throws Exception {
        return RecordStore.openRecordStore(name, true);
    }

    public static int count(RecordStore rs) throws Exception {
        return rs.getNumRecords();
    }

    public static String read(RecordStore rs, int id) throws Exception {
        return new String(rs.getRecord(id));
    }

    public static void writeRecord(RecordStore rs, String s, int id) throws Exception {
        byte[] data = s.getBytes();
        rs.setRecord(id, data, 0, data.length);
    }

    /**
     * Returns the id RMS gives the new record; writeRecord and read expect such an existing id.
     */
    public static int addRecord(RecordStore rs, String s) throws Exception {
        byte[] data = s.getBytes();
        return rs.addRecord(data, 0, data.length);
    }

    public static void close(RecordStore rs) throws Exception {
        rs.closeRecordStore();
    }
}
