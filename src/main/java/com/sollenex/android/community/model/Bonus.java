/*
 * Holds seven bonus figures (amounts, a count, a state string and a status id) as a plain bean
 * that Android can pass in a Parcel. Every field carries Gson's @Expose, so Gson includes it even
 * when it is set to serialize only exposed fields. writeToParcel and CREATOR.createFromParcel must
 * use the same field order and types, because a Parcel holds values by position only.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Bonus implements Parcelable {
	@Expose
	private long amount;
	@Expose
	private long gotAmount;
	@Expose
	private int num;
	@Expose
	private String state;
	@Expose
	private long statusId;
	@Expose
	private long totalAmount;
	@Expose
	private long totalGotAmount;

	/**
	 * Reads fields in exactly the order writeToParcel writes them: amount, gotAmount, num, state,
	 * statusId, totalAmount, totalGotAmount. Reordering either side shifts every later value.
	 */
	public static final Creator<Bonus> CREATOR = new Creator<Bonus>() {
		@Override
		public Bonus createFromParcel(final Parcel in) {
			final Bonus target = new Bonus();
			target.amount = in.readLong();
			target.gotAmount = in.readLong();
			target.num = in.readInt();
			target.state = in.readString();
			target.statusId = in.readLong();
			target.totalAmount = in.readLong();
			target.totalGotAmount = in.readLong();
			return target;
		}

		@Override
		public Bonus[] newArray(final int size) {
			return new Bonus[size];
		}
	};

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeLong(amount);
		dest.writeLong(gotAmount);
		dest.writeInt(num);
		// state may be null; Parcel.writeString accepts null and readString returns it as null.
		dest.writeString(state);
		dest.writeLong(statusId);
		dest.writeLong(totalAmount);
		dest.writeLong(totalGotAmount);
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(final long amount) {
		this.amount = amount;
	}

	public long getGotAmount() {
		return gotAmount;
	}

	public void setGotAmount(final long gotAmount) {
		this.gotAmount = gotAmount;
	}

	public int getNum() {
		return num;
	}

	public void setNum(final int num) {
		this.num = num;
	}

	public String getState() {
		return state;
	}

	public void setState(final String state) {
		this.state = state;
	}

	public long getStatusId() {
		return statusId;
	}

	public void setStatusId(final long statusId) {
		this.statusId = statusId;
	}

	public long getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(final long totalAmount) {
		this.totalAmount = totalAmount;
	}

	public long getTotalGotAmount() {
		return totalGotAmount;
	}

	public void setTotalGotAmount(final long totalGotAmount) {
		this.totalGotAmount = totalGotAmount;
	}

}
