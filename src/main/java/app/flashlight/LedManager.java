/*
 * Discovers the LED entries under /sys/class/leds, makes their brightness files writable and
 * offers them to the user. Construction lists the directory as the app, keeps existing entries
 * sorted by path, and sends a chmod for each through a root shell opened via su. Names are derived
 * from the same sorted paths, so index i of getLedNames and getLedPaths refers to the same LED.
 * showLedPicker relies on that pairing: the dialog lists names, and the returned path list maps
 * the clicked index back to a path.
 */
package app.flashlight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ch.garmevio.ledflashlight.core.tools.StringAdapter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LedManager {

    private String[] ledPaths;

    public LedManager() {
        RootShell shell = new RootShell();

        List<String> pathList = new ArrayList<>();
        listLeds(pathList, "/sys/class/leds");

        ledPaths = new String[pathList.size()];
        pathList.toArray(ledPaths);
        Arrays.sort(ledPaths);

        // Embedded single quotes are escaped before quoting: the path a'b becomes
        // 'a'\''b/brightness', where '\'' closes the quote, adds a literal quote and reopens it.
        for (String path: ledPaths) {
            // Single-quoted so the path is never interpreted by the shell.
            shell.execute("chmod 666 '" + (path + "/brightness").replace("'", "'\\''") + "'");
        }

        // Closing the shell's input ends the stream su reads commands from, so no further commands
        // can be sent.
        shell.close();
    }

    /**
     * Runs ls on path and adds path/name for each output line whose file exists; any failure
     * leaves the list as filled so far.
     */
    private void listLeds(List leds, String path) {
        try {
            String[] command = { "ls", path };
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String ledName;

            while ((ledName = reader.readLine()) != null) {
                String fullname = path + "/" + ledName.trim();

                if (new File(fullname).exists()) {
                    leds.add(fullname);
                }
            }
        } catch (Exception error) {
            logError("" + error);
        }
    }
    public static void logDebug(String msg){}
    public static void logError(String msg){}
    static public boolean hasLeds()
    {
        // Each call builds a new LedManager, so it repeats the listing and the whole root chmod
        // pass.
        LedManager ledManager = new LedManager();
        return (ledManager.getLedNames().length > 0) &&
               (ledManager.getLedPaths().length > 0);
    }

    static public List showLedPicker(Context context, DialogInterface.OnClickListener onLedSelected)
    {
        LedManager led = new LedManager();

        List ledNames = Arrays.asList(led.getLedNames());
        List ledPaths = Arrays.asList(led.getLedPaths());

        StringAdapter listAdapter = new StringAdapter(context, ledNames);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Please, select which LED to turn on")
            .setAdapter(listAdapter, onLedSelected);

        AlertDialog dialog = builder.create();
        dialog.show();

        return ledPaths;
    }

    public String[] getLedNames() {
        String[] names = new String[ledPaths.length];
        for (int i = 0; i < names.length; i++) {
            File f = new File(ledPaths[i]);
            names[i] = f.getName();
        }
        return names;
    }

    public String[] getLedPaths() {
        return ledPaths;
    }

    /**
     * A shell that runs commands with root privileges through su.
     */
    public static class RootShell {

        private DataOutputStream output;
        private Process process;

        public RootShell() {
            try {
                // su inherits sh's standard input, so lines written to output are read as commands
                // by the root shell, and its output and errors are discarded. If starting the
                // process fails, output stays null and execute becomes a no-op.
                String[] shell = {"sh", "-c", "su > /dev/null 2> /dev/null"};
                process = Runtime.getRuntime().exec(shell);
                output = new DataOutputStream(process.getOutputStream());
            } catch (Exception ignored) {
                output = null;
            }
        }

        public void execute(String command) {
            if (output == null)
                return;

            try {
                logDebug("root: " + command);
                output.writeBytes(command + "\n");
                output.flush();
            } catch (Exception error) {
                logError("Error executing " + command);
            }
        }

        public void close() {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                }
                output = null;
            }
        }
    }
}
