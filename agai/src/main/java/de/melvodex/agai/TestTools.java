/*
 * Parses classpath XML resources into XOM Documents and appends them to queues; the
 * package-qualified overloads convert a dotted package name to a slash path and delegate to the
 * single-name parser.
 */
package de.melvodex.agai;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

public class TestTools {
	/**
	 * A missing resource throws an unchecked RuntimeException rather than one of the declared
	 * checked exceptions.
	 */
	public static Document parseResource(String name) throws ParsingException, ValidityException, IOException {
		Builder builder = new Builder();
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
		if (in == null) {
			throw new RuntimeException("Resource " + name + " not found");
		}
		return builder.build(in);
	}
	
	public static Document parseResource(String pkgName, String name) throws ParsingException, ValidityException, IOException {
		// Example: ("de.melvodex.agai", "a.xml") becomes "de/melvodex/agai/a.xml".
		return parseResource(pkgName.replace('.', '/') + "/" + name);
	}
	
	/**
	 * Documents are added in argument order; a failed parse stops the loop, leaving the earlier
	 * documents already in the queue.
	 */
	public static void loadQueue(Queue queue, String... resourceNames) throws ParsingException,
			ValidityException, IOException {
		for (String name : resourceNames) {
			queue.add(parseResource(name));
		}
	}
	
	public static void loadQueue(String pkg, Queue queue, String... resourceNames) throws ParsingException,
		ValidityException, IOException {
	for (String name : resourceNames) {
		queue.add(parseResource(pkg, name));
	}
}
}
