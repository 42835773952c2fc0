/*
 * Parcelable channel-ID value tagged with a ChannelIdValueType and carrying two string fields,
 * stringValue and bytesValue. Instances are immutable; the type decides which string equals and
 * hashCode compare, and writeToParcel writes the type by its numeric code followed by both
 * strings.
 */
package app.channelid;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.u2f.api.common.ChannelIdValue$ChannelIdValueType;
import com.google.android.gms.fido.u2f.api.common.ChannelIdValue$UnsupportedChannelIdValueTypeException;
import com.google.android.gms.internal.mlkit_vision_barcode.E5;

import safeparcel.ValueBase;
import creators.CreatorFactory;

public final class ChannelIdValue extends ValueBase {
    public static final Parcelable.Creator<ChannelIdValue> CREATOR = new CreatorFactory(19);
    public final String bytesValue;
    public final ChannelIdValue$ChannelIdValueType type;
    public final String stringValue;

    static {
        new ChannelIdValue();
        new ChannelIdValue("unavailable");
        new ChannelIdValue("unused");
    }

    public ChannelIdValue() {
        this.type = ChannelIdValue$ChannelIdValueType.ABSENT;
        this.bytesValue = null;
        this.stringValue = null;
    }

    /**
     * Rebuilds a value from its numeric type code: the enum constant whose ChannelIdValueType.zza
     * code equals i is chosen, and a code with no match surfaces as IllegalArgumentException
     * wrapping UnsupportedChannelIdValueTypeException. The strings are stored as given, without
     * checking them against the type.
     */
    public ChannelIdValue(int i, String str, String code) {
        try {
            ChannelIdValue$ChannelIdValueType[] types = ChannelIdValue$ChannelIdValueType.values();
            ChannelIdValue$ChannelIdValueType match = null;
            for (ChannelIdValue$ChannelIdValueType candidate : types) {
                if (i == ChannelIdValue$ChannelIdValueType.zza(candidate)) {
                    match = candidate;
                    break;
                }
            }
            if (match == null) {
                throw new ChannelIdValue$UnsupportedChannelIdValueTypeException(i);
            }
            this.type = match;
        } catch (ChannelIdValue$UnsupportedChannelIdValueTypeException e) {
            throw new IllegalArgumentException(e);
        }
        this.stringValue = str;
        this.bytesValue = code;
    }

    public ChannelIdValue(String stringValue) {
        super();
        this.stringValue = stringValue;
        this.type = ChannelIdValue$ChannelIdValueType.STRING;
        this.bytesValue = null;
    }

    @Override
    public final boolean equals(Object o) {
        boolean equal = true;
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChannelIdValue)) {
            return false;
        }
        ChannelIdValue obj = (ChannelIdValue)o;
        if (!this.type.equals(obj.type)) {
            return false;
        }
        // Types are equal at this point; ordinal 0 needs nothing more, ordinal 1 compares
        // stringValue and ordinal 2 compares bytesValue.
        switch(this.type.ordinal()) {
            case 0:
                return true;
            case 1:
                equal = this.stringValue.equals(obj.stringValue);
                break;
            case 2:
                equal = this.bytesValue.equals(obj.bytesValue);
                break;
            default:
                return false;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        // Mirrors equals: for ordinal 1 the result is (31 + type hash) * 31 + stringValue hash, so
        // equal values hash alike.
        int hashCode = 31 + this.type.hashCode();
        switch(this.type.ordinal()) {
            case 0:
                return hashCode;
            case 1:
                return hashCode * 31 + this.stringValue.hashCode();
            case 2:
                return hashCode * 31 + this.bytesValue.hashCode();
            default:
                return hashCode;
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The value given to E5.j is the one E5.i returned here, pairing the two calls around the
        // field writes.
        final int header = E5.i(parcel, 20293);
        E5.k(parcel, 2, 4);
        // The type is written as its zza code, the same number the three-argument constructor
        // matches on.
        parcel.writeInt(ChannelIdValue$ChannelIdValueType.zza(this.type));
        E5.e(parcel, 3, this.stringValue);
        E5.e(parcel, 4, this.bytesValue);
        E5.j(parcel, header);
    }
}
