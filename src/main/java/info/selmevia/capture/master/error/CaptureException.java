package info.selmevia.capture.master.error;

/**
 * Checked exception with an optional detail message.
 */
public class CaptureException extends Exception
{
    /**
     * Constructs a CaptureException with no detail message.
     */
    public CaptureException()
    {
    }

    /**
     * Constructs a CaptureException with the specified detail message. A detail
     * message is a String that describes this particular exception.
     * @param s the String containing a detail message
     */
    public CaptureException(String s)
    {
        // No constructor accepts a cause, so chaining needs initCause after construction.
        super(s);
    }
}
