/*
 * Checks QrCodeWriter's sizing: a 0x0 request gives the bare code plus quiet zone at one pixel per
 * module, and a larger request scales by a whole multiple and centres the code.
 */
package barcode.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

public class QrCodeWriterTest {
    @Test
    public void scalesTheCodeIntoTheRequestedSizeWithAQuietZone() throws Exception {
        QrCodeWriter writer = new QrCodeWriter();
        // version 1: 21 modules plus a quiet zone of 4 on each side
        BitMatrix smallest = writer.encode("Jo 3:16", BarcodeFormat.QR_CODE, 0, 0);
        assertEquals(29, smallest.getWidth());
        assertTrue(smallest.get(4, 4));
        assertFalse(smallest.get(3, 3));

        // 200x160: multiple 5 (160 / 29), code 105 px centred
        BitMatrix scaled = writer.encode("Jo 3:16", BarcodeFormat.QR_CODE, 200, 160);
        assertEquals(200, scaled.getWidth());
        assertEquals(160, scaled.getHeight());
        // Multiple is min(200/29, 160/29) = 5, so the 21 modules take 105 px, padded by
        // (200-105)/2 = 47 left and (160-105)/2 = 27 top; (47,27) is the first dark pixel and
        // (46,26) lies just outside.
        assertTrue(scaled.get(47, 27));
        assertFalse(scaled.get(46, 26));
    }
}
