/*
 * Lists the LED directories, sorts them by path, and reads or writes their brightness files. Each
 * RootedLeds construction opens a short-lived root shell that makes every listed brightness file
 * world-writable, and close() sets them back to mode 644. Writes through writeLine depend on that
 * chmod having taken effect. Index-based methods use the sorted leds array, in the same order
 * getLEDNames returns, so a dialog position maps back to a path. Failed reads and writes come back
 * as -1 or false instead of throwing.
 */
package ch.garmevio.ledflashlight.core.hardware;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import ch.garmevio.ledflashlight.core.tools.StringAdapter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Controls the LEDs under /sys/class/leds through their brightness files;
// a root shell is used to change the permissions of those files.
public class RootedLeds {	
	private static final String BRIGHTNESS_CONTROL = "brightness";
	
	private static final String LEDS_DIRECTORY = "/sys/class/leds";
	private static final boolean DEBUG = true;

	/**
	 * Keeps one su process open and feeds it commands on its standard input; if starting it fails,
	 * exec and close do nothing.
	 */
	public static class Root{
		private java.lang.Process rootShell;
		private java.io.DataOutputStream rootCommands;

		public Root(){
			try{
				rootShell = 
						Runtime.getRuntime().exec( new String[]{ "sh", "-c", "su > /dev/null 2> /dev/null" } );
				rootCommands=new DataOutputStream(rootShell.getOutputStream());
			} catch (Exception e){
				rootCommands=null;
			}
		}

		public void exec(String command){
			if (rootCommands != null)
				try {
					log("root: "+command);
					// Each command ends with a newline so the shell runs it once the flushed bytes
					// arrive.
					rootCommands.writeBytes(command+"\n");
					rootCommands.flush();
				} 
				catch (Exception e) { logE("Error executing "+command); }
		}

		public void close(){
			if (rootCommands != null)
				try { rootCommands.close(); } catch (Exception e) { }
				rootCommands=null;
		}

		/**
		 * Starts su with its input closed at once; an exit status of 0 is taken to mean root is
		 * available, and any exception returns false.
		 */
		public static boolean test(){
			boolean ok=false;
			try {
				Process process = Runtime.getRuntime().exec("su");
				DataOutputStream toProcess = new DataOutputStream(process.getOutputStream());
				toProcess.close();
				if (process.waitFor() == 0)	ok=true;
			} catch (Exception e) { }
			return ok;
		}
	}

	private String[] leds;
	
	public RootedLeds(){
		Root root=new Root();
		ArrayList<String> l=new ArrayList<String>();
		addFiles(l,LEDS_DIRECTORY);
		leds=new String[l.size()];
		l.toArray(leds);
		
		// Sorting fixes the order that the index-based methods rely on.
		Arrays.sort(leds);
		
		for (String file : leds) {
			// The quotes keep a path containing spaces as one argument.
			root.exec("chmod 666 \""+file+"/"+BRIGHTNESS_CONTROL+"\"");
		}

		root.close();
	}
	
	public void close(){
		Root root=new Root();
		for (String file : leds) {
			root.exec("chmod 644 \""+file+"/"+BRIGHTNESS_CONTROL+"\"");
		}
		root.close();
	}
	
	private void addFiles(List<String> files, String where) {
		try {
			// Lists the directory through ls and keeps only the entries that exist once joined to
			// the directory path; on an exception it logs and keeps what was collected so far.
			Process process=Runtime.getRuntime().exec(new String[] { "ls", where });
			BufferedReader bufferedreader=new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			
			for(;;) {
				String s=bufferedreader.readLine();
				if (s==null) break;
				s=where+"/"+s.trim();
				if (new File(s).exists()) {
					files.add(s);
				}
			}
			
		} catch (Exception e) {
			logE(""+e);
		}
	}

	public static boolean writeLine(String to,String what) {
		boolean ok=false;
		File file=new File(to);
		if (!file.exists()) {
			logE(to+" does not exist");
		} else if (!file.canWrite()) {
			logE(to+" cannot be written");
		} else { 
			try {
				FileOutputStream fileoutputstream=new FileOutputStream(file);
				String s=what+"\n";
				fileoutputstream.write(s.getBytes());
				fileoutputstream.close();
				// written successfully
				ok=true;
			} catch (Exception e) {
				logE("Error writing "+to);
			}
		}
		return ok;
	}
	
	public static boolean writeBrightness(String led, int brightness) {
		// Clamps to 0..255 before writing, so 300 writes 255 and -5 writes 0.
		if (brightness<0) brightness=0;
		else if (brightness>255) brightness=255;
		return writeLine(led+"/"+BRIGHTNESS_CONTROL,Integer.toString(brightness));
	}
	
	public int getBrightness(int index) { return getBrightness(leds[index]); }
	
	public static int getBrightness(String led) {
		String brightness=readLine(led+"/"+BRIGHTNESS_CONTROL);
		// -1 marks an unreadable file or non-numeric content, which isOn treats as off.
		int result=-1;
		if (brightness!=null) try {
			result=Integer.parseInt(brightness);
		} catch (NumberFormatException e) { }
		
		return result;
	}

	public void on(String to) {
		writeBrightness(to,255);
	}
	
	public void off(String to) {
		writeBrightness(to,0);
	}
	
	public boolean isOn(int index) { return isOn(leds[index]); }
	
	public boolean isOn(String led){
		return getBrightness(led) > 0;
	}
	
	public void on(int index) { on(leds[index]); }
	public void off(int index) { off(leds[index]); }
	
	public String[] getLEDs() {return leds;}
	public String[] getLEDNames() {
		String[] names=new String[leds.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = new File(leds[i]).getName();
		}
		return names;
	}
	
	public static void log(String m) { 
		Log.v("mobi.pruss.leds", m); 
		}
	public static void logE(String e) { Log.e("mobi.pruss.leds", e); }
	
	public static String readLine(String fn) {
		String r=null;
		FileInputStream stream=null;
		try {
			stream=new FileInputStream(fn);
			// Only the first read of up to 4096 bytes is used; an empty or failed read returns
			// null.
			byte[] buffer=new byte[4096];
			int n=stream.read(buffer);
			stream.close();
			if (n>0) {
				String s=new String(buffer,0,n);
				r=s.trim();
			}
		} catch (Exception e) {
		}
		return r;
	}
	
	public static String getFlashlightLed() {
		return "/sys/class/leds/flashlight";
	}

	public static boolean hasLedsForDialog() {
		RootedLeds rl=new RootedLeds();
		// Builds a full RootedLeds, so this also runs the chmod pass on every LED and does not
		// undo it.
		boolean result=(rl.getLEDNames().length>0 && rl.getLEDs().length>0);
		return result;
	}
	
	public static List<String> showLedSelectDialog(Context context,
			DialogInterface.OnClickListener listener)
	{
		RootedLeds rl = new RootedLeds();
		// The returned paths are in the same order as the names shown in the dialog, so the
		// listener's item index selects the matching path.
		List<String> result = Arrays.asList(rl.getLEDs());
		List<String> visualLedNames = Arrays.asList(rl.getLEDNames());
		StringAdapter adapter = new StringAdapter(context, visualLedNames);
		AlertDialog selectLeds = new AlertDialog.Builder(context).setTitle(
				"Please, select which LED to turn on")
				.setAdapter(adapter, listener).create();
		selectLeds.show();
		return result;
	}
}
