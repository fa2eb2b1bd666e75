package payment;

/**
 * Result codes of a payment-service call, each with a short description (memo).
 */
public enum ResultStatus {
    SUCCEEDED(9000, "Payment succeeded"),
    PROCESSING(8000, "Payment is being processed"),
    FAILED(4000, "Payment failed"),
    CANCELED(6001, "Payment canceled by the user"),
    NETWORK_ERROR(6002, "Network error");

    public final int status;
    public final String memo;

    ResultStatus(int status, String memo) {
        this.status = status;
        this.memo = memo;
    }

    public int getStatus() {
        return status;
    }

    public String getMemo() {
        return memo;
    }

    /** The result with this code; an unknown code counts as FAILED. */
    public static ResultStatus fromStatus(int status) {
        for (ResultStatus result : values()) {
            if (result.status == status) {
                return result;
            }
        }
        return FAILED;
    }
}
