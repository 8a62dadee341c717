/*
 * Holds a certificate's raw bytes and a name so the pair can be sent inside a Parcel.
 */
package com.welvovan.cloudpos.aidl.system;

import android.os.Parcel;
import android.os.Parcelable;

public class CertificateInfomation implements Parcelable {
        private byte[] data;
        private String name;

		public static final Parcelable.Creator<CertificateInfomation> CREATOR = new Parcelable.Creator<CertificateInfomation>() {

			public CertificateInfomation createFromParcel(Parcel in) {
				return new CertificateInfomation(in);
			}

			public CertificateInfomation[] newArray(int size) {
				return new CertificateInfomation[size];
			}
		};

		
		public CertificateInfomation(){
			
		}

		public CertificateInfomation(Parcel in) {
			// Reads data and then name, the order in which writeToParcel writes them. writeValue
			// tags the byte array, so a null array comes back as null.
			data = (byte[]) in.readValue(byte[].class.getClassLoader());

			name = in.readString();

		}
								
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeValue(data);
			dest.writeString(name);
		}
				
		public int describeContents() {
			return 0;
		}		

	}
