/*
 * Carries an order id as a QR payload and as a Parcelable. toQRString writes "order#" plus the id,
 * and fromQRString reads back the part after the first '#'.
 */
package com.veldebex.library.base.model.qrcode;

import android.os.Parcel;
import android.os.Parcelable;

public class QROrder implements QRData, Parcelable {

    public String orderId;

    public static final String TYPE = "order";

    @Override
    public String toQRString() {
        return getQRType() + "#" + orderId;
    }

    @Override
    public void fromQRString(String qrString) {
        // For "order#A1" this gives "A1". The type prefix is not checked, and a string with no '#'
        // throws ArrayIndexOutOfBoundsException.
        orderId = qrString.split("#")[1];
    }

    @Override
    public String getQRType() {
        return TYPE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only parcelled field, and the Parcel constructor must read it back in the
        // same order.
        dest.writeString(this.orderId);
    }

    public QROrder() {
    }

    protected QROrder(Parcel in) {
        this.orderId = in.readString();
    }

    public static final Parcelable.Creator<QROrder> CREATOR = new Parcelable
            .Creator<QROrder>() {
        @Override
        public QROrder createFromParcel(Parcel source) {
            return new QROrder(source);
        }

        @Override
        public QROrder[] newArray(int size) {
            return new QROrder[size];
        }
    };
}
