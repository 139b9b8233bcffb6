package app.res;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

/** Class-loader aware creator over the support library's parcelable creator callbacks. */
final class ParcelCreatorApi13<T> implements Parcelable.ClassLoaderCreator<T>
{
    private final ParcelableCompatCreatorCallbacks<T> delegate;

    ParcelCreatorApi13(ParcelableCompatCreatorCallbacks<T> parceler)
    {
        this.delegate = parceler;
    }

    @Override
    public T createFromParcel(Parcel source)
    {
        return delegate.createFromParcel(source, null);
    }

    @Override
    public T createFromParcel(Parcel source, ClassLoader loader)
    {
        return delegate.createFromParcel(source, loader);
    }

    @Override
    public T[] newArray(int size)
    {
        return delegate.newArray(size);
    }
}
