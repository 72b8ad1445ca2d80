// Stand-in for QREader's QRDataListener (not served here): hears the text of a QR code the reader found.
package github.nisrulz.qreader;

public interface QRDataListener {
    void onDetected(String data);

    void onReadQrError(Exception qrReadError);
}
