/*
 * Checks that Log.debug reaches the log4j logger named after the calling class, and that log4j
 * then has a DEBUG root logger with a console appender.
 */
package uk.org.solledex.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class LogTest
{
  @Test
  public void debugReachesCallersLoggerConfiguredFromBundle()
  {
    final List<LoggingEvent> events = new ArrayList<>();
    // An in-memory appender on this class's logger captures the events that Log emits for its
    // caller.
    Logger.getLogger(LogTest.class.getName()).addAppender(new AppenderSkeleton()
    {
      @Override
      protected void append(final LoggingEvent event)
      {
        events.add(event);
      }

      @Override
      public boolean requiresLayout()
      {
        return false;
      }

      @Override
      public void close()
      {
      }
    });

    Log.debug("from the test");

    assertEquals(1, events.size());
    assertEquals(Level.DEBUG, events.get(0).getLevel());
    assertEquals("from the test", events.get(0).getMessage());
    // Checked after the Log call, the root logger is expected to be at DEBUG and to carry an
    // appender named console.
    assertEquals(Level.DEBUG, Logger.getRootLogger().getLevel());
    assertNotNull(Logger.getRootLogger().getAppender("console"));
  }
}
