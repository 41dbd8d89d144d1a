/*
 * Writes and reads values to a Parcel, putting small markers ahead of nullable values. Each read
 * method must be called at the same position as its matching write.
 */
package com.sollenex.android.base.util;

import android.os.Parcel;

import java.util.Date;

public class ParcelUtils {
	/**
	 * A leading int of 1 means a string follows; 0 means null, and nothing else is written.
	 */
	public static void writeNullableString(Parcel out, String s) {
		if(s != null) {
			out.writeInt(1);
			out.writeString(s);
		}else {
			out.writeInt(0);
		}
	}

	public static String readNullableString(Parcel in) {
		if(in.readInt() == 1) {
			return in.readString();
		}else {
			return null;
		}
	}

	public static void writeBoolean(Parcel out, boolean b) {
		out.writeByte((byte)(b?1:0));
	}

	public static boolean readBoolean(Parcel in) {
		return in.readByte() != 0;
	}

	public static void writeDate(Parcel out, Date date) {
		// A null date is written as 0, so it reads back as a Date at the epoch rather than null.
		out.writeLong(date == null? 0 : date.getTime());
	}

	public static Date readDate(Parcel in) {
		return new Date(in.readLong());
	}
	
	public static Double readNullableDouble(Parcel in) {
		if ("null".equals(in.readString())) {
			return null;
		} else {
			return Double.valueOf(in.readDouble());
		}
	}
	
	public static void writeNullableDouble(Parcel out, Double d) {
		if (d == null) {
			// The marker string "null" means no double follows; any other marker, here an empty
			// string, is followed by the value.
			out.writeString("null");
		} else {
			out.writeString("");
			out.writeDouble(d.doubleValue());
		}
	}
}
