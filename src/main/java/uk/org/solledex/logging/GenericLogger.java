package uk.org.solledex.logging;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provide a wrapper around a java.util.logging logger.
 */
public class GenericLogger
{
  private Logger logger = null;

  /**
   * Logger.getLogger returns the same logger for the same name. Level changes made through one
   * GenericLogger therefore affect everything else using that name.
   */
  public GenericLogger(final String name)
  {
    logger = Logger.getLogger(name);
    logger.setLevel(Level.INFO);         

    if (logger.getHandlers().length > 0)
      System.out.println("Have some handlers");
  }

  public void setDebug()
  {
    logger.setLevel(Level.FINEST);
  }

  public void setInfo()
  {
    logger.setLevel(Level.INFO);
  }

  public void setWarn()
  {
    logger.setLevel(Level.WARNING);
  }
  /** 
   * Set the output of the logger to the specified file.    
   * @param file the file to append logging messages to or create
   * @throws IOException if the file cannot be created/opened/accessed for some reason.
   */
  public void setOutputFile(final File file) throws IOException
  {
    // Opens the file in append mode. The handler's level is copied now, so a later setDebug still
    // leaves this handler dropping anything below the level it had here.
    final FileHandler handler = new FileHandler(file.getAbsolutePath(), true);
    handler.setFormatter(new LogFormat());
    handler.setLevel(logger.getLevel());
    logger.addHandler(handler);
  }
  
  void log(final Level level, String message, final Throwable exception)
  {
    // Nothing is logged without a level, or with neither a message nor an exception. With both,
    // the message becomes "message (exception message)".
    if ((level == null) || (message == null && exception == null))
      return;
    
    // add exception messages if given.
    if (message == null)
      message = exception.getMessage();
    else
     {
      if (exception != null)
        message += " (" + exception.getMessage() + ")";
     }
    

    final StackTraceElement stack[] = Thread.currentThread().getStackTrace();
    String className  = null;
    String methodName = null;
    if (stack != null && stack.length > 2)
     {
      // Frame 0 is getStackTrace, 1 is this method, 2 is the level method and 3 is the caller, so
      // the search starts at 3. A class whose name ends in ".Log" is passed over. If no frame
      // qualifies, the record carries no source class or method.
      for (int i = 3; i < stack.length; i++)
        if (!stack[i].getClassName().matches(".*\\.Log"))
         {
          className = stack[i].getClassName();
          methodName = stack[i].getMethodName();
          break;
        }
     }

    logger.logp(level, className, methodName, message);
  }

  public void debug(final String msg)
  {
    log(Level.FINER, msg, null);
  }

  /**
   * trace maps to FINE, which is coarser than debug's FINER.
   */
  public void trace(final String msg)
  {
    log(Level.FINE, msg, null);
  }

  public void info(final String msg)
  {
    log(Level.INFO, msg, null);
  }

  public void warn(final String msg)
  {
    log(Level.WARNING, msg, null);
  }

  public void warn(final String msg, final Throwable t)
  {
    log(Level.WARNING, msg, t);
  }

  public void error(final String msg)
  {
    log(Level.SEVERE, msg, null);
  }

  public void error(final String msg, final Throwable t)
  {
    log(Level.SEVERE, msg, t);
  }

  public void error(final Throwable t)
  {
    log(Level.SEVERE, null, t);
  }
}
