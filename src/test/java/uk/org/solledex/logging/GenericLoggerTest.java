/*
 * Checks what GenericLogger writes to an output file: the prefix with timestamp, level, calling
 * class and method; how exception messages are appended; that null arguments write nothing; and
 * which level the file handler keeps. Each logger writes to its own temporary file, which JUnit
 * removes after the test.
 */
package uk.org.solledex.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenericLoggerTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File file = null;

  private GenericLogger logger(final String name) throws Exception
  {
    // Each call replaces file, so lines reads the file of the logger made most recently.
    file = folder.newFile(name + ".txt");
    final GenericLogger log = new GenericLogger(name);
    log.setOutputFile(file);
    return log;
  }

  private List<String> lines() throws Exception
  {
    return Files.readAllLines(file.toPath());
  }

  @Test
  public void warnWritesCallersClassAndMethod() throws Exception
  {
    logger("caller").warn("Hello World");

    final List<String> lines = lines();
    assertEquals(1, lines.size());
    // The expected prefix is a two-digit day, a month word, the time and the level, followed by
    // the caller's simple class name and method.
    assertTrue(lines.get(0), lines.get(0).matches(
        "\\d\\d \\S+ \\d\\d:\\d\\d:\\d\\d WARNING GenericLoggerTest\\.warnWritesCallersClassAndMethod: Hello World"));
  }

  @Test
  public void exceptionMessagesAndEmptyCalls() throws Exception
  {
    final GenericLogger log = logger("exceptions");
    log.warn("failed", new Exception("boom"));
    log.error(new Exception("alone"));
    // Both null calls are expected to write nothing, so only two lines appear.
    log.warn(null);
    log.error((Throwable) null);

    final List<String> lines = lines();
    assertEquals(2, lines.size());
    assertTrue(lines.get(0), lines.get(0).endsWith(" WARNING GenericLoggerTest.exceptionMessagesAndEmptyCalls: failed (boom)"));
    assertTrue(lines.get(1), lines.get(1).endsWith(" SEVERE GenericLoggerTest.exceptionMessagesAndEmptyCalls: alone"));
  }

  @Test
  public void fileHandlerKeepsLevelFromSetOutputFile() throws Exception
  {
    final GenericLogger log = logger("level");
    // Debug is raised after setOutputFile, yet nothing reaches the file, so the handler keeps the
    // level it was given when the file was set.
    log.setDebug();
    log.debug("hidden");

    assertEquals(0, lines().size());
  }
}
