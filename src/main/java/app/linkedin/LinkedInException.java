/*
 * Checked exception whose only added state is a public error code, assigned by the thrower since
 * no constructor sets it. Codes 400 to 500 mirror HTTP statuses, while 9527 to 9531 mark
 * client-side failures; getValue returns that number.
 */
package app.linkedin;

public class LinkedInException extends Exception {

    public enum ErrorCode {

        // HTTP status errors.
        LinkedInErrorBadRequest(400),
        LinkedInErrorInvalidToken(401),
        LinkedInErrorLimitReached(403),
        LinkedInErrorPageNotFound(404),
        LinkedInErrorServiceError(500),

        // Client errors.
        LinkedInErrorUserCanceled(9527),
        LinkedInErrorAccessDenied(9528),
        LinkedInErrorUnknownError(9529),
        LinkedInErrorWrongState(9530),
        LinkedInErrorNetwork(9531);


        private int mErrorValue;

        ErrorCode(int value) {
            mErrorValue = value;
        }

        public int getValue() {
            return mErrorValue;
        }
    }


    public ErrorCode linkedInErrorCode;
}
