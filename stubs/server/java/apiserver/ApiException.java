package apiserver;

/**
 * A failed call: answered as the envelope with this status code and message, which the app shows.
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    /** Missing or invalid parameters. */
    public static final int BAD_PARAM = 400;
    /** The thing named by a parameter does not exist. */
    public static final int NOT_FOUND = 404;
    /** Asked again too soon. */
    public static final int TOO_FREQUENT = 429;
    /**
     * No valid login. The app's Resource.handleLoginExpired logs out, opens the login screen and
     * shows the message on this code.
     */
    public static final int LOGIN_REQUIRED = 9610010;

    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public static ApiException badParam(String message) {
        return new ApiException(BAD_PARAM, message);
    }

    public static ApiException notFound(String message) {
        return new ApiException(NOT_FOUND, message);
    }
}
