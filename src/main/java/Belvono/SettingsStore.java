/*
 * Keeps the shared settings in ScreenConstants in eight fixed records of one record store.
 * loadSettings first adds default records if the store is empty, then reads all eight back into
 * ScreenConstants; saveSettings writes the current values over the same record ids. Numbers are
 * stored as decimal text, the flags as 0 or 1 bytes, and record 8 as a 366-byte array. Each
 * single-record read or write opens and closes the store.
 */
package Belvono;

import javax.microedition.rms.RecordStore;

public final class SettingsStore {

    private RecordStore recordStore;
    private String storeName;

    public SettingsStore(Nafahat app) {
        storeName = "NafahatDB";
    }

    /**
     * Overwrites record n; any failure prints a trace and returns false, and saveSettings ignores
     * that result.
     */
    private boolean writeRecord(final byte[] array, final int n) {
        boolean b = true;
        try {
            this.recordStore = RecordStore.openRecordStore(this.storeName, true);
            this.recordStore.setRecord(n, array, 0, array.length);
            this.recordStore.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            b = false;
        }
        return b;
    }

    /**
     * Returns the bytes of record n, or null after printing the trace if the read fails.
     */
    private byte[] readRecord(final int n) {
        byte[] record = null;
        try {
            this.recordStore = RecordStore.openRecordStore(this.storeName, true);
            record = this.recordStore.getRecord(n);
            this.recordStore.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return record;
    }

    public final void loadSettings() {
        try {
            this.recordStore = RecordStore.openRecordStore(this.storeName, true);
            // An empty store gets the defaults added in a fixed order; a new store numbers records
            // from 1, so this order decides the ids 1–8 read below.
            if (this.recordStore.getNumRecords() == 0) {
                String modeString = String.valueOf(ScreenConstants.mode);
                // The byte count is taken from the string length, which matches here because the
                // numbers are written as plain digits.
                this.recordStore.addRecord(modeString.getBytes(), 0, modeString.length());
                String resourceString = String.valueOf(ScreenConstants.cityIndex);
                this.recordStore.addRecord(resourceString.getBytes(), 0, resourceString.length());
                String stateString = String.valueOf(ScreenConstants.keypadLayout);
                this.recordStore.addRecord(stateString.getBytes(), 0, stateString.length());
                this.recordStore.addRecord(ScreenConstants.cityName, 0, ScreenConstants.cityName.length);
                final byte[] array = new byte[1];
                byte b;
                if (ScreenConstants.iranTime) {
                    b = 1;
                }
                else {
                    b = 0;
                }
                array[0] = b;
                this.recordStore.addRecord(array, 0, array.length);
                final byte[] array2 = new byte[3];
                array2[0] = 1;
                array2[1] = 1;
                array2[2] = 1;
                this.recordStore.addRecord(array2, 0, array2.length);
                String pageCountString = String.valueOf(ScreenConstants.volumeLevel);
                this.recordStore.addRecord(pageCountString.getBytes(), 0, pageCountString.length());
                // 366 zero bytes form the default for record 8, which is read back into noteFlags.
                final byte[] array3 = new byte[366];
                for (int i = 0; i < array3.length; ++i) {
                    array3[i] = 0;
                }
                this.recordStore.addRecord(array3, 0, array3.length);
            }
            this.recordStore.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        ScreenConstants.mode = Byte.parseByte(new String(this.readRecord(1)));
        ScreenConstants.cityIndex = Short.parseShort(new String(this.readRecord(2)));
        ScreenConstants.keypadLayout = Byte.parseByte(new String(this.readRecord(3)));
        ScreenConstants.cityName = this.readRecord(4);
        ScreenConstants.iranTime = (this.readRecord(5)[0] == 1);
        ScreenConstants.alarmEnabled = this.readAlarmFlags();
        ScreenConstants.volumeLevel = Byte.parseByte(new String(this.readRecord(7)));
        ScreenConstants.noteFlags = this.readRecord(8);
    }

    /**
     * Starts with all three flags true and sets each one from the matching byte of record 6, where
     * 0 means false.
     */
    private boolean[] readAlarmFlags() {
        final boolean[] alarmEnabled = {true, true, true};
        final byte[] record = this.readRecord(6);
        for (int i = 0; i < record.length; ++i) {
            if (record[i] == 0) {
                alarmEnabled[i] = false;
            }
            else {
                alarmEnabled[i] = true;
            }
        }
        return alarmEnabled;
    }

    public final void saveSettings() {
        this.writeRecord(String.valueOf(ScreenConstants.mode).getBytes(), 1);
        this.writeRecord(String.valueOf(ScreenConstants.keypadLayout).getBytes(), 3);
        this.writeRecord(String.valueOf(ScreenConstants.cityIndex).getBytes(), 2);
        this.writeRecord(ScreenConstants.cityName, 4);
        this.writeRecord(new byte[]{(byte) (ScreenConstants.iranTime ? 1 : 0)}, 5);
        final boolean[] alarmEnabled = ScreenConstants.alarmEnabled;
        // Each flag is written as 1 or 0 in a three-byte record, the same layout that
        // readAlarmFlags reads.
        final byte[] array = {1, 1, 1};
        for (int i = 0; i < alarmEnabled.length; ++i) {
            if (alarmEnabled[i]) {
                array[i] = 1;
            }
            else {
                array[i] = 0;
            }
        }
        this.writeRecord(array, 6);
        this.writeRecord(String.valueOf(ScreenConstants.volumeLevel).getBytes(), 7);
        this.writeRecord(ScreenConstants.noteFlags, 8);
    }
}
