/*
 * Checks that a document survives being split into codes. It is written, saved as CSV, prepared
 * into codes, saved as text files in a temporary directory and rescanned with ScanSimulate. A
 * second test pins the error name for malformed or absent code files and for bad code parameters.
 */
package talvavio;

import static org.junit.jupiter.api.Assertions.*;
import static talvavio.DocumentTest.error;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodesTest {

    @TempDir Path dir;

    /**
     * The document is static state shared by all tests, so each test starts from a cleared one.
     */
    @BeforeEach
    void clear() { TalvaVio.Document.Clear(); }

    String image(String name) { return dir.resolve(name).toString(); }

    @Test
    void codesRoundTrip() throws Exception {
        DocumentTest.writeDocument();
        TalvaVio.Document.SaveCSV(image("doc.csv"));
        // The value is the CSV byte size divided by three and rounded up, so 301 bytes give 101.
        // With it, Prepare yields the three codes asserted next.
        TalvaVioAPI.ARDocumentSetSpecialParameter(0, (Files.size(dir.resolve("doc.csv")) + 2) / 3);
        TalvaVio.Document.Prepare();
        assertEquals(3, TalvaVio.Document.GetCodeCount());
        TalvaVioAPI.ARDocumentSaveCodes(0, 2, dir.toString(), 0);
        TalvaVioAPI.ARDocumentSaveCode(2, dir.toString(), 0);
        TalvaVio._CheckResult();
        TalvaVio.Document.Clear();
        // Scanning code0 alone fails with erMissingCodeData and adds no items. The document is
        // complete only after code2 is also scanned, with no Clear in between.
        assertEquals("erMissingCodeData", error(() -> TalvaVio.Document.ScanSimulate(image("code0.txt"))));
        assertEquals(0, TalvaVio.Document.GetItemCount());
        TalvaVio.Document.ScanSimulate(image("code2.txt"));
        DocumentTest.assertDocument();
        TalvaVioAPI.ARDocumentDone();
        assertEquals(0, TalvaVio.Document.GetCodeCount());
    }

    @Test
    void scanErrors() throws Exception {
        Files.writeString(dir.resolve("text.txt"), "no code here\n");
        Files.writeString(dir.resolve("header.txt"), "code 1 1 3\nabc\n");
        Files.writeString(dir.resolve("short.txt"), "code 0 1 30\nabc\n");
        assertEquals("erNoCode", error(() -> TalvaVio.Document.ScanSimulate(image("text.txt"))));
        assertEquals("erScanError", error(() -> TalvaVio.Document.ScanSimulate(image("none.txt"))));
        assertEquals("erCodeError", error(() -> TalvaVio.Document.ScanSimulate(image("header.txt"))));
        assertEquals("erCodeError", error(() -> TalvaVio.Document.ScanSimulate(image("short.txt"))));
        // Prepare runs here on the empty document left by Clear, so saving codes 0 to 2 is
        // refused, and so is a zero parameter.
        TalvaVio.Document.Prepare();
        assertEquals("erInvalidParameter", error(() -> TalvaVioAPI.ARDocumentSaveCodes(0, 2, dir.toString(), 0)));
        assertEquals("erInvalidParameter", error(() -> TalvaVioAPI.ARDocumentSetSpecialParameter(0, 0)));
    }
}
