package com.solrevo.babyhero.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes text files line by line.
 */
public class FileUtils {

	/**
	 * Returns the lines of the file, or what was read before an error.
	 */
	public static List<String> readLines(String path, String charset) {
		List<String> lines = new ArrayList<String>();
		try {
			// The charset is chosen by the caller, but writeLines always writes UTF-8, so read
			// with "utf-8" to get the same text back.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(path), charset));
			String line;
			// readLine drops the line break, which writeLines adds back after each line.
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}

	/**
	 * Replaces the file's content with the lines, each ended by a line break.
	 */
	public static void writeLines(String path, List<String> lines) {
		try {
			// FileOutputStream truncates the file first, so an empty list leaves an empty file.
			Writer writer = new OutputStreamWriter(new FileOutputStream(path), "utf-8");
			for (String line : lines) {
				writer.write(line + "\n");
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
