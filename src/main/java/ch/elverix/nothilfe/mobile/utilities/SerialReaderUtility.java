/*
 * Reads primitive values and strings from the source it was built with, either a Parcel or a
 * DataInputStream. Each read must match, in order and type, the write made by SerialWriterUtility
 * on the same kind of target, because neither source carries type tags. If the source given to the
 * constructor is null, every read throws IllegalAccessException.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.os.Parcel;

import java.io.DataInputStream;
import java.io.IOException;

// Takes as input either Parcel (if non null) or a DataInputStream
// To be used for (de-)serialization of data objects

public class SerialReaderUtility {
    /**
     * Only the field matching the constructor used is set; every read checks the Parcel first.
     */
    private Parcel parcelObject;
    private DataInputStream streamInputObject;

    public SerialReaderUtility(Parcel parcel) {
        parcelObject = parcel;
    }

    public SerialReaderUtility(DataInputStream stream) {
        streamInputObject = stream;
    }

    public boolean readBoolean() throws IOException, IllegalAccessException {
        // Booleans travel through a Parcel as a byte. Only 1 reads as true and any other byte as
        // false, matching the 1 or 0 that SerialWriterUtility writes.
        if (parcelObject != null)
            return (parcelObject.readByte() == 1);
        if (streamInputObject != null)
            return streamInputObject.readBoolean();

        throw new IllegalAccessException("No object to read from");
    }

    public byte readByte() throws IOException, IllegalAccessException {
        if (parcelObject != null)
            return parcelObject.readByte();
        if (streamInputObject != null)
            return streamInputObject.readByte();

        throw new IllegalAccessException("No object to read from");
    }

    public int readInt() throws IOException, IllegalAccessException {
        if (parcelObject != null)
            return parcelObject.readInt();
        if (streamInputObject != null)
            return streamInputObject.readInt();

        throw new IllegalAccessException("No object to read from");
    }

    public long readLong() throws IOException, IllegalAccessException {
        if (parcelObject != null)
            return parcelObject.readLong();
        if (streamInputObject != null)
            return streamInputObject.readLong();

        throw new IllegalAccessException("No object to read from");
    }

    public double readDouble() throws IOException, IllegalAccessException {
        if (parcelObject != null)
            return parcelObject.readDouble();
        if (streamInputObject != null)
            return streamInputObject.readDouble();

        throw new IllegalAccessException("No object to read from");
    }

    public float readFloat() throws IOException, IllegalAccessException {
        if (parcelObject != null)
            return parcelObject.readFloat();

        if (streamInputObject != null)
            return streamInputObject.readFloat();

        throw new IllegalAccessException("No object to read from");
    }

    public String readString() throws IOException, IllegalAccessException {
        // Parcel handles null strings on its own, so no flag is read on this path.
        if (parcelObject != null)
            return parcelObject.readString();
        if (streamInputObject != null) {
            // On the stream path, each string is prefixed with a flag that is true for null, as
            // SerialWriterUtility.writeString writes it. A true flag consumes no further bytes.
            boolean isNull = streamInputObject.readBoolean();
            return isNull ? null : streamInputObject.readUTF();
        }

        throw new IllegalAccessException("No object to read from");
    }
}
