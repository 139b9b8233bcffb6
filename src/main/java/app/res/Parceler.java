package app.res;

import android.os.Parcel;

/** Reads one type from a parcel; NorratiaUtils.createParcelCreator turns it into a Parcelable.Creator. */
public interface Parceler<T>
{
    T createFromParcel(Parcel source, ClassLoader loader);

    T[] newArray(int size);
}
