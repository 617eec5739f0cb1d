package uk.org.solledex.database;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Database not recommended for use.
 */
@Deprecated
public class Database
  {
  private String host     = null;
  private String database = null;  
  private String user     = null;
  private transient String password = null;
  private String driverName = "com.mysql.jdbc.Driver";
  private Connection cx = null;

  /**
   * Wraps a value that insert and update write through the SQL password() function. The wrapped
   * text itself is bound as the parameter.
   */
  public static class Password
    {
    private String password = null;
    public Password(final String password)
      {
      this.password = password;
      }
    public String getPassword()
      {
      return password;
      }
    }

  /**
   * Only connect uses this constructor. The driver is loaded here so that DriverManager can find
   * it when connect builds the connection.
   */
  private Database(final String host, final String database, final String user, final String password)
    {
    this.host = host;
    this.database = database;
    this.user = user;
    this.password = password;
    loadDriver();
    }
    
  public static Database connect(final String host, final String database, final String user, final String password)
    {
    final Database d = new Database(host, database, user, password);
    final String url = "jdbc:mysql://" + host + "/" + database;
    try
      {
      // Throws SQLException if no registered driver accepts the url. That exception is caught
      // below.
      final Driver driver = DriverManager.getDriver(url);
      final Properties properties = new Properties();
      // Properties rejects null values, so user and password must both be non-null. The
      // NullPointerException that results is not caught here.
      properties.setProperty("user", user);
      properties.setProperty("password", password);
      d.cx = driver.connect(url, properties);
      }
    catch (final SQLException e)
      {
      System.out.println("Failed to get connection for " + url);
      e.printStackTrace();
      }
    return d;
    }

  /**
   * Create a new Database object using an existing connection.  No loading of the
   * driver is attempted and no other database actions are attempted.
   *
   * @param cx The connection to use for this Database object.
   */
  public Database(final Connection cx)
    {
    this.cx = cx;
    }
    
  /**
   * Attempts to load the MySQL driver.
   */
  private void loadDriver()
    {
    try
      {
      final Class driver = Class.forName(driverName);
      driver.newInstance();
      }
    catch (final InstantiationException e)
      {
      e.printStackTrace();
      }
    catch (final IllegalAccessException e)
      {
      e.printStackTrace();
      }
    catch (final ClassNotFoundException e)
      {
      e.printStackTrace();
      }
    }
      
  /**
   * Disconnect from the database.
   *
   */
  public void disconnect()
    {
    try
      {
      if (cx != null)
        {
        cx.close();
        cx = null;
        }
      }
    catch (final SQLException sqle)
      {
      System.out.println("Failed to close database session");
      }
    }
    
/**
 * Perform a database query using a prepared staement.
 *
 * @param  sql The prepared statement to execute.
 * @param params The parameters to use for the statement.
 * @return the ResultSet of the query. Closing it also closes its statement.
 */
public ResultSet query(final String sql, final Object... params) throws SQLException
  {
  if (params == null || params.length == 0)
    {
    final Statement stmnt = cx.createStatement();
    stmnt.closeOnCompletion();
    return stmnt.executeQuery(sql);
    }
  else
    {
    final PreparedStatement ps = cx.prepareStatement(sql);
    for (int i = 0; i < params.length; i++)
      ps.setObject(i+1, params[i]); // 1st param is 1, not 0
    ps.closeOnCompletion();
    return ps.executeQuery();
    }
  
  }

  /**
   * int update(String sql)
   *
   * Perform a database update.
   *
   * @return the number of rows affected.
   */
  int update(final String sql)
          throws SQLException
    {
      final Statement stmnt = cx.createStatement();
      int count = 0;
      try
        {
        count = stmnt.executeUpdate(sql);
        }
      catch (final SQLException e)
        {
        System.out.println("update: Error (" + e.getMessage() + ") for [" + sql + "]");
        throw e;
        }
      finally
        {
        stmnt.close();
        }

      return count;
    }

  /**
   * A null or empty params array takes the plain Statement path, so the sql must then contain no
   * "?" placeholders.
   */
  int update(final String sql, final Object... params)
          throws SQLException
    {
    if ((params == null) || (params.length == 0))
      {
      try (final Statement stmnt = cx.createStatement())
        {
        return stmnt.executeUpdate(sql);
        }
      }
    else
      {
      try (final PreparedStatement ps = cx.prepareStatement(sql))
        {
        for (int i = 0; i < params.length; i++)
          ps.setObject(i + 1, params[i]);
        return ps.executeUpdate();
        }
      }

    }

    /**
     * Return the timestamp value from the current row of the specified resultset.
     *
     * @param rs the ResultSet to get the timestamp from
     * @param column the column of the ResultSet to get the day from.
     * @return the timestamp for the column at the current row.
     */
    Date getTimeStamp(final ResultSet rs, final String column) throws SQLException
      {
       Date d = null;

       final String value = rs.getString(column);
       final SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
       try
          {
          d = sdf.parse(value);
          } 
        catch (final ParseException e)
          {
          e.printStackTrace();
          } 

      return d;
      }
    
  /**
   * Get the sql placeholder for the object provided, for use within a
   * prepared statement.  The matching parameter is given by parameter(data).
   */
  private String value(final Object data)
    {
    if (data instanceof Password)
      return "password(?)";
    return "?";
    }

  /**
   * Get the parameter value to bind for the object provided.
   */
  private Object parameter(final Object data)
    {
    if (data instanceof String || data instanceof Integer || data instanceof Long)
      return data;
    if (data instanceof Date)
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date)data);
    if (data instanceof Password)
      return ((Password)data).getPassword();
    return data.toString();
    }
    
  /**
   * Perform a database update
   * on a table with a hashtable of data.  Each entry in
   * the hashtable represents a field of the record to be updated.
   * Date objects are written as "yyyy-MM-dd HH:mm:ss".
   *
   * @param table   the name of the table to update.
   * @param columns a Hashtable keyed by each column to be updated and the data to be written.
   * @param where   a well-formed where clause (not including the "where").
   * @return always 0.
   */
  public int update(final String table, final Hashtable columns, final String where)
          throws SQLException
    {
    final StringBuffer buffer = new StringBuffer();
    final ArrayList<Object> list = new ArrayList<>();

    buffer.append("update ").append(table).append(" set ");

    boolean   first = true;
    final Enumeration e = columns.keys();
    while (e.hasMoreElements())
      {
      final String column = (String) e.nextElement();
      final Object value = columns.get(column);

      if (!first)
        buffer.append(", ");   // next field needs a comma

      first = false;

      buffer.append(column).append("=");
      buffer.append(value(value));
      list.add(parameter(value));
      }

    buffer.append(" where ").append(where);

    final String sql = buffer.toString();

    // The row count is discarded, so this method returns 0 even when no row matched.
    update(sql, list.toArray());

    return 0;
    }

  /**
   * Perform a database insert
   * on a table with a hashtable of data.  Each entry in
   * the hashtable represents a field of the record to be inserted.
   * Date objects are written as "yyyy-MM-dd HH:mm:ss".
   *
   * @param table   the name of the table to insert the data into.
   * @param columns a Hashtable keyed by each column to be inserted and the data to be inserted.
   * @return the id of the inserted record (last_insert_id()) if the columns include
   *   an "id" field, otherwise 0.
   */
  public synchronized int insert(final String table, final Hashtable columns)
          throws SQLException
    {
    final StringBuffer buffer = new StringBuffer();
    final StringBuffer values = new StringBuffer();
    final ArrayList<Object> list = new ArrayList<>();

    buffer.append("insert into ").append(table).append(" (");
    values.append("values(");

    boolean   first = true;
    final Enumeration e = columns.keys();
    while (e.hasMoreElements())
      {
      final String column = (String) e.nextElement();
      final Object value = columns.get(column);

      if (!first)
        {
        buffer.append(",");
        values.append(",");
        }                   // next field needs a comma

      first = false;

      buffer.append(column);
      values.append(value(value));
      list.add(parameter(value));
      }

    buffer.append(") ");
    values.append(")");

    String sql = buffer.toString() + values.toString();

    update(sql, list.toArray());

    int id = 0;            // 0 returned by default

    if (columns.containsKey("id"))
      {
      sql = "select last_insert_id()";
      final ResultSet rs = query(sql);
      if (rs.next())
        id = rs.getInt(1);
      tidy(rs);
      }

    return id;
    }

  /**
   * Like insert but parameters are used to set columnn values. The columns
   * and params are passed to update directly so nulls can be used
   *
   */
  public synchronized long insert2(final String tablename, final Hashtable<String, Object> data)
      throws SQLException
      {
      final StringBuffer buffer = new StringBuffer();
      final StringBuffer values = new StringBuffer();
      final ArrayList<Object> list = new ArrayList<>();

      buffer.append("insert into ").append(tablename).append(" (");
      values.append("values(");

      boolean first = true;
      for (final String column : data.keySet())
        {
        if (!first)
          {
          buffer.append(",");
          values.append(",");
          }

        first = false;

        buffer.append(column);
        values.append("?");
        list.add(data.get(column));

        }

      buffer.append(") ");
      values.append(")");

      String sql = buffer.toString() + values.toString();

      update(sql, list.toArray());

      int id = 0; // 0 returned by default

      if (data.containsKey("id"))
        {
        sql = "select last_insert_id()";
        final ResultSet rs = query(sql);
        if (rs.next())
          id = rs.getInt(1);
        tidy(rs);
        }
      return id;
      }

  /**
   * Perform a database insert, but only if the record doesn't already exist.
   * Unfortunately unique constraints etc need to be implemented with code rather
   * than pure sql.
   *
   * @param tablename the name of the table to insert the data into.
   * @param data a Hashtable keyed by each column to be inserted and the data to be inserted.
   * @param where a where clause to match the data fields.  Use '?' to parameterise
   * @param whereparams the replacement values for the "?" in the where clause.
   * @return the id of the existing or inserted record if the data has an "id" field, otherwise 0.
   */
  public synchronized long insertOnce(final String tablename, final Hashtable<String, Object> data, final String where, final Object... whereparams)
      throws SQLException
      {

      final StringBuffer buffer = new StringBuffer();
      final StringBuffer values = new StringBuffer();
      final ArrayList<Object> list = new ArrayList<>();

      // first check if the record exists.
      if (exists(tablename, where, whereparams))
        {
        if (data.containsKey("id"))
          {
          // The same whereparams bind the select, so the where clause must match the one given to
          // exists.
          final ResultSet rs = query("select id from " + tablename + " where " + where, whereparams);
          if (rs.next())
            {
            final long id = rs.getLong("id");
            tidy(rs);
            return id;
            }
          } // id used
        // The record exists, but the data has no "id" key, so 0 is returned.
        return 0;
        } // record exists

      buffer.append("insert into ").append(tablename).append(" (");
      values.append("values(");

      boolean first = true;
      for (final String column : data.keySet())
        {
        if (!first)
          {
          buffer.append(",");
          values.append(",");
          }

        first = false;

        buffer.append(column);
        values.append("?");
        list.add(data.get(column));

        }

      buffer.append(") ");
      values.append(")");

      String sql = buffer.toString() + values.toString();

      update(sql, list.toArray());

      int id = 0; // 0 returned by default

      if (data.containsKey("id"))
        {
        sql = "select last_insert_id()";
        final ResultSet rs = query(sql);
        if (rs.next())
          id = rs.getInt(1);
        tidy(rs);
        }
      return id;
      }

    /**
     * Perform a database "insert or update" i.e. update a record if
     * it exists or create it if it doesn't
     * on a table with a hashtable of data.  Each entry in
     * the hashtable represents a field of the record to be written.
     * Date objects are written as "yyyy-MM-dd HH:mm:ss".
     *
     * @param table the name of the table to insert the data into.
     * @param columns a Hashtable keyed by each column to be inserted and the data to be inserted.
     * @param where a well-formed where clause (not including the "where") 
     * @return 1 if an insert occurred, 0 if the row was updated.
     */
    public long replace(final String table, final Hashtable columns,
                        final String where)
            throws SQLException
      {
      ResultSet rs          = null;
      long      recordCount = 0;

      String sql = "select * from " + table + " where " + where;

      try
        {
        rs = query(sql);

        if (rs.next())
          update(table, columns, where); // update existing record
        else
          {
          insert(table, columns); // insert new record
          recordCount = 1;
          }
        }
      finally
        {
        rs = tidy(rs);              // so we clean up properly
        }

      return recordCount;
      }

  /**
   * Close a ResultSet regardlesss and return null.  The
   * intended use is:
   * <pre>
   *  rs = db.tidy(rs);
   * </pre>
   * which assigns null to the Resultset
   * <b>PENDING:</b> There may be a problem because, in reality, the objects
   * being tidied up may be of sub-types of ResultSet rather than ResultSet
   */
  public ResultSet tidy(ResultSet rs)
    {
    try
      {
      if (rs != null)
        rs.close();
      }
    catch (final Throwable t) {}

    rs = null;

    return rs;
    }

    /**
     * A SQLException is printed and reported as false, so an error cannot be told apart from no
     * matching row.
     */
    public boolean exists(final String table, final String where, final Object... args)
      {
       ResultSet rs = null;
      try
          {
          final String sql = "select * from " + table + " where " + where;
          final PreparedStatement ps = cx.prepareStatement(sql);
          for (int i = 0; i < args.length; i++)
            ps.setObject(i+1, args[i]);
          ps.closeOnCompletion();
          rs = ps.executeQuery();
          if (rs.next())
            return true;
          else
            return false;
          
          } 
        catch (final SQLException e)
          {
          e.printStackTrace();
          return false;
          } 
        finally 
          {
          rs = tidy(rs);
          }

      }
  /**
   * Delete a record or a set of records.
   *
   * @param table the table the record is in.
   * @param where a well-formed where clause (not including the "where").
   */
  public void delete(final String table, final String where)
    {
    // SQLException is swallowed here. update(String) has already printed it, but the caller cannot
    // tell that the delete failed.
    final String sql = "delete from " + table + " where " + where;
    try
    {
    update(sql);
    } 
  catch (final SQLException e)
    {
    }
    }

  /**
   * Closes the ResultSet rs.  Exceptions are ignored and don't
   * propagate.
   *
   * @param rs ResultSet to close or attempt to close!
   */
  public void close(final ResultSet rs)
    {
    try
      {
      if (rs != null)
        rs.close();
      } 
    catch (final Throwable t)
      {
           // Closing a resultset generally can't throw an exception in a manner
           // that can be addressed by the calling code, so ignore it...
      }
    }
  
  
  /**
   * Demonstration: each "Hello" name is inserted only once across runs. The data has no "id" key,
   * so insertOnce returns 0.
   */
  public static void main(String[] args) throws Exception
    {
    Database db = null;
    try
      {
      db = Database.connect(System.getProperty("uk.org.solledex.database.host", "db.example"), "vo", "dbuser", "PASSWORD");
      ResultSet rs = db.query("select * from player where name like ?", "%ello%");
      
      while (rs.next())
        System.out.println(rs.getString("name"));
      
      db.close(rs);
      
      for (int i=0; i<10; i++)
        {
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        String name = "Hello" + i;
        data.put("name" , name);
        data.put("access", 45);
        data.put("password", "jhgjhg");
        db.insertOnce("player", data, "name=?", name);
        }
      db.disconnect();
      }
    catch (final Throwable t)
      {
      if (db != null)
        db.disconnect();
      t.printStackTrace();
      }
    } // main
  } // class Database
