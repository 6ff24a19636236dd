/*
 * Checks the device facade against fixed sample values. It covers the fields read after Open, a
 * blocking Scan and a background ScanThread that both yield the same sample document, and the
 * erUninitialized error when no device is open.
 */
package talvavio;

import static org.junit.jupiter.api.Assertions.*;
import static talvavio.DocumentTest.error;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DeviceTest {

    /**
     * Closing after every test keeps closedDevice independent of test order. Close must also
     * succeed on an already closed device, as it does after deviceFields.
     */
    @AfterEach
    void close() { TalvaVio.Device.Close(); }

    /** The sample document of stubs/device. */
    static void assertSample() {
        assertEquals("2026-0042", TalvaVio.Document.GetNumber());
        assertEquals(27.5, TalvaVio.Document.GetAmount());
        assertEquals("Kauppa Ab", TalvaVio.Document.Customer.GetName());
        assertEquals(2, TalvaVio.Document.GetItemCount());
        TalvaVio.Document.SetItemIndex(1);
        assertEquals("Tea", TalvaVio.Document.Item.GetName());
    }

    @Test
    void deviceFields() {
        TalvaVio.Device.Open();
        assertEquals(1, TalvaVio.Device.GetStatus());
        assertEquals("TV-0001", TalvaVio.Device.GetId());
        assertEquals("FI12345678", TalvaVio.Device.GetVat());
        assertEquals(20260101, TalvaVio.Device.GetSubscriptionStart());
        assertEquals(20271231, TalvaVio.Device.GetSubscriptionEnd());
        int time = TalvaVio.Device.GetTime();
        // GetTime packs hhmmss into one int, so 134501 splits into 13, 45 and 1, each checked
        // against its upper bound.
        assertTrue(time / 10000 < 24 && time / 100 % 100 < 60 && time % 100 < 60, "hhmmss: " + time);
        TalvaVio.Device.Close();
        assertEquals(0, TalvaVio.Device.GetStatus());
    }

    @Test
    void scan() {
        TalvaVio.Device.Open();
        TalvaVio.Document.Clear();
        TalvaVio.Document.Scan();
        assertSample();
    }

    @Test
    void scanThread() throws Exception {
        TalvaVio.Device.Open();
        TalvaVio.Document.Clear();
        TalvaVio.Document.ScanThread();
        // Polls every 10 ms, at most 500 times (about five seconds), while the status stays 2. The
        // status must then be back at 1 before the document is read.
        for (int i = 0; i < 500 && TalvaVio.Device.GetStatus() == 2; i++) Thread.sleep(10);
        assertEquals(1, TalvaVio.Device.GetStatus());
        assertSample();
    }

    @Test
    void closedDevice() {
        assertEquals("erUninitialized", error(TalvaVio.Device::GetId));
        assertEquals("erUninitialized", error(TalvaVio.Document::Scan));
    }
}
