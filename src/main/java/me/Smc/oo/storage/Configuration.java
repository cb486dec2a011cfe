package me.Smc.oo.storage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import me.Smc.oo.utils.Log;
import me.Smc.oo.utils.Utils;

/**
 * A plain-text settings file, one <code>key=value</code> a line, that users may edit by hand.
 * Missing keys can be fixed from the bundled default file of the same name (/resources/&lt;fileName&gt;).
 */
public class Configuration {

	/**
	 * Static: one lock for every configuration, so two objects on the same file can't interleave
	 * their reads and writes.
	 */
	private static final Object lock = new Object();
	private static final String listSeparator = ",";

	private File file;
	private String fileName;

	/**
	 * Opens a configuration file, creating it (from its bundled default when there is one) when missing.
	 * @param folderPath The folder holding the file
	 * @param fileName The name of the file, also the name of its bundled default
	 */
	public Configuration(String folderPath, String fileName) {
		this.fileName = fileName;
		this.file = new File(folderPath, fileName);
		synchronized (lock) {
			if (!file.exists()) {
				// Made absolute so a bare file name still has a parent folder to create.
				file.getAbsoluteFile().getParentFile().mkdirs();
				// With no bundled default, an empty file is created.
				writeLines(readDefaults());
			}
		}
	}

	/**
	 * @return The file behind this configuration
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Gets a value, fixing it from the bundled default when it is missing.
	 * @param key The key
	 * @return The value, the default (now written to the file), or "" when there is none
	 */
	public String getValue(String key) {
		synchronized (lock) {
			String value = getValueWithoutFix(key);
			// getValueWithoutFix returns the literal "" for a missing or empty value, so this
			// identity test picks out exactly that case.
			if (value != "") {
				return value;
			}
			String fix = find(readDefaults(), key);
			// An empty default counts as none and isn't written.
			if (fix == null || fix.isEmpty()) {
				return "";
			}
			// Takes the same lock again; Java monitors are reentrant.
			writeValue(key, fix);
			return fix;
		}
	}

	/**
	 * Gets a value as it stands in the file.
	 * @param key The key
	 * @return The value, or the literal "" when it is missing
	 */
	public String getValueWithoutFix(String key) {
		String value;
		synchronized (lock) {
			value = find(readLines(), key);
		}
		// A line "key=" with nothing after it reads as missing.
		if (value == null || value.isEmpty()) {
			return "";
		}
		return value;
	}

	/**
	 * @return 1 for true, 0 for false, 2 when unset (fixed from the default first)
	 */
	public int getBoolean(String key) {
		return toBoolean(getValue(key));
	}

	/**
	 * @return 1 for true, 0 for false, 2 when unset
	 */
	public int getBooleanWithoutFix(String key) {
		return toBoolean(getValueWithoutFix(key));
	}

	/**
	 * @return The value as an int (fixed from the default first), 0 when missing or not a number
	 */
	public int getInt(String key) {
		return Utils.stringToInt(getValue(key));
	}

	/**
	 * @return The value as an int, 0 when missing or not a number
	 */
	public int getIntWithoutFix(String key) {
		return Utils.stringToInt(getValueWithoutFix(key));
	}

	/**
	 * @return The value as a double (fixed from the default first), 0 when missing or not a number
	 */
	public double getDouble(String key) {
		return Utils.stringToDouble(getValue(key));
	}

	/**
	 * @return The value as a double, 0 when missing or not a number
	 */
	public double getDoubleWithoutFix(String key) {
		return Utils.stringToDouble(getValueWithoutFix(key));
	}

	/**
	 * Writes a value to the file at once, replacing the key's line or adding one; nothing is written when the
	 * file can't be read.
	 * @param key The key
	 * @param value The value (boolean, number or text)
	 */
	public void writeValue(String key, Object value) {
		synchronized (lock) {
			List<String> lines = readLines();
			// Null means unreadable: writing the lines anyway would wipe every other key in the
			// file.
			if (lines == null) {
				return;
			}
			// A value may hold "=": find cuts at the first one, so "a=b=c" reads back as "b=c".
			String line = key + "=" + String.valueOf(value);
			// Only the first line with this key is replaced; any later duplicates stay.
			int index = indexOf(lines, key);
			if (index >= 0) {
				lines.set(index, line);
			} else {
				lines.add(line);
			}
			writeLines(lines);
		}
	}

	/**
	 * Removes a key from the file.
	 * @param key The key
	 */
	public void deleteKey(String key) {
		synchronized (lock) {
			List<String> lines = readLines();
			int index = lines == null ? -1 : indexOf(lines, key);
			if (index >= 0) {
				lines.remove(index);
				writeLines(lines);
			}
		}
	}

	/**
	 * Writes a list of texts under one key.
	 * @param key The key
	 * @param list The texts
	 */
	public void writeStringList(String key, List<String> list) {
		StringBuilder value = new StringBuilder();
		for (String item : list) {
			// E.g. [a, b] is written as "a,b". An item holding a comma is read back as two items.
			if (value.length() > 0) {
				value.append(listSeparator);
			}
			value.append(item);
		}
		writeValue(key, value.toString());
	}

	/**
	 * @return The list of texts under the key, empty when missing
	 */
	public ArrayList<String> getStringList(String key) {
		ArrayList<String> list = new ArrayList<String>();
		String value = getValueWithoutFix(key);
		if (value != "") {
			// Empty items in the middle are kept ("a,,b" gives a, "", b); split drops the trailing
			// ones.
			list.addAll(Arrays.asList(value.split(listSeparator)));
		}
		return list;
	}

	private static int toBoolean(String value) {
		// Case is ignored ("True" gives 1); any other text gives 2.
		if (value.equalsIgnoreCase("true")) {
			return 1;
		}
		if (value.equalsIgnoreCase("false")) {
			return 0;
		}
		return 2;
	}

	private static int indexOf(List<String> lines, String key) {
		for (int i = 0; i < lines.size(); i++) {
			int separator = lines.get(i).indexOf('=');
			// The key in the file is trimmed: "X = 5" matches X, its value " 5" keeps the space
			// and stringToInt trims it.
			if (separator >= 0 && lines.get(i).substring(0, separator).trim().equals(key)) {
				return i;
			}
		}
		return -1;
	}

	private static String find(List<String> lines, String key) {
		int index = lines == null ? -1 : indexOf(lines, key);
		if (index < 0) {
			return null;
		}
		return lines.get(index).substring(lines.get(index).indexOf('=') + 1);
	}

	private List<String> readDefaults() {
		// An absolute resource path, next to no package.
		InputStream in = Configuration.class.getResourceAsStream("/resources/" + fileName);
		if (in == null) {
			return new ArrayList<String>();
		}
		try {
			return read(in);
		} catch (Exception e) {
			Log.logger.log(Level.WARNING, e.getMessage(), e);
			return new ArrayList<String>();
		}
	}

	/**
	 * @return The file's lines, or null when it can't be read
	 */
	private List<String> readLines() {
		try {
			// read closes the stream in every case.
			return read(new FileInputStream(file));
		} catch (Exception e) {
			Log.logger.log(Level.WARNING, "Couldn't read " + file.getName() + ": " + e.getMessage());
			return null;
		}
	}

	private static List<String> read(InputStream in) throws IOException {
		List<String> lines = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		}
		return lines;
	}

	private void writeLines(List<String> lines) {
		// Truncates the file first, then writes each line with the platform's line separator.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			for (String line : lines) {
				writer.write(line + System.lineSeparator());
			}
		} catch (Exception e) {
			Log.logger.log(Level.SEVERE, "Couldn't write " + file.getName() + ": " + e.getMessage(), e);
		}
	}

}
