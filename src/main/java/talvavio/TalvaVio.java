/*
 * Groups the native library's calls into nested static classes: Device for device calls, Document
 * for document-level calls, and Document.Invoicee, Customer and Item for the document's parties
 * and line items. Each wrapper makes one TalvaVioAPI call and then calls _CheckResult, which reads
 * the library's error code and throws for any nonzero value. Getters pick a field by passing a
 * fixed integer id to a typed native reader (string, int, double or date). No Java state is kept,
 * and the getters take no document handle, so what they return depends on earlier calls such as
 * Scan, ScanSimulate and SetItemIndex.
 */
package talvavio;

/**
 * Static facade over TalvaVioAPI. Every native call is followed by a read of ARGetError, so
 * any error the library reports surfaces as an unchecked TalvaVioException instead of a return
 * value.
 */
public class TalvaVio {

    /**
     * Reads the error code once, right after the native call it guards. 0 returns quietly, 1 to 10
     * become the matching name as the exception message, and any other value, such as 11 or -1,
     * gives "unknown"; for example, code 3 throws TalvaVioException("erInvalidParameter").
     */
    static void _CheckResult() { // Throws an exception if an error occurs.
        int error = TalvaVioAPI.ARGetError();
        // Zero is the only success value; any other code throws, even one the table below does not
        // name.
        if (error == 0) return;
        String message = "unknown";
        switch(error){
            case 1: message = "erUninitialized"; break;
            case 2: message = "erInvalidFunction"; break;
            case 3: message = "erInvalidParameter"; break;
            case 4: message = "erInvalidParameterType"; break;
            case 5: message = "erScanError"; break;
            case 6: message = "erCodeError"; break;
            case 7: message = "erNoCode"; break;
            case 8: message = "erDeviceError"; break;
            case 9: message = "erMissingCodeData"; break;
            case 10: message = "erInvalidCodeData"; break;
        }
        // The throw sits outside the switch, so every nonzero code throws whether or not a case
        // matched.
        throw new TalvaVioException(message);
    }

    /**
     * These overloads let a getter wrap its native call in one expression. Java evaluates the
     * argument first, so the native call runs, then the error is read, and the value is returned
     * only if no error was reported. The overload is chosen by the native return type; date
     * getters return int and use the int form.
     */
    static int _CheckResult(int result) { _CheckResult(); return result; }
    static double _CheckResult(double result) { _CheckResult(); return result; }
    static String _CheckResult(String result) { _CheckResult(); return result; }

    /**
     * The version string goes through the String overload, so a reported error throws instead of
     * returning a value.
     */
    public static String GetSDKVersion() { return _CheckResult(TalvaVioAPI.ARGetSDKVersion()); }
    /**
     * A void call cannot be passed as an argument, so _CheckResult() follows it in the same
     * statement; every void wrapper below uses this pattern.
     */
    public static void SetDebug(String directory) { TalvaVioAPI.ARSetDebug(directory); _CheckResult(); }



    /**
     * The getters pass fixed ids 0 to 4 to three typed readers, and each id is used by exactly one
     * getter; for example, GetId reads string id 0 and GetTime reads int id 4.
     */
    public static class Device {

        public static void Open() { TalvaVioAPI.ARDeviceOpen(); _CheckResult(); }
        public static void Close() { TalvaVioAPI.ARDeviceClose(); _CheckResult(); }

        public static int GetStatus() { return _CheckResult(TalvaVioAPI.ARDeviceGetStatus()); }
        public static String GetId() { return _CheckResult(TalvaVioAPI.ARDeviceGet(0)); }
        public static String GetVat() { return _CheckResult(TalvaVioAPI.ARDeviceGet(1)); }
        /**
         * Dates come from the date reader as the raw int it returns; no conversion is done here.
         */
        public static int GetSubscriptionStart() { return _CheckResult(TalvaVioAPI.ARDeviceGetDate(2)); }
        public static int GetSubscriptionEnd() { return _CheckResult(TalvaVioAPI.ARDeviceGetDate(3)); }
        public static int GetTime() { return _CheckResult(TalvaVioAPI.ARDeviceGetInt(4)); }

    }



    /**
     * Getters read fields by id from a single id space split across the int, string, double and
     * date readers, with each id used by one getter; for example, id 6 is read as a double and id
     * 7 as a string.
     */
    public static class Document {

        public static void Clear() { TalvaVioAPI.ARDocumentClear(); _CheckResult(); }
        public static void Prepare() { TalvaVioAPI.ARDocumentPrepare(); _CheckResult(); }
        public static int GetCodeCount() { return _CheckResult(TalvaVioAPI.ARDocumentGetCodeCount()); }
        public static void Scan() { TalvaVioAPI.ARDocumentScan(); _CheckResult(); }
        public static void ScanThread() { TalvaVioAPI.ARDocumentScanThread(); _CheckResult(); }
        /**
         * The image path is handed to the native side unchanged; a failure surfaces as an
         * exception only when the library sets an error code.
         */
        public static void ScanSimulate(String imgPath) { TalvaVioAPI.ARDocumentScanSimulate(imgPath); _CheckResult(); }
        public static void SaveCSV(String path) { TalvaVioAPI.ARDocumentSaveCSV(path); _CheckResult(); }

        /**
         * SetItemIndex chooses which item the Document.Item getters read, and this count bounds
         * the indexes; an out-of-range index is reported only through the error code read
         * afterward.
         */
        public static int GetItemCount() { return _CheckResult(TalvaVioAPI.ARDocumentGetItemCount()); }
        public static void SetItemIndex(int index) { TalvaVioAPI.ARDocumentSetItemIndex(index); _CheckResult(); }

        public static int GetType() { return _CheckResult(TalvaVioAPI.ARDocumentGetInt(0)); }
        public static String GetNumber() { return _CheckResult(TalvaVioAPI.ARDocumentGet(1)); }
        public static int GetDocumentDate() { return _CheckResult(TalvaVioAPI.ARDocumentGetDate(2)); }
        public static int GetServiceDate() { return _CheckResult(TalvaVioAPI.ARDocumentGetDate(3)); }
        public static int GetPaymentDue() { return _CheckResult(TalvaVioAPI.ARDocumentGetDate(4)); }
        public static String GetReference() { return _CheckResult(TalvaVioAPI.ARDocumentGet(5)); }
        public static double GetAmount() { return _CheckResult(TalvaVioAPI.ARDocumentGetDouble(6)); }
        public static String GetInvoiceReference() { return _CheckResult(TalvaVioAPI.ARDocumentGet(7)); }
        public static int GetCurency() { return _CheckResult(TalvaVioAPI.ARDocumentGetInt(8)); }
        public static String GetComment() { return _CheckResult(TalvaVioAPI.ARDocumentGet(9)); }
        public static int GetItems() { return _CheckResult(TalvaVioAPI.ARDocumentGetInt(10)); }
        public static int GetPieces() { return _CheckResult(TalvaVioAPI.ARDocumentGetInt(11)); }
        public static double GetWeight() { return _CheckResult(TalvaVioAPI.ARDocumentGetDouble(12)); }
        public static double GetDiscount() { return _CheckResult(TalvaVioAPI.ARDocumentGetDouble(13)); }
        public static double GetSuperDiscount() { return _CheckResult(TalvaVioAPI.ARDocumentGetDouble(14)); }
        public static int GetInvoiceReferenceType() { return _CheckResult(TalvaVioAPI.ARDocumentGetInt(19)); }
        public static int GetInvoiceReferenceDate() { return _CheckResult(TalvaVioAPI.ARDocumentGetDate(20)); }





        /**
         * Ids run from 0 to 40 in blocks: address 0 to 5, business unit 6 to 11, contact and ids
         * 12 to 17, four bank accounts of five ids each, then 38 to 40. Each bank block starts
         * with an int type and continues with four strings, so bank account n starts at id 18 + 5
         * × (n − 1); account 3 starts at 28.
         */
        public static class Invoicee {

            public static String GetName() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(0)); }
            public static String GetStreet() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(1)); }
            public static String GetCityArea() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(2)); }
            public static String GetCity() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(3)); }
            public static String GetCountry() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(4)); }
            public static String GetPostalCode() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(5)); }

            public static String GetBusinessUnit() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(6)); }
            public static String GetBUStreet() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(7)); }
            public static String GetBUCityArea() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(8)); }
            public static String GetBUCity() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(9)); }
            public static String GetBUCountry() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(10)); }
            public static String GetBUPostalCode() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(11)); }

            public static String GetTelephone() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(12)); }
            public static String GetFax() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(13)); }
            public static String GetEMail() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(14)); }
            public static String GetWebPage() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(15)); }
            public static String GetVATId() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(16)); }
            public static String GetBusinessId() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(17)); }

            public static int GetBankAccountType1() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoiceeInt(18)); }
            public static String GetBank1() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(19)); }
            public static String GetBankAccount1() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(20)); }
            public static String GetSWIFT1() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(21)); }
            public static String GetIBAN1() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(22)); }

            public static int GetBankAccountType2() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoiceeInt(23)); }
            public static String GetBank2() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(24)); }
            public static String GetBankAccount2() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(25)); }
            public static String GetSWIFT2() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(26)); }
            public static String GetIBAN2() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(27)); }

            public static int GetBankAccountType3() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoiceeInt(28)); }
            public static String GetBank3() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(29)); }
            public static String GetBankAccount3() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(30)); }
            public static String GetSWIFT3() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(31)); }
            public static String GetIBAN3() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(32)); }

            public static int GetBankAccountType4() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoiceeInt(33)); }
            public static String GetBank4() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(34)); }
            public static String GetBankAccount4() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(35)); }
            public static String GetSWIFT4() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(36)); }
            public static String GetIBAN4() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(37)); }

            public static String GetReferent() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(38)); }
            public static String GetSignature() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(39)); }
            public static String GetComment() { return _CheckResult(TalvaVioAPI.ARDocumentGetInvoicee(40)); }
        }



        /**
         * Reuses the Invoicee id numbers for the fields the two share (0 to 5, 16, 17 and 40), but
         * reads them through ARDocumentGetCustomer. GetVATId therefore reads id 16 of the customer
         * record, not the invoicee's.
         */
        public static class Customer {

            public static String GetName() { return _CheckResult(TalvaVioAPI.ARDocumentGetCustomer(0)); }
            public static String GetStreet() { return _CheckResult(TalvaVioAPI.ARDocumentGetCustomer(1)); }
            public static String GetCityArea() { return _CheckResult(TalvaVioAPI.ARDocumentGetCustomer(2)); }
            public static String GetCity() { return _CheckResult(TalvaVioAPI.ARDocumentGetCustomer(3)); }
            public static String GetCountry() { return _CheckResult(TalvaVioAPI.ARDocumentGetCustomer(4)); }
            public static String GetPostalCode() { return _CheckResult(TalvaVioAPI.ARDocumentGetCustomer(5)); }

            public static String GetVATId() { return _CheckResult(TalvaVioAPI.ARDocumentGetCustomer(16)); }
            public static String GetBusinessId() { return _CheckResult(TalvaVioAPI.ARDocumentGetCustomer(17)); }

            public static String GetComment() { return _CheckResult(TalvaVioAPI.ARDocumentGetCustomer(40)); }
        }



        /**
         * None of these getters takes an index, so each one reads the item last chosen with
         * Document.SetItemIndex; to read several items, set the index before each item's group of
         * reads. Ids 0 to 19 and 24 are split among the string, int, double and date readers, with
         * each id used by one getter.
         */
        public static class Item {

            public static String GetEAN() { return _CheckResult(TalvaVioAPI.ARDocumentGetItem(0)); }
            public static String GetName() { return _CheckResult(TalvaVioAPI.ARDocumentGetItem(1)); }
            public static int GetLevel() { return _CheckResult(TalvaVioAPI.ARDocumentGetItemInt(2)); }
            public static double GetPrice() { return _CheckResult(TalvaVioAPI.ARDocumentGetItemDouble(3)); }
            public static double GetAmount() { return _CheckResult(TalvaVioAPI.ARDocumentGetItemDouble(4)); }
            public static double GetPacking() { return _CheckResult(TalvaVioAPI.ARDocumentGetItemDouble(5)); }
            public static int GetUnit() { return _CheckResult(TalvaVioAPI.ARDocumentGetItemInt(6)); }
            public static double GetWeight() { return _CheckResult(TalvaVioAPI.ARDocumentGetItemDouble(7)); }
            public static double GetVAT() { return _CheckResult(TalvaVioAPI.ARDocumentGetItemDouble(8)); }
            public static double GetDiscount() { return _CheckResult(TalvaVioAPI.ARDocumentGetItemDouble(9)); }
            public static double GetSuperDiscount() { return _CheckResult(TalvaVioAPI.ARDocumentGetItemDouble(10)); }
            /**
             * Both item dates are returned as the raw int from the date reader.
             */
            public static int GetManufactureDate() { return _CheckResult(TalvaVioAPI.ARDocumentGetItemDate(11)); }
            public static int GetExpirationDate() { return _CheckResult(TalvaVioAPI.ARDocumentGetItemDate(12)); }
            public static String GetSerialNumber() { return _CheckResult(TalvaVioAPI.ARDocumentGetItem(13)); }
            public static String GetTrackingNumber() { return _CheckResult(TalvaVioAPI.ARDocumentGetItem(14)); }
            public static String GetVeterinaryNumber() { return _CheckResult(TalvaVioAPI.ARDocumentGetItem(15)); }
            public static int GetReferenceDocumentType() { return _CheckResult(TalvaVioAPI.ARDocumentGetItemInt(16)); }
            public static int GetReferenceDocumentDate() { return _CheckResult(TalvaVioAPI.ARDocumentGetItemDate(17)); }
            public static String GetReferenceDocumentName() { return _CheckResult(TalvaVioAPI.ARDocumentGetItem(18)); }
            public static String GetComment() { return _CheckResult(TalvaVioAPI.ARDocumentGetItem(19)); }
            public static double GetRecomendedPrice() { return _CheckResult(TalvaVioAPI.ARDocumentGetItemDouble(24)); }

        }

    }

}
