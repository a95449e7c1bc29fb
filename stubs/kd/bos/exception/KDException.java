package kd.bos.exception;

/**
 * Stand-in for the platform exception module's base exception. Its message is the error code's
 * message, formatted with the arguments when there are any.
 */
public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
    }

    private static String format(ErrorCode errorCode, Object... args) {
        return args == null || args.length == 0
                ? errorCode.getMessage()
                : String.format(errorCode.getMessage(), args);
    }
}
