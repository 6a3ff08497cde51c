/*
 * Lets each code type turn itself into that text and back; getQRType gives the first field.
 */
package com.veldebex.library.base.model.qrcode;

/**
 * Content of a QR code, written as "<type>#<field>#...".
 */
public interface QRData {
    String toQRString();

    void fromQRString(String qrString);

    String getQRType();
}
