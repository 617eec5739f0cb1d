package uk.org.solledex.logging;

import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Provide a wrapper around a log/4j logger. 
 * The logger is configured using a ResourceBundle. which is a set of
 * log4j properties. The ResourceBundle
 * is located by the name "uk.org.solledex.logging.config" - this can be overridden
 * by setting a system property of the same name.
 * 
 */
public class Log
{
  /**
   * A config name containing ":" is read as a URL. Any other name is treated as a ResourceBundle
   * base name whose keys are copied into log4j properties. Any failure, such as a missing bundle,
   * falls back to log4j's basic console setup.
   */
  static
  {
    try
    {
      final String config = System.getProperty("uk.org.solledex.logging.config", "uk.org.solledex.logging.config");
      if (config.indexOf(":") <= -1)
      {
        final ResourceBundle bundle = ResourceBundle.getBundle(config);
        final Properties loggingProps = new Properties();
      
        final Enumeration<String> keys = bundle.getKeys();
        while (keys.hasMoreElements())
        {
          final String key = keys.nextElement();
          loggingProps.setProperty(key, bundle.getString(key));
        }
        PropertyConfigurator.configure(loggingProps);
      } 
      
      else
      {
        PropertyConfigurator.configure(new URL(config));
      }
    }
    catch (final Throwable th)
    {
      BasicConfigurator.configure();
      System.err.println("Unable to configure logging system (" + th.getMessage() + ")");
    }
  }
  
  private static void log(final Level level, final String message, final Throwable t)
  {
    final StackTraceElement stack[] = Thread.currentThread().getStackTrace();
    String className  = null;

    Logger logger = null;
    
    // Frame 0 is getStackTrace, 1 is this method, 2 is debug and 3 is the caller. The logger is
    // named after the caller's class. Adding another wrapper layer would shift this index.
    if (stack.length > 3)
    {
      try
      {
        className  = stack[3].getClassName();
        
        logger = Logger.getLogger(className);
      }
      catch (final Throwable t2) {}
    }
    
    // With too few frames the root logger is used.
    if (logger == null)
      logger = Logger.getRootLogger();
    
    logger.log(Log.class.getName(), level, message, t);
  }
  
  public static void debug(final String message)
  {
    log(Level.DEBUG, message, null);
  }
  
  public static void test()
  {
    debug("Testing stuff");
  }
  
  public static void main(final String args[])
  {
    Log.debug("Hello");
    test();
  }
}
