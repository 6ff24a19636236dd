/*
 * Checks the document model: writeDocument fills fields through the raw TalvaVioAPI setters, and
 * assertDocument reads them back through the facade, both directly and after a CSV save and
 * reload. CodesTest reuses both helpers. The error helper turns a failing call into the error name
 * it carries. The tests compare these names for invalid functions, parameters, types and CSV data,
 * and check that the debug log records only failed calls.
 */
package talvavio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class DocumentTest {

    @TempDir Path dir;

    @BeforeEach
    void clear() { TalvaVio.Document.Clear(); }

    /** Writes a document through the raw setters, as a caller of TalvaVioAPI does. */
    static void writeDocument() {
        // Each raw setter's index matches the field assertDocument reads back, so SetInt(0, 380)
        // returns as GetType and SetItemInt(2, i) as GetLevel.
        TalvaVioAPI.ARDocumentSetInt(0, 380);
        TalvaVioAPI.ARDocumentSet(1, "INV-7");
        TalvaVioAPI.ARDocumentSetDate(2, 2026, 12, 17);
        TalvaVioAPI.ARDocumentSetDouble(6, 123.45);
        TalvaVioAPI.ARDocumentSetInvoicee(0, "Talva Oy");
        TalvaVioAPI.ARDocumentSetInvoiceeInt(18, 2);
        TalvaVioAPI.ARDocumentSetInvoicee(22, "FI21 1234 5600 0007 85");
        TalvaVioAPI.ARDocumentSetCustomer(0, "Kauppa; Ab");
        TalvaVioAPI.ARDocumentSetCustomer(16, "FI87654321");
        for (int i = 1; i <= 2; i++) {
            TalvaVioAPI.ARDocumentAddItem();
            TalvaVioAPI.ARDocumentSetItem(1, "Item " + i);
            TalvaVioAPI.ARDocumentSetItemInt(2, i);
            TalvaVioAPI.ARDocumentSetItemDouble(3, 0.1 * i);
            TalvaVioAPI.ARDocumentSetItemDate(12, 2027, i, 31);
        }
        TalvaVio._CheckResult();
    }

    /** Reads that document back through the facade. */
    static void assertDocument() {
        assertEquals(380, TalvaVio.Document.GetType());
        assertEquals("INV-7", TalvaVio.Document.GetNumber());
        // Dates are packed as yyyymmdd, so 2026, 12, 17 reads back as 20261217.
        assertEquals(20261217, TalvaVio.Document.GetDocumentDate());
        assertEquals(0, TalvaVio.Document.GetServiceDate());
        assertEquals(123.45, TalvaVio.Document.GetAmount());
        assertEquals("", TalvaVio.Document.GetComment());
        assertEquals("Talva Oy", TalvaVio.Document.Invoicee.GetName());
        assertEquals(2, TalvaVio.Document.Invoicee.GetBankAccountType1());
        assertEquals("FI21 1234 5600 0007 85", TalvaVio.Document.Invoicee.GetIBAN1());
        assertEquals("Kauppa; Ab", TalvaVio.Document.Customer.GetName());
        assertEquals("FI87654321", TalvaVio.Document.Customer.GetVATId());
        assertEquals(2, TalvaVio.Document.GetItemCount());
        for (int i = 1; i <= 2; i++) {
            TalvaVio.Document.SetItemIndex(i - 1);
            assertEquals("Item " + i, TalvaVio.Document.Item.GetName());
            assertEquals(i, TalvaVio.Document.Item.GetLevel());
            assertEquals(0.1 * i, TalvaVio.Document.Item.GetPrice());
            // For item i the expected date is 20270031 + 100 * i, giving 20270131 and 20270231,
            // which carries the month i written above.
            assertEquals(20270031 + 100 * i, TalvaVio.Document.Item.GetExpirationDate());
        }
    }

    /** The name of the TalvaVioException that a call, checked as TalvaVio checks it, throws. */
    static String error(Executable call) {
        // _CheckResult runs after the call, so raw API calls that report failure without throwing
        // are caught too. assertThrows fails the test when nothing is thrown.
        return assertThrows(TalvaVioException.class, () -> { call.execute(); TalvaVio._CheckResult(); }).getMessage();
    }

    @Test
    void sdkVersion() { assertTrue(TalvaVio.GetSDKVersion().contains("stand-in")); }

    @Test
    void debugLogKeepsFailedCalls() throws Exception {
        TalvaVio.SetDebug(dir.toString());
        try {
            // Only this failed ARDocumentGetInt call is expected in the log; the successful
            // GetNumber adds no line.
            error(() -> TalvaVioAPI.ARDocumentGetInt(1));
            TalvaVio.Document.GetNumber();
        } finally {
            TalvaVio.SetDebug("");
        }
        assertEquals("ARDocumentGetInt 4\n", Files.readString(dir.resolve("TalvaVioAPI.log")));
        // A debug directory that does not exist is refused with erInvalidParameter.
        assertEquals("erInvalidParameter", error(() -> TalvaVio.SetDebug(dir.resolve("none").toString())));
    }

    @Test
    void fieldsReadBack() {
        writeDocument();
        assertDocument();
    }

    @Test
    void csvRoundTrip() throws Exception {
        writeDocument();
        Path csv = dir.resolve("doc.csv");
        TalvaVio.Document.SaveCSV(csv.toString());
        // Clearing and checking the count proves that assertDocument sees values from the CSV
        // text. The customer name holds ';', the separator used in CSV lines, so the round trip
        // covers it too.
        TalvaVio.Document.Clear();
        assertEquals(0, TalvaVio.Document.GetItemCount());
        TalvaVioAPI.ARDocumentSetCSV(Files.readString(csv));
        TalvaVio._CheckResult();
        assertDocument();
    }

    @Test
    void errorsAreNamed() {
        // Item getters fail with erInvalidFunction before any item exists.
        assertEquals("erInvalidFunction", error(TalvaVio.Document.Item::GetName));
        writeDocument();
        assertEquals("erInvalidParameter", error(() -> TalvaVioAPI.ARDocumentGet(15)));
        assertEquals("erInvalidParameterType", error(() -> TalvaVioAPI.ARDocumentSetItem(2, "x")));
        assertEquals("erInvalidParameter", error(() -> TalvaVio.Document.SetItemIndex(2)));
        assertEquals("erInvalidParameter", error(() -> TalvaVio.Document.SaveCSV(dir.resolve("no/doc.csv").toString())));
        assertEquals("erInvalidCodeData", error(() -> TalvaVioAPI.ARDocumentSetCSV("item;0;1;x\nnot a document")));
        // After the failed SetCSV the count is 1, not the two items written before, so a failed
        // parse does not leave the earlier document as it was.
        assertEquals(1, TalvaVio.Document.GetItemCount());
    }
}
