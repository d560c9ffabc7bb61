/*
 * A setting counts as set only when it holds a non-whitespace character, so null, empty and blank
 * text are unset.
 */
package validation;

/** Whether a setting has been set. */
public class Validator {

    public static boolean isValid(String setting) {
        return setting != null && !setting.trim().isEmpty();
    }
}
