/*
 * Keeps file names in a device record store and mirrors them in this table, keyed by their record
 * ID as an Integer. Reads through get(int), isDir(int), keys() and elements() first load every
 * stored record into the table once. add(String) writes a record, then caches it, and remove
 * deletes the record before dropping the entry. Store errors surface as RuntimeException carrying
 * only the message.
 */
package hideme;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class FileList extends Hashtable {
    private static final String STORE_NAME = "HideMeFiles";
    /**
     * Set only after init() has read the whole store, so a failed load is tried again on the next
     * read.
     */
    private boolean init = false;

    private void init() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                RecordEnumeration re = rs.enumerateRecords(null, null, false);
                while (re.hasNextElement()) {
                    int recordId = re.nextRecordId();
                    byte[] record = rs.getRecord(recordId);
                    // super.put is required because put is overridden to throw; bytes decode with
                    // the platform default encoding, matching getBytes() in add(String).
                    super.put(new Integer(recordId), new String(record, 0, record.length));
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            throw new RuntimeException(ex.getMessage());
        }
        init=true;
    }
    
    public boolean isDir(String fileName) {
        // A trailing slash marks a directory, so "/E:/Photos/" counts and "/E:/a.txt" does not.
        return fileName.endsWith("/");
    }

    public boolean isDir(int recordId) {
        if(!this.init)
            this.init();
        
        String fileName = (String)this.get(new Integer(recordId));
        // An unknown record ID gives null, which yields false.
        return (fileName !=null && fileName.endsWith("/"));
    }
    
    public String get(int recordId) {
        if(!init)
            this.init();
        
        return (String)this.get(new Integer(recordId));
    }

    public String remove(int recordId) {
        return (String)this.remove(new Integer(recordId));
    }
    
    public Object remove(Object arg) {
        if(!init)
            this.init();
        
        // The store record is deleted before the table entry, so if deleteRecord throws the table
        // keeps its entry.
        if(arg instanceof Integer) {
            try {
                RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
                try {
                    rs.deleteRecord(((Integer)arg).intValue());
                } finally {
                    rs.closeRecordStore();
                }
            }
            catch(RecordStoreException ex) {
                throw new RuntimeException(ex.getMessage());
            }
        
            return super.remove(arg);
        }
        else {
            // Any key that is not an Integer is refused before the store or table is touched.
            throw new RuntimeException("Only integers allowed");
        }
    }
    
    public int add(String fileName) {
        byte[] data = fileName.getBytes();
        int ret;
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                ret = rs.addRecord(data, 0, data.length);
            } finally {
                rs.closeRecordStore();
            }
        }
        catch (RecordStoreException ex) {
            throw new RuntimeException(ex.getMessage());
        }
        // The ID assigned by the store becomes both the table key and the return value.
        super.put(new Integer(ret), fileName);
        
        return ret;
    }
    
    public Object put(Object key, Object value) {
        throw new IllegalArgumentException("Put not allowed");
    }

    public Enumeration elements() {
        if(!init)
            this.init();
        return super.elements();
    }

    public Enumeration keys() {
        if(!init)
            this.init();
        return super.keys();
    }  
    
}
