/*
 * Reads and writes that format in place on its public fields.
 */
package com.veldebex.library.base.model.qrcode;

/**
 * "wifi#<ssid>#<password>#<capabilities>"; a code may end after the SSID or the password.
 */
public class QRWifi implements QRData {

    public String name;
    public String psw;
    public String capabilities;

    public static final String TYPE = "wifi";

    @Override
    public String toQRString() {
        StringBuilder builder = new StringBuilder(getQRType()).append('#').append(name);
        // Capabilities are written only after a password, so a null psw drops them: name Lab with
        // psw null gives wifi#Lab.
        if (psw != null) {
            builder.append('#').append(psw);
            if (capabilities != null) builder.append('#').append(capabilities);
        }
        return builder.toString();
    }

    @Override
    public void fromQRString(String qrString) {
        // split drops trailing empty fields, so wifi#Guest# yields two fields and a null psw. A
        // text with nothing after the type throws ArrayIndexOutOfBoundsException at fields[1].
        String[] fields = qrString.split("#");
        name = fields[1];
        psw = fields.length > 2 ? fields[2] : null;
        capabilities = fields.length > 3 ? fields[3] : null;
    }

    @Override
    public String getQRType() {
        return TYPE;
    }
}
