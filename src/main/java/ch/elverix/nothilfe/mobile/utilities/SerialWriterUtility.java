/*
 * Writes primitive values and strings to the target it was built with, either a Parcel or a
 * DataOutputStream, in the layout SerialReaderUtility reads back. The Parcel takes precedence when
 * set; with neither target set, every write throws IllegalAccessException. Callers must write
 * fields in the same order and with the same types that will later be read.
 */
package ch.elverix.nothilfe.mobile.utilities;

import android.os.Parcel;

import java.io.DataOutputStream;
import java.io.IOException;

// Takes as input either Parcel (if non null) or a DataOutputStream
// To be used for (de-)serialization of data objects

public class SerialWriterUtility {
    /**
     * Parcel and DataOutputStream each use their own byte layout, so data written through one
     * cannot be read back through the other.
     */
    private Parcel parcelObject;
    private DataOutputStream streamOutputObject;

    public SerialWriterUtility(Parcel parcel) {
        parcelObject = parcel;
    }

    public SerialWriterUtility(DataOutputStream stream) {
        streamOutputObject = stream;
    }

    /**
     * A Parcel gets the boolean as byte 1 or 0; the stream gets DataOutputStream's own one-byte
     * boolean.
     */
    public void writeBoolean(boolean value) throws IOException, IllegalAccessException {
        if (parcelObject != null)
            parcelObject.writeByte(value ? (byte)1 : (byte)0);
        else if (streamOutputObject != null)
            streamOutputObject.writeBoolean(value);
         else
            throw new IllegalAccessException("No object to read from");
    }

    public void writeByte(byte value) throws IOException, IllegalAccessException {
        if (parcelObject != null)
            parcelObject.writeByte(value);
        else if (streamOutputObject != null)
            streamOutputObject.writeByte(value);
        else
            throw new IllegalAccessException("No object to read from");
    }

    public void writeInt(int value) throws IOException, IllegalAccessException {
        if (parcelObject != null)
            parcelObject.writeInt(value);
        else if (streamOutputObject != null)
            streamOutputObject.writeInt(value);
        else
            throw new IllegalAccessException("No object to read from");
    }

    public void writeLong(long value) throws IOException, IllegalAccessException {
        if (parcelObject != null)
            parcelObject.writeLong(value);
        else if (streamOutputObject != null)
            streamOutputObject.writeLong(value);

        else
            throw new IllegalAccessException("No object to read from");
    }

    public void writeDouble(double value) throws IOException, IllegalAccessException {
        if (parcelObject != null)
            parcelObject.writeDouble(value);
        else if (streamOutputObject != null)
            streamOutputObject.writeDouble(value);
        else
            throw new IllegalAccessException("No object to read from");
    }

    public void writeFloat(float value) throws IOException, IllegalAccessException {
        if (parcelObject != null)
            parcelObject.writeFloat(value);
        else if (streamOutputObject != null)
            streamOutputObject.writeFloat(value);
        else
            throw new IllegalAccessException("No object to read from");
    }

    /**
     * On the stream path, a null string is written as the single flag true, and a non-null one as
     * false followed by writeUTF. writeUTF throws UTFDataFormatException when the modified UTF-8
     * form exceeds 65,535 bytes.
     */
    public void writeString(String value) throws IOException, IllegalAccessException {
        if (parcelObject != null)
            parcelObject.writeString(value);
        else if (streamOutputObject != null) {
            streamOutputObject.writeBoolean(value == null); // null flag precedes the value
            if (value != null)
                streamOutputObject.writeUTF(value);
        }
        else
            throw new IllegalAccessException("No object to read from");
    }
}
