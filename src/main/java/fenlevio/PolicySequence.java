/*
 * Holds an array of ElementList values built from an ASN.1 Sequence, plus the B2_2 that toString
 * and equals use. The constructor reuses elements that are already ElementList, wraps other
 * non-null ones through EncodableSet.getInstance, and stores null as null. toASN1Primitive
 * rebuilds a sequence from the same lists. hashCode is an XOR over entry identifiers and
 * parameters, cached after the first call.
 */
package fenlevio;

import asn1.Choice;
import asn1.Encodable;
import asn1.EncodableObject;
import asn1.EncodableSet;
import asn1.Primitive;
import asn1.Sequence;
import asn1.VectorSequence;

import com.google.android.gms.internal.mlkit_vision_common.B2_2;
import com.google.android.gms.internal.mlkit_vision_common.C2_2;

import java.util.Enumeration;
import java.util.Vector;

import style.DefaultEncodingStyle;
import style.EncodingStyle;

public final class PolicySequence extends EncodableObject implements Choice {
    /**
     * Style used by the one-argument constructor.
     */
    public static final DefaultEncodingStyle defaultEncoding = DefaultEncodingStyle.INSTANCE;
    /**
     * Together with cachedHash, this makes the hash computed on the first call and returned
     * unchanged afterwards.
     */
    public boolean hashCalculated;
    public int cachedHash;
    public ElementList[] elements;
    public B2_2 converter;

    public PolicySequence(B2_2 converter, Sequence sequence) {
        this.converter = converter;
        // The array is sized from sequence.size(), and i advances once for each enumerated
        // element.
        this.elements = new ElementList[sequence.size()];
        int i = 0;
        Enumeration objects = sequence.getObjects();
        while (objects.hasMoreElements()) {
            ElementList[] lists = this.elements;
            int i2 = i + 1;
            Object nextElement = objects.nextElement();
            ElementList elementList;
            if (nextElement instanceof ElementList) {
                elementList = (ElementList) nextElement;
            } else if (nextElement != null) {
                EncodableSet set = EncodableSet.getInstance(nextElement);
                elementList = new ElementList();
                elementList.sequence = set;
            } else {
                elementList = null;
            }
            lists[i] = elementList;
            i = i2;
        }
    }

    /**
     * For an existing PolicySequence, the result shares the same elements array but takes the
     * given style, cast to B2_2; a style of another type throws ClassCastException. A null input
     * gives null.
     */
    public static PolicySequence getInstance(EncodingStyle style, Encodable obj) {
        if (obj instanceof PolicySequence) {
            PolicySequence pySeq = (PolicySequence) obj;
            PolicySequence policySequence = new PolicySequence();
            policySequence.elements = pySeq.elements;
            policySequence.converter = (B2_2) style;
            return policySequence;
        } else if (obj != null) {
            return new PolicySequence((B2_2) style, Sequence.getInstance(obj));
        } else {
            return null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Accepts only a PolicySequence or a Sequence. Equal encoded primitives settle it at once.
        // Otherwise the other value is rebuilt with the default style and B2_2.a decides, and any
        // exception along the way yields false.
        if (!(obj instanceof PolicySequence) && !(obj instanceof Sequence)) {
            return false;
        }
        Primitive other = ((Encodable) obj).toASN1Primitive();
        if (toASN1Primitive().equals(other)) {
            return true;
        }
        try {
            PolicySequence otherSequence = new PolicySequence(Sequence.getInstance(((Encodable) obj).toASN1Primitive()));
            return B2_2.a(this, otherSequence);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final Primitive toASN1Primitive() {
        // Each call builds a new VectorSequence that holds the same ElementList objects in array
        // order.
        VectorSequence result = new VectorSequence(false);
        result.elements = new Vector<>();
        int i = 0;
        while (true) {
            ElementList[] lists = this.elements;
            if (i == lists.length) {
                break;
            }
            ElementList elementList = lists[i];
            result.elements.addElement(elementList);
            i++;
        }
        result.encodedLength = -1;
        return result;
    }

    @Override
    public final int hashCode() {
        if (this.hashCalculated) {
            return this.cachedHash;
        }
        this.hashCalculated = true;
        int length = this.elements.length;
        ElementList[] copy = new ElementList[length];
        System.arraycopy(this.elements, 0, copy, 0, length);
        int i = 0;
        for (int i2 = 0; i2 != length; i2++) {
            // A list with several entries XORs in every entry's identifier hash and the hash of
            // C2_2.d(C2_2.e(parameters)); a single-entry list uses firstEntry alone. XOR ignores
            // order, so reordered lists hash alike. For example, an identifier hash of 5 with a
            // parameter hash of 3 gives 5^3=6, and the same entry twice gives 6^6=0.
            if (copy[i2].hasMultipleEntries()) {
                int i3 = i;
                for (TaggedPairSequence taggedPairSequence : copy[i2].entries()) {
                    i3 = i3 ^ taggedPairSequence.algorithm.id.hashCode() ^ C2_2.d(C2_2.e(taggedPairSequence.parameters)).hashCode();
                }
                i = i3;
            } else {
                i = i ^ copy[i2].firstEntry().algorithm.id.hashCode() ^ C2_2.d(C2_2.e(copy[i2].firstEntry().parameters)).hashCode();
            }
        }
        this.cachedHash = i;
        return this.cachedHash;
    }

    @Override
    public final String toString() {
        // Delegates to converter.d, so converter must be set; the no-argument constructor leaves
        // it null.
        return this.converter.d(this);
    }

    public PolicySequence() {
    }

    public PolicySequence(Sequence sequence) {
        this(defaultEncoding, sequence);
    }
}
