/*
 * Unchecked exception carrying the error name; only package code constructs it.
 */
package talvavio;

@SuppressWarnings("serial")
public class TalvaVioException extends RuntimeException {

    TalvaVioException(String msg) { super(msg); }

}
