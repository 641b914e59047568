package hideme;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the pin in the "HideMeOptions" record store, opened on each call. An empty pin means the
 * application is not protected.
 */
public class Options {
    /**
     * The store is opened and closed again on every call, so no handle stays open between calls.
     */
    private static final String STORE_NAME = "HideMeOptions";

    /**
     * Returns the stored pin, or "" while none is stored. A store error is rethrown unchecked.
     */
    public String getPin() {
        String pin = "";
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                RecordEnumeration re = rs.enumerateRecords(null, null, false);
                // Only the first record is read. setPin rewrites that same record, so the store
                // holds at most one.
                if (re.hasNextElement()) {
                    // An empty record is read back as null.
                    byte[] record = rs.getRecord(re.nextRecordId());
                    if (record != null)
                        pin = new String(record, 0, record.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            // Only the message is kept. The RecordStoreException itself is not passed on as a
            // cause.
            throw new RuntimeException(ex.getMessage());
        }
        return pin;
    }

    /**
     * Replaces the stored pin; "" turns the pin prompt off. A store error is rethrown unchecked.
     */
    public void setPin(String pin) {
        // Encoded with the platform default charset, the same one getPin decodes with, so a pin
        // reads back as it was written.
        byte[] data = pin.getBytes();
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                RecordEnumeration re = rs.enumerateRecords(null, null, false);
                // An existing record is overwritten rather than a second one added.
                if (re.hasNextElement())
                    rs.setRecord(re.nextRecordId(), data, 0, data.length);
                else
                    rs.addRecord(data, 0, data.length);
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }
}
