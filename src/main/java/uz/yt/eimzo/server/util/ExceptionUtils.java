/*
 * Builds a one-line "SimpleName: message" text from a throwable.
 */
package uz.yt.eimzo.server.util;

public class ExceptionUtils {

    /**
     * Returns a short description of this throwable.
     */
    public String sprint(Throwable t) {
        String m = t.getMessage();
        // With a null message only the simple class name is returned, for example
        // "NullPointerException".
        String fm = (m != null) ? ": " + m : "";
        fm = fm.replaceAll("\n", " ");
        fm = fm.replaceAll("\r", " ");
        fm = fm.replaceAll("\b", " ");
        // Runs after the replacements above, so "a\r\nb" first becomes "a  b" and then "a b".
        fm = fm.replaceAll("  ", " ");
        return t.getClass().getSimpleName() + fm;
    }
}
