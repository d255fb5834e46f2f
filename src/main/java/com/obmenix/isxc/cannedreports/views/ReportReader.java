/*
 * Static helper that reads a whole file into memory and decodes it as UTF-8 into a mutable
 * builder.
 */
package com.obmenix.isxc.cannedreports.views;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads the text of a rendered report file.
 */
public final class ReportReader {

	/**
	 * Private so the class cannot be instantiated; only the static method is meant to be used.
	 */
	private ReportReader() {
	}

	/**
	 * Reads the whole file as UTF-8 text.
	 * 
	 * @param path
	 *            the path of the file
	 * @return the text of the file
	 * @throws IOException
	 *             if the file cannot be read
	 */
	public static StringBuilder readFile(final String path) throws IOException {
		// Byte sequences that are not valid UTF-8 are replaced rather than raising an error,
		// because the String constructor substitutes them.
		return new StringBuilder(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
	}
}
