package uk.org.solledex.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Format a log entry in short-form:
 * date level classname.methodname: message
 */
public class LogFormat extends Formatter
  {
  private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM HH:mm:ss");
    
  @Override
  public String format(final LogRecord record)
    {
    final StringBuffer buffer = new StringBuffer();
    buffer.append(dateFormat.format(new Date(record.getMillis())));
    buffer.append(" ").append(record.getLevel()).append(" ");
    if (record.getSourceClassName() != null)
      {
      // The greedy pattern strips everything up to the last dot, e.g.
      // "uk.org.solledex.logging.LoggingExample" becomes "LoggingExample".
      buffer.append(record.getSourceClassName().replaceAll(".*\\.", "")).append(".");
      buffer.append(record.getSourceMethodName()).append(": ");
      }
    // The raw message is written, so "{0}" style parameters are not substituted.
    buffer.append(record.getMessage());
    if (record.getThrown() != null)
      buffer.append(" (").append(record.getThrown().getMessage()).append(")");
    buffer.append("\n");
    return buffer.toString();
    }
  }
