package uk.org.solledex.logging;

import java.io.File;

class LoggingExample
{
  public static void main(final String[] args) throws Exception
  {
    System.out.println("Main");
    // configuration can go in a file as well
    // indicated by the system property java.util.logging.config.file
    System.setProperty("java.util.logging.config.file", "/home/user/logtest.properties");

    final GenericLogger log = new GenericLogger("example");
    
    log.setOutputFile(new File("/home/user/log.txt"));
    log.warn("Hello World");
  }
}
