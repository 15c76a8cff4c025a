/*
 * One public-key encryption recipient, reached through PublicKeyParams, whose X.509 certificate is
 * returned by a getter.
 */
package encryption;

import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import java.security.cert.X509Certificate;

public class Recipient {
    private X509Certificate certificate;
    public AccessPermission getPermissions()
    {
        return null;
    }

    public X509Certificate getCertificate()
    {
        return this.certificate;
    }

    public Recipient() {
    }
}
