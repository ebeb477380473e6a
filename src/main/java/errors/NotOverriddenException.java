package errors;

/**
 * Thrown by a base method that a subclass has to override before it is used.
 */
public class NotOverriddenException extends RuntimeException {
}
