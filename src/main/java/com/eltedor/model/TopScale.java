/*
 * Wraps one server row so a list of rows can travel as Parcelables in a Message's Bundle; each
 * getter reads a fixed column (0 order number, 1 user, 2 win, 3 loss, 4 scale, 5 type, 6 time).
 */
package com.eltedor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopScale implements Parcelable {
	private final String[] values;

	public TopScale(String[] values) {
		// The array is kept as given and its length is not checked, so a getter past the row's end
		// throws ArrayIndexOutOfBoundsException.
		this.values = values;
	}

	public String getOrderNum() {
		return values[0];
	}

	public String getUserName() {
		return values[1];
	}

	public String getWin() {
		return values[2];
	}

	public String getLoss() {
		return values[3];
	}

	public String getScale() {
		return values[4];
	}

	public String getType() {
		return values[5];
	}

	public String getTime() {
		return values[6];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole array is written and createStringArray reads it back in the same order, so
		// every column survives parceling.
		dest.writeStringArray(values);
	}

	public static final Parcelable.Creator<TopScale> CREATOR = new Parcelable.Creator<TopScale>() {
		public TopScale createFromParcel(Parcel in) {
			return new TopScale(in.createStringArray());
		}

		public TopScale[] newArray(int size) {
			return new TopScale[size];
		}
	};
}
