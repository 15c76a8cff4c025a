/*
 * Pairs a saved signature annotation with the placement data that locates it on a page, as one
 * value emitted by the adapter's signature lookup. Equality and hashing compare both fields.
 */
package app.signature;

import app.dao.PageAnnotation;

import kotlin.jvm.internal.Intrinsics;

public final class SignatureContainer {
    private final PageAnnotation signature;
    private final SignatureData signatureData;

    /**
     * Both arguments are checked and a null throws, so neither field is ever null.
     */
    public SignatureContainer(PageAnnotation signature, SignatureData signatureData) {
        Intrinsics.checkNotNullParameter(signature, "signature");
        Intrinsics.checkNotNullParameter(signatureData, "signatureData");
        this.signature = signature;
        this.signatureData = signatureData;
    }

    public final PageAnnotation getSignature() {
        return this.signature;
    }

    public final SignatureData getSignatureData() {
        return this.signatureData;
    }

    /**
     * component1 and component2 return the same fields as the getters, so callers can unpack the
     * pair.
     */
    public final PageAnnotation component1() {
        return this.signature;
    }

    public final SignatureData component2() {
        return this.signatureData;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SignatureContainer)) {
            return false;
        }
        SignatureContainer signatureContainer = (SignatureContainer) object;
        if (!Intrinsics.areEqual(this.signature, signatureContainer.signature)) {
            return false;
        }
        return Intrinsics.areEqual(this.signatureData, signatureContainer.signatureData);
    }

    /**
     * Combines the two hashes as 31 times the annotation hash plus the data hash; hashes 2 and 5
     * give 67. The null branches never run, because the constructor rejects nulls.
     */
    public int hashCode() {
        PageAnnotation pageAnnotation = this.signature;
        int dataHash = 0;
        int signatureHash = pageAnnotation != null ? pageAnnotation.hashCode() : 0;
        SignatureData signatureData = this.signatureData;
        if (signatureData != null) {
            dataHash = signatureData.hashCode();
        }
        return (signatureHash * 31) + dataHash;
    }

    public String toString() {
        return "SignatureContainer(signature=" + this.signature + ", signatureData=" + this.signatureData + ")";
    }
}
