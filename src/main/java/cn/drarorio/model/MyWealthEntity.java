/*
 * Carries one wealth total as a double, filled either from a packet's "sum" attribute or from a
 * Parcel holding that single double.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

public class MyWealthEntity implements Parcelable {

    public double sum;       //财富值

    public static final Creator<MyWealthEntity> CREATOR = new Creator<MyWealthEntity>() {
        @Override
        public MyWealthEntity createFromParcel(Parcel in) {
            return new MyWealthEntity(in);
        }

        @Override
        public MyWealthEntity[] newArray(int size) {
            return new MyWealthEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(this.sum);
    }

    /**
     * Leaves sum at 0.0 until it is assigned.
     */
    public MyWealthEntity() {
    }

    /**
     * Reads the one double that writeToParcel writes; the parcel holds nothing else.
     */
    protected MyWealthEntity(Parcel in) {
        this.sum = in.readDouble();
    }

    public MyWealthEntity(CmdPacket pack) {
        this.sum = pack.GetAttribDB("sum");
    }
}
