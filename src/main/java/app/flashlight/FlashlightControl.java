/*
 * Switches a flash LED by writing a brightness value to a fixed sysfs file, through a helper that
 * writes text to any path and reports whether it succeeded.
 */
package app.flashlight;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FlashlightControl {

    /**
     * Overwrites the file at s with s1 and returns true, or false if opening or writing throws an
     * IOException.
     */
    public static boolean writeFile(String s, String s1) {
        File file = new File(s);
        try {
            BufferedWriter bufferedwriter = new BufferedWriter(new FileWriter(file));
            bufferedwriter.write(s1);
            bufferedwriter.close();
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    public void turnOff() {
        FlashlightControl.writeFile(
                "/sys/devices/platform/flashlight.0/leds/flashlight/brightness",
                "0\n"
        );
    }

    public void turnOn() {
        FlashlightControl.writeFile(
                "/sys/devices/platform/flashlight.0/leds/flashlight/brightness",
                "128\n"
        );
    }


}
