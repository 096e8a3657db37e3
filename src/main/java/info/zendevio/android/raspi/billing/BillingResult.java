package info.zendevio.android.raspi.billing;

/**
 * Outcome of a billing call: a response code (0 is success) and its message.
 */
public class BillingResult {
    public static final int OK = 0;
    public static final int ERROR = 6;

    int response;
    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
