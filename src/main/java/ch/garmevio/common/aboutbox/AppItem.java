/*
 * Parses one pipe-separated text line into six public string fields that describe an app entry.
 */
package ch.garmevio.common.aboutbox;

public class AppItem {

    public String id;
    public String special;
    public String image;
    public String url;
    public String name;
    public String description;

    public AppItem(String line) {
        String[] array = line.split("\\|");
        // Fewer than six parts leaves every field null, and parts past the sixth are ignored.
        // split drops trailing empty parts, so "a|b|c|d|e|" yields only five.
        if (array.length >= 6) {
            id = array[0];
            special = array[1];
            image = array[2];
            url = array[3];
            name = array[4];
            description = array[5];
        }
    }
}
