/*
 * Public, mutable pair; FormSubmitTask URL-encodes both key and value into the request body.
 */
package app.forms;

/**
 * One key/value pair of a form submission.
 */
public class FormEntry {
    public String key;
    public String value;

    public FormEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
