package uk.org.solledex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.mysql.cj.jdbc.JdbcConnection;

/**
 * Runs each Database job against the MariaDB server on this machine, in a table of its own in vo.
 */
public class DatabaseTest
  {
  /**
   * Opened in setUp and closed in tearDown; most tests use it, and one opens its own connection to
   * count statements.
   */
  private Database db = null;

  @Before
  public void setUp() throws Exception
    {
    db = Database.connect("127.0.0.1", "vo", "dbuser", "PASSWORD");
    // Dropping first means a table left behind by an interrupted run cannot make the create below
    // fail.
    db.update("drop table if exists dbtest");
    db.update("create table dbtest (id int auto_increment primary key, name varchar(64), access int, password varchar(64), created datetime)");
    }

  @After
  public void tearDown() throws Exception
    {
    db.update("drop table if exists dbtest");
    db.disconnect();
    }

  /**
   * Builds the column map that the write methods take, keyed by column name; Hashtable rejects
   * null values, so unset columns are left out rather than mapped to null.
   */
  private static Hashtable<String, Object> row(final String name, final int access)
    {
    final Hashtable<String, Object> data = new Hashtable<String, Object>();
    data.put("name", name);
    data.put("access", access);
    return data;
    }

  /**
   * Returns the first column of the first row as text, so numbers and datetimes compare as
   * strings; the query must yield at least one row, and the ResultSet goes back through db.close.
   */
  private String string(final String sql, final Object... params) throws Exception
    {
    final ResultSet rs = db.query(sql, params);
    rs.next();
    final String value = rs.getString(1);
    db.close(rs);
    return value;
    }

  @Test
  public void connectAndQuery() throws Exception
    {
    db.update("insert into dbtest (name, access) values ('alice', 3)");
    assertEquals("alice", string("select name from dbtest"));
    assertEquals("3", string("select access from dbtest where name=?", "alice"));

    // connect sits outside assertThrows, so the test expects it to succeed; the bad password must
    // surface only at the first query.
    final Database wrong = Database.connect("127.0.0.1", "vo", "dbuser", "wrong");
    assertThrows(Exception.class, () -> wrong.query("select 1"));
    }

  @Test
  public void queryAndUpdateCloseTheirStatements() throws Exception
    {
    // A private connection lets the statement count below cover only the calls made in this test.
    final Connection cx = DriverManager.getConnection("jdbc:mysql://127.0.0.1/vo", "dbuser", "PASSWORD");
    final Database own = new Database(cx);
    own.close(own.query("select 1"));
    own.close(own.query("select ?", 1));
    own.update("insert into dbtest (name) values ('hal')");
    own.update("dbtest", row("hal", 2), "name='hal'");
    own.exists("dbtest", "name=?", "hal");
    // A count of zero shows that query, update and exists closed their statements, and that close
    // released the statements behind the returned ResultSets.
    assertEquals(0, cx.unwrap(JdbcConnection.class).getActiveStatementCount());
    own.disconnect();
    }

  @Test
  public void insert() throws Exception
    {
    final Date noon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-13 12:30:00");
    final Hashtable<String, Object> data = row("bob", 5);
    // An id of 0 in the auto_increment column lets the server assign the next id, and insert is
    // expected to return that id.
    data.put("id", 0);
    data.put("password", new Database.Password("secret"));
    data.put("created", noon);
    final int id = db.insert("dbtest", data);

    assertEquals(string("select id from dbtest where name='bob'"), String.valueOf(id));
    // A Password value is expected to be stored as the server's password() hash of its text.
    assertEquals(string("select password('secret')"), string("select password from dbtest where id=?", id));
    assertEquals("2026-12-13 12:30:00", string("select created from dbtest where id=?", id));
    final ResultSet rs = db.query("select created from dbtest where id=?", id);
    rs.next();
    assertEquals(noon, db.getTimeStamp(rs, "created"));
    db.close(rs);
    // When the data has no id entry, insert is expected to return 0.
    assertEquals(0, db.insert("dbtest", row("carol", 1)));
    }

  @Test
  public void insert2AndInsertOnce() throws Exception
    {
    final Hashtable<String, Object> data = row("dave", 2);
    data.put("id", 0);
    final long id = db.insert2("dbtest", data);
    assertEquals("dave", string("select name from dbtest where id=?", id));

    final Hashtable<String, Object> once = row("erin", 4);
    once.put("id", 0);
    // The second insertOnce finds the row that matches the condition and returns its id without
    // inserting again, as the count of 1 confirms.
    final long first = db.insertOnce("dbtest", once, "name=?", "erin");
    assertEquals(first, db.insertOnce("dbtest", once, "name=?", "erin"));
    assertEquals("1", string("select count(*) from dbtest where name='erin'"));
    assertEquals("erin", string("select name from dbtest where id=?", first));
    }

  @Test
  public void updateAndReplace() throws Exception
    {
    // replace returns 1 here because no row matches, so it inserts; the later call returns 0 after
    // it updates the existing row.
    assertEquals(1, db.replace("dbtest", row("frank", 1), "name='frank'"));
    assertEquals("1", string("select access from dbtest where name='frank'"));

    db.update("dbtest", row("frank", 7), "name='frank'");
    assertEquals("7", string("select access from dbtest where name='frank'"));

    assertEquals(0, db.replace("dbtest", row("frank", 9), "name='frank'"));
    assertEquals("9", string("select access from dbtest where name='frank'"));
    assertEquals("1", string("select count(*) from dbtest"));
    }

  @Test
  public void existsAndDelete() throws Exception
    {
    db.insert("dbtest", row("gina", 6));
    assertTrue(db.exists("dbtest", "name=?", "gina"));
    assertFalse(db.exists("dbtest", "name=?", "nobody"));
    // A condition that is not valid SQL makes exists report false rather than throw.
    assertFalse(db.exists("dbtest", "no such column=1"));

    db.delete("dbtest", "name='gina'");
    assertFalse(db.exists("dbtest", "name=?", "gina"));
    }
  }
