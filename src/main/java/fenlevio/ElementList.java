/*
 * Wraps an ASN.1 set whose elements are read as TaggedPairSequence entries, each converted by
 * getInstance2 on every access.
 */
package fenlevio;

import asn1.Encodable;
import asn1.EncodableObject;
import asn1.EncodableSet;
import asn1.Primitive;

public final class ElementList extends EncodableObject {
    public EncodableSet sequence;

    @Override
    public final Primitive toASN1Primitive() {
        return this.sequence;
    }

    /**
     * Returns null when the set is empty, and otherwise converts element 0 only.
     */
    public final TaggedPairSequence firstEntry() {
        EncodableSet set = this.sequence;
        if (set.elements.size() == 0) {
            return null;
        }
        return TaggedPairSequence.getInstance2((Encodable) set.elements.elementAt(0));

    }

    /**
     * Converts every element in set order. An empty set yields an empty array.
     */
    public final TaggedPairSequence[] entries() {
        EncodableSet set = this.sequence;
        int size = set.elements.size();
        TaggedPairSequence[] tpseqArray = new TaggedPairSequence[size];
        for (int i = 0; i != size; i++) {
            tpseqArray[i] = TaggedPairSequence.getInstance2((Encodable) set.elements.elementAt(i));
        }
        return tpseqArray;
    }

    public final boolean hasMultipleEntries() {
        EncodableSet set = this.sequence;
        return set.elements.size() > 1;
    }
}
