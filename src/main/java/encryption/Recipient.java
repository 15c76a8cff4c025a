package encryption;

import java.security.cert.X509Certificate;

public class Recipient {
    private X509Certificate certificate;
    /**
     * Always returns null, and certificate is never assigned in this class.
     */
    public Permissions getPermissions()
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
