/*
 * Wraps one RecordStore named by a short number and hands each operation to static RecordStoreUtil
 * helpers, turning their results into booleans or arrays. Every method after open uses the store
 * it sets, so open must succeed first, and close releases the store at the end.
 */
package Belvono;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordManager {

    private String recordName;
    private RecordStoreUtil helper;
    private RecordStore recordStore;

    public RecordManager() {
        recordName = "";
        helper = null;
        helper = new RecordStoreUtil();
    }

    public final boolean open(short name) {
        // The store name is the decimal text of the number; for example, 12 gives "12".
        recordName = new StringBuffer().append("").append(name).toString();
        recordStore = RecordStoreUtil.openStore(recordName);
        if (recordStore != null) {
            return true;
        }
        helper = null;
        return false;
    }

    public final boolean addRecord(byte[] data) {
        int index;
        // Only success is reported: the helper returns -1 on failure, and the new record id is not
        // passed on.
        if ((index = RecordStoreUtil.addRecord(recordStore, data)) == -1) {
            return false;
        }
        return true;
    }

    public final boolean updateRecord(int id, byte[] data) {
        boolean ok = true;
        if (!RecordStoreUtil.setRecord(recordStore, data, id)) {
            ok = false;
        }
        return ok;
    }

    public final boolean deleteRecord(int id) {
        boolean ok = true;
        if (!RecordStoreUtil.deleteRecord(recordStore, id)) {
            ok = false;
        }
        return ok;
    }

    public final byte[] readRecord(int id) {
        Object unused = null;
        byte[] data;
        return data = RecordStoreUtil.getRecord(recordStore, id);
    }

    /**
     * Returns record ids in enumeration order. It returns null when the store is empty or the
     * enumeration throws, so callers must check for null before using the array.
     */
    public final int[] listRecordIds() {
        Object unused1 = null;
        Object unused2 = null;
        int[] ids;
        try {
            RecordEnumeration enumeration;
            if ((enumeration = recordStore.enumerateRecords(null, null, false)).numRecords() > 0) {
                ids = new int[enumeration.numRecords()];
                for (int i = 0; i < ids.length && enumeration.hasNextElement(); i++) {
                    ids[i] = enumeration.nextRecordId();
                }
            } else {
                ids = null;
            }
            enumeration.destroy();
        } catch (Exception e) {
            Exception failure = e;
            e.printStackTrace();
            ids = null;
        }
        return ids;
    }

    public final boolean close() {
        // Returns true whatever closeStore does.
        RecordStoreUtil.closeStore(recordStore);
        return true;
    }
}
