/*
 * Carries a Class and a title through a Parcel so a list of launch targets can be passed between
 * activities. writeToParcel writes the class as a Serializable and then the title, and the private
 * Parcel constructor reads them back in the same order.
 */
package com.aldador.aldadorMap;

import android.os.Parcel;
import android.os.Parcelable;

class SubclassingParcelable implements Parcelable {
   
	
	// 实现Parcelable.Creator接口
	public static final Parcelable.Creator<SubclassingParcelable> CREATOR = new Parcelable.Creator<SubclassingParcelable>() {
			@Override
			public SubclassingParcelable createFromParcel(Parcel in) {
	           return new SubclassingParcelable(in);
			}

			@Override
			public SubclassingParcelable[] newArray(int size) {
				return new SubclassingParcelable[size];
			}
		};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		// The write order must match the read order in the Parcel constructor.
		dest.writeSerializable(cls);
		dest.writeString(strTitle);
	}
	
	@SuppressWarnings("unchecked")
	private  SubclassingParcelable(Parcel in) {
		cls = (Class<Object>) in.readSerializable();
		strTitle = in.readString();
    }

	public Class<?> cls;
	public String strTitle;
	
	public SubclassingParcelable(Class<?> cls, String title) { //构造函数
		this.cls=cls;
		strTitle = title;
	}
}
