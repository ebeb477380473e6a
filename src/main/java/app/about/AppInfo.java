package app.about;

public class AppInfo {
    /**
     * Campi estratti dalla riga di testo con dati app (package, tipo, icona, link, nome e descrizione)
     */
    public String packageName;
    public String type;
    public String iconName;
    public String link;
    public String name;
    public String description;

    public AppInfo() {
    }


    /**
     * Costruisce oggetto app a partire da riga di testo separata da '|'
     */
    public AppInfo(String row) {
        // Fields stay null unless the row has at least 6 '|' columns, and any columns past the
        // sixth are ignored.
        String[] columns = row.split("\\|");
        if (columns.length >= 6) {
            this.packageName = columns[0];
            this.type = columns[1];
            this.iconName = columns[2];
            this.link = columns[3];
            this.name = columns[4];
            this.description = columns[5];
        }
    }
}
