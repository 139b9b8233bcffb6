package app.res;

import android.os.Parcel;
import android.os.Parcelable;

/** Class-loader aware creator over a Parceler. */
final class ParcelCreatorApi13<T> implements Parcelable.ClassLoaderCreator<T>
{
    private final Parceler<T> delegate;

    ParcelCreatorApi13(Parceler<T> parceler)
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
