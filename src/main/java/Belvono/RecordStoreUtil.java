/*
 * Static wrappers over RMS RecordStore calls that turn any exception into a return value. open and
 * get return null, close, delete and set return false, and add returns -1. A null store is handled
 * the same way, because the call throws inside the try.
 */
package Belvono;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {

public static RecordStore openStore(String s){
        RecordStore r = null;
        try{
                // true creates the store when it does not exist yet.
                r = RecordStore.openRecordStore(s, true );
                }catch(Exception e){
                        return null;
                }
        return r;
}

public static boolean closeStore(RecordStore r){
        try{
            r.closeRecordStore();
                return true;
                }catch(Exception e){
                        return false;
                }
}

public static boolean deleteRecord(RecordStore r,int iid){
        try{
                r.deleteRecord(iid);
                return true;
                }catch(Exception e){
                        return false;
                }
}

public static int addRecord(RecordStore r,byte[] data){
        try{
                // Stores the whole array. RMS ids start at 1, so -1 cannot be mistaken for an id.
                int iid = r.addRecord(data, 0, data.length);
                return iid;
                }catch(Exception e){
                        return -1;
                }
}

public static boolean setRecord(RecordStore r,byte[] data,int iid){
        try{
                r.setRecord(iid, data,0, data.length);
                return true;
                }catch(Exception e){
                        return false;
                }
}

public static byte[] getRecord(RecordStore r,int iid){
        try{
                 byte[] data=r.getRecord(iid);
                return data;
                }catch(Exception e){
                        return null;
                }
}
    
}
