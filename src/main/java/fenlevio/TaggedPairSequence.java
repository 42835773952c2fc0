/*
 * Pairs an ObjectIdentifier with an arbitrary parameters value, read from and written back to a
 * two-element ASN.1 sequence.
 */
package fenlevio;

import asn1.Encodable;
import asn1.EncodableObject;
import asn1.ObjectIdentifier;
import asn1.Primitive;
import asn1.Sequence;
import asn1.VectorSequence;

import io.flutter.embedding.engine.systemchannels.k_2;

public final class TaggedPairSequence extends EncodableObject {

    public ObjectIdentifier algorithm;
    public Encodable parameters;

    /**
     * An existing instance is returned as is. Otherwise element 0 is cast to ObjectIdentifier, so
     * any other type throws ClassCastException, and element 1 becomes parameters. A null input
     * throws IllegalArgumentException.
     */
    public static TaggedPairSequence getInstance2(Encodable obj) {
        if (obj instanceof TaggedPairSequence) {
            return (TaggedPairSequence) obj;
        }
        if (obj != null) {
            Sequence seq = Sequence.getInstance(obj);
            TaggedPairSequence tpseq = new TaggedPairSequence();
            tpseq.algorithm = (ObjectIdentifier) seq.getObjectAt(0);
            tpseq.parameters = seq.getObjectAt(1);
            return tpseq;
        }
        throw new IllegalArgumentException("null value in getInstance()");
    }

    @Override
    public final Primitive toASN1Primitive() {
        // Passes the identifier first and then the parameters to d0, keeping the order that
        // getInstance2 reads back.
        k_2 v = new k_2(6);
        v.d0(this.algorithm);
        v.d0(this.parameters);
        return new VectorSequence(v, 0);
    }
}
