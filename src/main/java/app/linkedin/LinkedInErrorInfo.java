/*
 * Carries an error code as text: the enum constant's name, such as "LinkedInErrorNetwork".
 */
package app.linkedin;

public class LinkedInErrorInfo {

    public String message;

    public LinkedInErrorInfo(LinkedInException.ErrorCode code) {
        message = code.toString();
    }
}
