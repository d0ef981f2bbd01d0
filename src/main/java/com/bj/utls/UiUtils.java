/*
 * Converts iOS app resources into Android ones using Commons IO. An iOS strings file becomes
 * Android <string> elements, and a folder's image files are copied into an "android" subfolder
 * under resource-style names. For each given image, two drawable XML files are also written next
 * to it. Names are rewritten by turning '@' and '-' into '_' and each capital letter into '_'
 * followed by its lowercase form. I/O failures are printed and do not stop the run.
 */
package com.bj.utls;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class UiUtils {

	public static String iosStringToAndroid(String name)  {
		File f = new File(name);
		StringBuffer buffer = new StringBuffer();
		try {
			List<String> list = FileUtils.readLines(f,"utf-8");
			for (int i = 0; i < list.size(); i++) {
				String string = list.get(i);
				if (CodeUtils.isNotEmpty(string) && string.indexOf("=") != -1) {
					// Example: the line "ok" = "OK"; becomes <string name="ok">OK</string>. A
					// shorter line makes substring throw StringIndexOutOfBoundsException, which is
					// not caught here.
					String key = string.split("=")[0].trim();
					String value = string.split("=", 2)[1].trim();
					// Each line with '=' must look like "key" = "value", and lines without one, such
					// as comments, are skipped: the quotes are stripped from the key, and two
					// trailing characters (quote and semicolon) from the value.
					buffer.append("\n<string name=\"" + key .substring(1, key.length()-1)  + "\">" + value.substring(1, value.length()-2)  + "</string>")  ;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}
	
	public static String sb(String name) {
		// Example: "btn@2x-Home.png" becomes "btn_2x_Home.png" and then "btn_2x__home.png".
		name = name.replaceAll("@", "_").replaceAll("-", "_");
		for (int i = 'A'; i <= 'Z'; i++) {
			String k = String.valueOf((char) i);
			name = name.replaceAll(k, "_" +k.toLowerCase());
		}
		return name;
	}
	
	public static void iosImageToAndroid(String name) {
		File f = new File(name);
		// listFiles returns null when the path isn't a directory, and the loop then throws
		// NullPointerException.
		File[] files = f.listFiles();
		File sif = new File(f.getPath() + "/android/");
		if (!sif.exists()) {
			sif.mkdirs();
		}
		for (int i = 0; i < files.length; i++) {
			File file =  files[i];
			// The android output folder is a directory, so the isFile check already skips it.
			if (file.isFile() && !file.getName().equals("android") ) {
				String destName = file.getName().replaceAll("@", "_").replaceAll("-", "_");
				for (int j = 'A'; j <= 'Z'; j++) {
					String k = String.valueOf((char) j);
					destName = destName.replaceAll(k, "_" +k.toLowerCase());
				}
				try {
					FileUtils.copyFile(file, new File(sif.getPath() + "/" + destName));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Exceptions are swallowed for each path so that one bad image doesn't stop the remaining
	 * ones.
	 */
	public static void createImageBG(String ... images) {
		for (int i = 0; i < images.length; i++) {
			String string = images[i];
			try {
				_createImageBG(string);
			} catch (Exception e) {
			}
		}
	}


	public static void _createImageBG(String path) {
		File file = new File(path);
		String name = file.getName();
		// Strips the extension, e.g. "icon.png" gives "icon". With no dot, StringUtils.substring
		// counts the -1 end from the end of the string, so the last character is dropped.
		name = StringUtils.substring(name, 0, StringUtils.lastIndexOf(name, "."));
		String pressed = name + "_preessed";
		String pressedXml = name + "_preessed.xml";
		String xml = name + "_xml.xml";
		String list = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
		"<layer-list xmlns:android=\"http://schemas.android.com/apk/res/android\">\n"+
		"    <item android:drawable=\"@drawable/" + name + "\"  />\n"+
		"    <item android:drawable=\"@color/bg\" />\n"+
		"</layer-list>";
		String selector = 
			"<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">\n" +
			"    <item android:drawable=\"@drawable/" + pressed + "\" android:state_pressed=\"true\"/>\n" +
			"    <item android:drawable=\"@drawable/" + pressed + "\" android:state_focused=\"true\"/>\n" +
			"    <item android:drawable=\"@drawable/" + name + "\"/>\n" +
			"</selector>";
		
		// The layer-list, which draws the image over @color/bg, goes to name_preessed.xml, and the
		// selector that uses it for the pressed and focused states goes to name_xml.xml. Both are
		// written beside the image and overwrite existing files.
		try {
			FileUtils.writeStringToFile(new File(file.getParentFile(),pressedXml), list, "utf-8", false);
			FileUtils.writeStringToFile(new File(file.getParentFile(),xml), selector, "utf-8", false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
