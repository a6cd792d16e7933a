/*
 * Entry point for running StartScreen outside a test runner. It runs that class with JUnit, prints
 * the message and trace of each failure, and exits with 0 on success or 1 otherwise.
 */
package com.telnozo.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: runs the app under Robolectric (StartScreen) against the running
 * replacement server and prints what its first screen shows.
 *
 * mvn -B -q test-compile exec:java -Dexec.mainClass=com.telnozo.start.StartApp -Dexec.classpathScope=test
 */
public class StartApp {

	public static void main(String[] args) {
		// Set before the run so Robolectric loads the Android jars that are not preinstrumented.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(StartScreen.class);
		for (Failure f : result.getFailures()) {
			System.out.println("start failed: " + f.getMessage());
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
