package kd.bos.dataentity.limiter;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when acquire exceeds a limit under the throwing action, and when a registry lookup is
 * given an empty key.
 */
@SdkPublic
public class KDRateLimiterException extends KDException {
    public KDRateLimiterException(String message) {
        // Message-only form, used where the text is already formatted and no error code arguments
        // apply.
        super(new ErrorCode("", message));
    }
    /**
     * <p>Constructs a new {@link KDRateLimiterException} instance.</p>
     *
     * @param errorCode the error code.
     * @param args      the arguments to be used to format the error message.
     */
    public KDRateLimiterException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    /**
     * <p>Constructs a new {@link KDRateLimiterException} instance.</p>
     *
     * @param cause     the cause.
     * @param errorCode the error code.
     * @param args      the arguments to be used to format the error message.
     */
    public KDRateLimiterException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
