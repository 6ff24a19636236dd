/*
 * Reads one document, either by a simulated scan of the image named by the first argument or by a
 * real scan on the opened device. It then prints the header, parties and items through the
 * TalvaVio facade and writes CSV when a second argument is given. Any TalvaVioException ends the
 * run with its message and exit status 1.
 */
import talvavio.TalvaVio;
import talvavio.TalvaVioException;

/**
 * Reads a document from a code image, or from the device when no image is given, prints it, and
 * saves it as CSV when a path is given: ScanExample [image [csv]].
 */
public class ScanExample {

    public static void main(String[] args) {
        try {
            if (args.length > 0) {
                // Clear drops earlier document state before the simulated scan, which opens no
                // device.
                TalvaVio.Document.Clear();
                TalvaVio.Document.ScanSimulate(args[0]);
            } else {
                TalvaVio.Device.Open();
                System.out.println("Device " + TalvaVio.Device.GetId() + ", VAT " + TalvaVio.Device.GetVat()
                        + ", subscription " + TalvaVio.Device.GetSubscriptionStart() + "-" + TalvaVio.Device.GetSubscriptionEnd());
                TalvaVio.Document.Scan();
                TalvaVio.Device.Close();
            }
            System.out.println("Document " + TalvaVio.Document.GetNumber() + " of " + TalvaVio.Document.GetDocumentDate()
                    + ", amount " + TalvaVio.Document.GetAmount());
            System.out.println("From " + TalvaVio.Document.Invoicee.GetName() + " to " + TalvaVio.Document.Customer.GetName());
            for (int i = 0; i < TalvaVio.Document.GetItemCount(); i++) {
                // Item getters read whichever item SetItemIndex last selected, so the index is set
                // before each row.
                TalvaVio.Document.SetItemIndex(i);
                System.out.println("  " + TalvaVio.Document.Item.GetEAN() + " " + TalvaVio.Document.Item.GetName()
                        + " " + TalvaVio.Document.Item.GetAmount() + " x " + TalvaVio.Document.Item.GetPrice());
            }
            if (args.length > 1) TalvaVio.Document.SaveCSV(args[1]);
        } catch (TalvaVioException e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }
}
