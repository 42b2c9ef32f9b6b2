package unnamed;

/**
 * thrown when the parsing operation fails
 */
public final class ParseException extends Exception {
    private Throwable cause;

    /**
     * create a ParseException with related xml parser's position
     * and a cause
     *
     * @param msg full description of the exception
     * @param parser the parser which throwed the exception
     * @param cause the undelying exception
     */
    public ParseException(String msg, XmlParser parser, Throwable cause) {
        // The message reads "msg (position:…) caused by: cause", and each part is left out when
        // its argument is null.
        super((msg == null ? "" : (msg+ ' '))
              + (parser == null ? "" : ("(position:" + parser.getPositionDescription() + ") "))
              + (cause == null ? "" : ("caused by: " + cause)));
        this.cause = cause;
    }

    public final void printStackTrace() {
        if (cause == null) {
            super.printStackTrace();
        } else {
            // Locking System.err keeps the summary line and the nested stack trace together when
            // other threads print at the same time.
            synchronized (System.err) {
                System.err.println(super.getMessage() + "; nested exception is:");
                cause.printStackTrace();
            }
        }
    }
}
