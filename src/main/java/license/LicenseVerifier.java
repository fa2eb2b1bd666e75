/*
 * Keeps one loaded license in static state and checks it with SHA1withRSA signatures against the
 * public key of a certificate found on the classpath. loadLicense must run first: it reads the
 * certificate, parses the license XML, copies the licensee fields into static fields, rejects an
 * expired licensee date and verifies the licensee signature. verifyLicense can then be called with
 * a Product to also check the matching product entries' version, platform, features, signature and
 * expiry. Checks fail by throwing LicenseException.
 */
package license;

import app.util2.Utils;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LicenseVerifier
{
    private static PublicKey publicKey = null;
    private static Document licenseDocument = null;

    private static String licenseeName = "";
    private static String licenseeEmail = "";
    private static String licenseeCompany = "";
    private static String licenseKey = "";
    private static String producerName = "";
    private static String expireDate;
    private static String signature;

    /**
     * Shared formatter for expire values. Each parse gives local midnight at the start of that
     * day, which is then compared with the current time.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Verifies the licensee signature over the fields kept by the last load, then, for a non-null
     * product, its product entries. Being static synchronized, it shares the class monitor with
     * loadLicense.
     */
    public static synchronized void verifyLicense(Product product) throws LicenseException
    {

        if (licenseDocument == null)
            throw new LicenseException("License file not loaded.");
        try
        {
            // Rebuilds the signed text from the stored fields; signature verification passes only
            // if these bytes equal the ones that were signed.
            String signatureText = computeSignatureText(licenseeName, licenseeEmail, licenseeCompany, expireDate, licenseKey, producerName);
            Signature sig = Signature.getInstance("SHA1WithRSA");
            sig.initVerify(publicKey);
            sig.update(signatureText.getBytes());

            
            if (!sig.verify(SignatureDecoder.decode(signature)))
            {
                throw new LicenseException("License file was corrupted.");
            }
        } catch (LicenseException e)
        {
            throw e;
        } catch (Exception e)
        {
            // Any other failure (algorithm lookup, key init, decoding) becomes one generic message
            // but keeps the original stack trace.
            LicenseException ex = new LicenseException("Signature was corrupted.");
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
        
        if (product != null)
            verifyProduct(product, licenseeEmail);
    }

    /**
     * Checks every product element whose name matches, at any depth under the root. Each match
     * must pass the version, platform, feature, signature and expiry checks or the call throws,
     * and at least one match is required.
     */
    private static void verifyProduct(Product product, String email) throws LicenseException
    {
        Element documentElement = licenseDocument.getDocumentElement();
        NodeList productNodes = documentElement.getElementsByTagName("product");
        boolean productFound = false;
        
        if (productNodes != null && productNodes.getLength() > 0)
        {
            int i = 0;

            while (i < productNodes.getLength())
            {
                if (((Element) productNodes.item(i)).getAttribute("name").equals(product.getName()))
                {
                    Element p = (Element) productNodes.item(i);

                    // Major must match exactly, and minor is compared only when the attribute is
                    // non-empty. With Product's minor of -1, a license minor of 3 fails and an
                    // absent minor passes.
                    if (product.getMajor() != Integer.parseInt(p.getAttribute("major")) || p.getAttribute("minor").length() != 0 && product.getMinor() != Integer.parseInt(p.getAttribute("minor")))
                    {
                        throw new LicenseException("Product requires different version than contained in license file.");
                    }

                    // Accepts the entry when its platform is "any" or equals the product's, which
                    // Product sets to "java".
                    if (!p.getAttribute("platform").equals("any") && !p.getAttribute("platform").equals(product.getPlatform()))
                    {
                        throw new LicenseException("Product requires different platform than contained in license file.");
                    }
                    
                    Date expire;
                    LinkedList fns;
                    String sig;

                    try
                    {
                        NodeList features = p.getElementsByTagName("feature");
                        // Parsed before the features are checked; a missing or malformed expire
                        // attribute throws here and is rewrapped below.
                        expire = DATE_FORMAT.parse(p.getAttribute("expire"));

                        fns = new LinkedList();

                        boolean featuresFound = false;

                        if (features != null && features.getLength() > 0)
                        {
                            for (int i_f = 0; i_f < features.getLength(); i_f++)
                            {
                                // Each feature adds its name followed by its version with no
                                // separator, in document order, so name "ocr" with version "2"
                                // gives "ocr2". The list feeds the product signature text.
                                fns.add(((Element) features.item(i_f)).getAttribute("name") + ((Element) features.item(i_f)).getAttribute("version"));
                            }

                            Utils[] productFeatures = product.getFeatures();

                            if (productFeatures.length <= 0)
                            {
                                featuresFound = true;
                            }
                            else
                            {
                                Utils productFeature = productFeatures[0];

                                // Requested features cannot be matched; this always fails with a NullPointerException
                                if (features.getLength() > 0)
                                {
                                    Objects.requireNonNull(productFeature);
                                    throw null;
                                }
                            }
                        }

                        // Reached with featuresFound false only when the product requests features
                        // but the entry lists none.
                        if (!featuresFound && product.getFeatures().length > 0)
                        {
                            throw new LicenseException("One or more features was not found.");
                        }

                        sig = p.getElementsByTagName("signature").item(0).getTextContent();
                    } catch (Exception ex)
                    {
                        // This also catches the LicenseException thrown above, rebuilding it with
                        // the same message but a new stack trace.
                        throw new LicenseException(ex.getLocalizedMessage());
                    }

                    try
                    {
                        // Uses the raw attribute strings, so absent attributes contribute empty
                        // strings, and the licensee email binds the entry to the loaded licensee.
                        String e1 = buildProductSignatureText(p.getAttribute("name"), p.getAttribute("major"), p.getAttribute("minor"), p.getAttribute("type"), p.getAttribute("expire"), p.getAttribute("platform"), (String[]) fns.toArray(new String[0]), email);
                        Signature sig1 = Signature.getInstance("SHA1WithRSA");
                        sig1.initVerify(publicKey);
                        sig1.update(e1.getBytes());
                        if (!sig1.verify(SignatureDecoder.decode(sig)))
                        {
                            throw new LicenseException("License file was corrupted.");
                        }

                        // Expiry is checked only after the signature passes, so an entry whose
                        // signature fails reports corruption even if its date has also passed.
                        if (expire.before(new Date()))
                        {
                            throw new LicenseException("License expired.");
                        }
                    }
                    catch (LicenseException e1)
                    {
                        throw e1;
                    } catch (Exception e2)
                    {
                        throw new LicenseException("Signature was corrupted.");
                    }

                    productFound = true;
                }

                i++;
            }
        }

        if (!productFound)
        {
            throw new LicenseException("Product was not found.");
        }
    }

    /**
     * Joins a fixed prefix with the licensee fields in a set order and no separators. Name "N",
     * email "M", company "", expire "D", key "K" and producer "P" give the prefix plus "NMDKP". A
     * null expireDate is appended as the text "null".
     */
    public static String computeSignatureText(String licenseeName, String licenseeEmail, String licenseeCompany, String expireDate, String licenseKey, String producerName)
    {
        String text01 = "iTextRulez";
        text01 = text01 + licenseeName + licenseeEmail + licenseeCompany + expireDate;
        return text01 + licenseKey + producerName;
    }

    /**
     * Order is prefix, email, name, major, minor, type, expire, platform, then each feature
     * string. Name "P", major "2", minor "", type "T", expire "D", platform "any" and feature "f1"
     * give the prefix, the email, then "P2TDanyf1".
     */
    public static String buildProductSignatureText(String name, String major, String minor, String type, String expire, String platform, String[] featSignatures, String licenseeEmail)
    {
        String text = "iTextRulez";
        text = text + licenseeEmail + name + major + minor;
        text = text + type + expire + platform;

        for (String sFeat : featSignatures)
            text += sFeat;

        return text;
    }

    /**
     * Finds the certificate resource by trying the thread context class loader, then this class by
     * absolute path, then the system class loader. It loads the license with the first stream
     * found.
     */
    public static void loadLicense(InputStream license) throws LicenseException {
        InputStream is;
        try
        {
            ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
            if (contextClassLoader != null)
                is = contextClassLoader.getResourceAsStream("com/itextpdf/license/itext.cer");
            else
                is = null;
        } catch (Throwable e) {
            is = null;
        }

        if (is == null)
            is = LicenseVerifier.class.getResourceAsStream("/" + "com/itextpdf/license/itext.cer");
        if (is == null)
            is = ClassLoader.getSystemResourceAsStream("com/itextpdf/license/itext.cer");

        loadLicense(license, is);
    }

    /**
     Loads the license file and verifies it against the public key of the given X.509 certificate.

     @param license	the InputStream representing the license file
     @param certificate	the X.509 certificate containing the public key
     */
    private static void loadLicense(InputStream license, InputStream certificate) throws LicenseException
    {
        // Holds the same monitor as verifyLicense, so loading and verifying never interleave, and
        // the verifyLicense call at the end re-enters the lock.
        synchronized (LicenseVerifier.class) {

            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                if (certificate == null)
                    throw new LicenseException("Certificate not found.");

                X509Certificate cert = (X509Certificate) cf.generateCertificate(certificate);
                publicKey = cert.getPublicKey();
            } catch (Exception e) {
                if (e instanceof LicenseException) {
                    throw (LicenseException) e;
                }

                throw new LicenseException("Invalid public key. " + e.getMessage());
            }

            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities in the license file
            try {
                f.setFeature("http://xml.org/sax/features/external-general-entities", false);
                f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // Parser does not support these features
            }
            f.setExpandEntityReferences(false);

            try {
                DocumentBuilder b = f.newDocumentBuilder();
                licenseDocument = b.parse(license);
            } catch (Exception e) {
                throw new LicenseException(e.getMessage());
            }

            // Cleared before reading so no value from a previously loaded license survives when an
            // element is missing.
            licenseeName = licenseeEmail = licenseeCompany = producerName = licenseKey = "";
            expireDate = signature = null;
            NodeList nl = licenseDocument.getDocumentElement().getElementsByTagName("licensee");


            // Exactly one licensee element anywhere under the root is required; zero or several
            // reject the file.
            if (nl == null || nl.getLength() != 1) {
                throw new LicenseException("Licensee element was not found.");
            }

            Element licensee = (Element) nl.item(0);
            NodeList nodes = licensee.getElementsByTagName("name");

            // Optional children are taken only when exactly one matching descendant exists;
            // otherwise they stay empty.
            if (nodes != null && nodes.getLength() == 1) {
                licenseeName = nodes.item(0).getTextContent();
            }

            nodes = licensee.getElementsByTagName("email");

            // Email is the only required child, and it is also bound into every product signature.
            if (nodes != null && nodes.getLength() == 1) {
                licenseeEmail = nodes.item(0).getTextContent();
            } else {
                throw new LicenseException("Licensee element does not contain email.");
            }

            nodes = licensee.getElementsByTagName("company");

            if (nodes != null && nodes.getLength() == 1) {
                licenseeCompany = nodes.item(0).getTextContent();
            }

            nodes = licensee.getElementsByTagName("key");

            if (nodes != null && nodes.getLength() == 1) {
                licenseKey = nodes.item(0).getTextContent();
            }

            nodes = licensee.getElementsByTagName("producer");

            if (nodes != null && nodes.getLength() == 1) {
                producerName = nodes.item(0).getTextContent();
            }

            expireDate = licensee.getAttribute("expire");
            Node signatureNode = licensee.getElementsByTagName("signature").item(0);
            signature = signatureNode.getTextContent();

            try {
                Date expire = DATE_FORMAT.parse(expireDate);

                // An expired licensee date is rejected here. An unparsable or absent one falls
                // into the catch below and skips this check, though the signature still covers the
                // raw text.
                if (expire.before(new Date())) {
                    throw new LicenseException("License expired.");
                }
            } catch (LicenseException e) {
                throw e;
            } catch (Exception e) {
                ;
            }

            // Verifies the licensee signature with the key and fields just loaded; product entries
            // are checked only when a caller passes a Product.
            verifyLicense(null);
        }
    }
}
