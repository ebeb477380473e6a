/*
 * Holds a name and its value, converted to text once in the constructor; a null value becomes the
 * text "null".
 */
package report;

/**
 * One setting as a name and its value in text form, for reports.
 */
public class NamedValue {
	public final String name;
	public final String value;

	public NamedValue(String name, Object value) {
		this.name = name;
		this.value = String.valueOf(value);
	}
}
