/*
 * Unchecked exception whose message explains a failed license load or verification.
 */
package license;

public class LicenseException extends RuntimeException
{
    private static final long serialVersionUID = 6878446161271116909L;

    public LicenseException(String message)
    {
        super(message);
    }
}
