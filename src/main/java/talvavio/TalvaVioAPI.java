package talvavio;

/**
 * Raw JNI bindings with no error checking of their own. TalvaVio reads ARGetError after each
 * call, and code that calls these directly must do the same.
 */
public class TalvaVioAPI {

    static {
        // Runs once, when the class is initialized. If the library is not on java.library.path,
        // this throws UnsatisfiedLinkError, and every first use of TalvaVio fails with it.
        System.loadLibrary("TalvaVioAPI");
    }


    public static native String ARGetSDKVersion();

    public static native void ARDeviceOpen();
    public static native void ARDeviceClose();

    public static native void ARSetDebug(String directory);

    public static native int ARDeviceGetStatus();
    public static native String ARDeviceGet(int id);
    public static native int ARDeviceGetInt(int id);
    public static native int ARDeviceGetDate(int id);

    /**
     * Returns 0 when the last call succeeded. TalvaVio maps codes 1 to 10 to names.
     */
    public static native int ARGetError();

    public static native void ARDocumentSetSpecialParameter(int id, double value);

    public static native void ARDocumentClear();
    public static native void ARDocumentPrepare();
    public static native void ARDocumentDone();
    public static native int ARDocumentGetCodeCount();
    public static native void ARDocumentSetCSV(String csv);
    public static native void ARDocumentSet(int id, String value);
    public static native void ARDocumentSetInt(int id, int value);
    public static native void ARDocumentSetDouble(int id, double value);
    /**
     * Dates are set as separate year, month and day values, but the GetDate accessors return a
     * single int.
     */
    public static native void ARDocumentSetDate(int id, int y, int m, int d);

    public static native void ARDocumentSetInvoicee(int id, String value);
    public static native void ARDocumentSetInvoiceeInt(int id, int value);

    public static native void ARDocumentSetCustomer(int id, String value);

    public static native void ARDocumentAddItem();
    /**
     * Sets the item that the ARDocumentGetItem accessors read.
     */
    public static native void ARDocumentSetItemIndex(int index);
    public static native void ARDocumentSetItem(int id, String value);
    public static native void ARDocumentSetItemInt(int id, int value);
    public static native void ARDocumentSetItemDouble(int id, double value);
    public static native void ARDocumentSetItemDate(int id, int y, int m, int d);

    public static native void ARDocumentSaveCode(int index, String dir, int format);
    public static native void ARDocumentSaveCodes(int index, int count, String dir, int format);
    public static native void ARDocumentScan();
    public static native void ARDocumentScanThread();
    public static native void ARDocumentScanSimulate(String imgPath);
    public static native void ARDocumentSaveCSV(String path);

    public static native String ARDocumentGet(int id);
    public static native int ARDocumentGetInt(int id);
    public static native double ARDocumentGetDouble(int id);
    public static native int ARDocumentGetDate(int id);

    public static native String ARDocumentGetInvoicee(int id);
    public static native int ARDocumentGetInvoiceeInt(int id);

    public static native String ARDocumentGetCustomer(int id);

    public static native int ARDocumentGetItemCount();
    public static native String ARDocumentGetItem(int id); // Reads a field of the item selected with [ARDocumentSetItemIndex]; [ARDocumentGetItemCount] gives the number of items.
    public static native int ARDocumentGetItemInt(int id);
    public static native double ARDocumentGetItemDouble(int id);
    public static native int ARDocumentGetItemDate(int id);
}
