// Stands in for Play Services Vision's Barcode: the value a scanned code holds, passed between activities as a Parcelable.
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

public class Barcode implements Parcelable {
    public String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in.readString());
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only rawValue travels; Play Services' Barcode parcels every field.
        dest.writeString(rawValue);
    }
}
