/*
 * Creates the driver's JDBC objects, choosing between JDBC 4 classes loaded by reflection and
 * fallback classes constructed directly. The first factory call runs isJdbc4Available, which
 * detects JDBC 4 by probing for java.sql.NClob, looks up each needed constructor once and caches
 * it in a static field; later calls reuse that choice. Each create method either invokes the
 * cached constructor or calls the fallback constructor with the same arguments. It turns any
 * failure, including lookup and cast errors, into a SqlException built from the message.
 * Connections are built through a reflectively loaded constructor on both paths.
 */
package GarnoRio;

import java.lang.reflect.Constructor;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;

public class JdbcObjectFactory {
  /**
   * Each constructor stays null until isJdbc4Available loads it; connectionCtor is loaded only on
   * the non-JDBC4 path, and the rest only on the JDBC4 path.
   */
  private static Constructor<?> connectionCtor = null;
  private static Constructor<?> jdbc4ConnectionCtor = null;
  private static Constructor<?> emptyResultSetCtor = null;
  private static Constructor<?> emptyResultSetSizedCtor = null;
  private static Constructor<?> cacheResultSetCtor = null;
  private static Constructor<?> proxyResultSetCtor = null;
  private static Constructor<?> preparedStatementCtor = null;
  private static Constructor<?> callableStatementCtor = null;
  private static Constructor<?> generalDescriptionListCtor = null;
  private static Constructor<?> generalDescriptionArrayCtor = null;
  private static Constructor<?> queryResultHashCtor = null;
  private static Constructor<?> queryResultHashNoFlagCtor = null;
  private static Constructor<?> queryResultListCtor = null;
  private static Constructor<?> statementCtor = null;
  /**
   * Holds the detection result, or a value set through setJdbc4Enabled.
   */
  private static boolean jdbc4Enabled = false;

  /**
   * Setting true before the first isJdbc4Available call skips the NClob probe and goes straight to
   * loading the JDBC 4 classes.
   */
  public static void setJdbc4Enabled(boolean val) {
    jdbc4Enabled = val;
  }

  /**
   * Synchronized, so the one-time loading runs under the class lock and concurrent first calls
   * wait instead of loading in parallel.
   */
  public static synchronized boolean isJdbc4Available() throws SQLException {
    // A set connection constructor means loading has already run for one branch, so the cached
    // flag is returned without more reflection.
    if (connectionCtor != null || jdbc4ConnectionCtor != null) {
      return jdbc4Enabled;
    }
    // The java.sql.NClob type exists only from JDBC 4 on, so a failed lookup marks the runtime as
    // pre-JDBC4.
    if (!jdbc4Enabled) {
      try {
        String cls = "java.sql.NClob";
        Class.forName(cls);
        jdbc4Enabled = true;
      }
      catch (Exception ignore) {
        // Ignore
        jdbc4Enabled = false;
      }
    }
    if (jdbc4Enabled) {
      try {
        // java.sql.NClob is supported
        // load JDBC4 classes
        
        String cls = "EmptyResultSet";
        // Each class name is put together from a lowercased prefix, the jdbc4 package segment and
        // a JDBC4-prefixed name ending in cls; getConstructor then picks the overload with exactly
        // these parameter types.
        emptyResultSetCtor = Class.forName(
                "CData".toLowerCase() + ".jdbc4." + "FreshBooks".toLowerCase()
                + "." + "JDBC4" + "FreshBooks" + cls)
                .getConstructor();
        // This uses the same class as the constructor above but takes the overload with one
        // primitive int parameter, which Integer.TYPE selects.
        emptyResultSetSizedCtor = Class.forName(
                "CData".toLowerCase() + ".jdbc4." + "FreshBooks".toLowerCase()
                + "." + "JDBC4" + "FreshBooks" + cls)
                .getConstructor(Integer.TYPE);
        cls = "CacheResultSet";
        cacheResultSetCtor = Class.forName(
                "CData".toLowerCase() + ".jdbc4." + "FreshBooks".toLowerCase()
                + "." + "JDBC4" + "FreshBooks" + cls)
                .getConstructor(CacheDatabase.class, ResultSet.class);
        cls = "ProxyResultSet";
        proxyResultSetCtor = Class.forName(
                "CData".toLowerCase() + ".jdbc4." + "FreshBooks".toLowerCase()
                + "." + "JDBC4" + "FreshBooks" + cls)
                .getConstructor(PreparedQuery.class, CacheStore.class,
                        CacheStore.class, FreshBooksConnection.class);
        cls = "Connection";
        jdbc4ConnectionCtor = Class.forName(
                "CData".toLowerCase() + ".jdbc4." + "FreshBooks".toLowerCase()
                + "." + "JDBC4" + "FreshBooks" + cls)
                .getConstructor(FreshBooksConnection.class);
        cls = "PreparedStatement";
        preparedStatementCtor = Class.forName(
                "CData".toLowerCase() + ".jdbc4." + "FreshBooks".toLowerCase()
                + "." + "JDBC4" + "FreshBooks" + cls)
                .getConstructor(String.class, ConnectionHandle.class);
        cls = "CallableStatement";
        callableStatementCtor = Class.forName(
                "CData".toLowerCase() + ".jdbc4." + "FreshBooks".toLowerCase()
                + "." + "JDBC4" + "FreshBooks" + cls)
                .getConstructor(String.class, ConnectionHandle.class);
        cls = "GeneralDescription";
        // These two overloads differ only in their first parameter, a List here and a String array
        // in the next lookup.
        generalDescriptionListCtor = Class.forName(
                "CData".toLowerCase() + ".jdbc4." + "FreshBooks".toLowerCase()
                + "." + "JDBC4" + "FreshBooks" + cls)
                .getConstructor(List.class, ColumnDescriptor[].class,
                        ResultMetadata.class);
        generalDescriptionArrayCtor = Class.forName(
                "CData".toLowerCase() + ".jdbc4." + "FreshBooks".toLowerCase()
                + "." + "JDBC4" + "FreshBooks" + cls)
                .getConstructor(String[].class, ColumnDescriptor[].class,
                        ResultMetadata.class);
        cls = "QueryResult";
        // The QueryResult class is looked up three times for three overloads; Boolean.TYPE selects
        // the trailing primitive boolean.
        queryResultHashCtor = Class.forName(
                "CData".toLowerCase() + ".jdbc4." + "FreshBooks".toLowerCase()
                + "." + "JDBC4" + "FreshBooks" + cls)
                .getConstructor(List.class, Hashtable.class,
                        ParsedQuery.class, FreshBooksConnection.class,
                        Boolean.TYPE);
        queryResultHashNoFlagCtor = Class.forName(
                "CData".toLowerCase() + ".jdbc4." + "FreshBooks".toLowerCase()
                + "." + "JDBC4" + "FreshBooks" + cls)
                .getConstructor(List.class, Hashtable.class,
                        ParsedQuery.class, FreshBooksConnection.class);
        queryResultListCtor = Class.forName(
                "CData".toLowerCase() + ".jdbc4." + "FreshBooks".toLowerCase()
                + "." + "JDBC4" + "FreshBooks" + cls)
                .getConstructor(List.class, List.class, FreshBooksConnection.class,
                        Statement2.class);
        cls = "Statement";
        statementCtor = Class.forName(
                "CData".toLowerCase() + ".jdbc4." + "FreshBooks".toLowerCase()
                + "." + "JDBC4" + "FreshBooks" + cls)
                .getConstructor(ConnectionHandle.class);
      }
      catch (Exception x) {
        // A missing class or constructor raises a SqlException that carries the lookup error's
        // message.
        throw new SqlException(x.getMessage());
      }
    }
    else {
      try {
        // java.sql.NClob is not supported
        // load the plain JDBC connection class
        String cls = "Connection";
        // On this path only the connection class is loaded reflectively, with no jdbc4 package
        // segment; the factory methods construct every other object directly.
        connectionCtor = Class.forName(
                "CData".toLowerCase() + ".jdbc." + "FreshBooks".toLowerCase()
                + "." + "FreshBooks" + cls)
                .getConstructor(FreshBooksConnection.class);
      }
      catch (Exception x) {
        throw new SqlException("Unable to load JDBC type: " + x.getMessage());
      }
    }
    return jdbc4Enabled;
  }

  public static PreparedQuery createEmptyResultSet() throws SQLException {
    // The first factory call of any kind triggers detection and constructor loading.
    boolean isJdbc4 = isJdbc4Available();
    PreparedQuery ret = null;
    try {
      if (isJdbc4) {
        // The reflective result is cast to the declared return type, and a failed cast is caught
        // below along with reflection errors.
        ret = (PreparedQuery) emptyResultSetCtor.newInstance();
      }
      else {
        ret = new FreshBooksEmptyResultSet();
      }
    }
    catch (Exception x) {
      throw new SqlException(x.getMessage());
    }
    return ret;
  }

  public static PreparedQuery createEmptyResultSetSized(int size)
          throws SQLException {
    boolean isJdbc4 = isJdbc4Available();
    PreparedQuery ret = null;
    try {
      if (isJdbc4) {
        // The int argument is autoboxed to Integer, and reflection unboxes it for the primitive
        // int parameter.
        ret = (PreparedQuery) emptyResultSetSizedCtor.newInstance(size);
      }
      else {
        ret = new FreshBooksEmptyResultSet(size);
      }
    }
    catch (Exception x) {
      throw new SqlException(x.getMessage());
    }
    return ret;
  }

  public static PreparedQuery createCacheResultSet(CacheDatabase cdb,
          ResultSet rs) throws SQLException {
    boolean isJdbc4 = isJdbc4Available();
    PreparedQuery ret = null;
    try {
      if (isJdbc4) {
        ret = (PreparedQuery) cacheResultSetCtor.newInstance(cdb, rs);
      }
      else {
        ret = new FreshBooksCacheResultSet(cdb, rs);
      }
    }
    catch (Exception x) {
      throw new SqlException(x.getMessage());
    }
    return ret;
  }

  public static PreparedQuery createProxyResultSet(PreparedQuery rs,
          CacheStore cdb, CacheStore ccache,
          FreshBooksConnection connection) throws SQLException {
    boolean isJdbc4 = isJdbc4Available();
    PreparedQuery ret = null;
    try {
      if (isJdbc4) {
        ret = (PreparedQuery) proxyResultSetCtor.newInstance(
                rs, cdb, ccache, connection);
      }
      else {
        ret = new FreshBooksProxyResultSet(rs, cdb, ccache, connection);
      }
    }
    catch (Exception x) {
      throw new SqlException(x.getMessage());
    }
    return ret;
  }

  public static Connection createConnection(FreshBooksConnection cxn) throws SQLException {
    boolean isJdbc4 = isJdbc4Available();
    Connection ret = null;
    try {
      if (isJdbc4) {
        // No direct fallback exists here; the non-JDBC4 branch also goes through a constructor
        // cached during detection.
        ret = (Connection) jdbc4ConnectionCtor.newInstance(cxn);
      }
      else {
        ret = (Connection) connectionCtor.newInstance(cxn);
      }
    }
    catch (Exception x) {
      // Reflection, instantiation and cast failures alike become a SqlException built only from
      // the caught exception's message.
      throw new SqlException(x.getMessage());
    }
    return ret;
  }

  public static PreparedStatement createPreparedStatement(String sql,
          ConnectionHandle cxn) throws SQLException {
    boolean isJdbc4 = isJdbc4Available();
    PreparedStatement ret = null;
    try {
      if (isJdbc4) {
        // The SQL text and handle are passed in the same order on both paths.
        ret = (PreparedStatement) preparedStatementCtor.newInstance(
                sql, cxn);
      }
      else {
        ret = new FreshBooksPreparedStatement(sql, cxn);
      }
    }
    catch (Exception x) {
      throw new SqlException(x.getMessage());
    }
    return ret;
  }

  public static CallableStatement createCallableStatement(String sql,
          ConnectionHandle cxn) throws SQLException {
    boolean isJdbc4 = isJdbc4Available();
    CallableStatement ret = null;
    try {
      if (isJdbc4) {
        // This mirrors the prepared statement case with the callable class's constructor.
        ret = (CallableStatement) callableStatementCtor.newInstance(sql, cxn);
      }
      else {
        ret = new FreshBooksCallableStatement(sql, cxn);
      }
    }
    catch (Exception x) {
      throw new SqlException(x.getMessage());
    }
    return ret;
  }

  public static FreshBooksGeneralDescription createGeneralDescription(List<ExecutionContext> df, ColumnDescriptor[] mdf,
          ResultMetadata meta) throws SQLException {
    boolean isJdbc4 = isJdbc4Available();
    FreshBooksGeneralDescription ret = null;
    try {
      if (isJdbc4) {
        // The JDBC4 instance is cast to the fallback type, so this works only if the loaded class
        // is a subtype of it.
        ret = (FreshBooksGeneralDescription) generalDescriptionListCtor.newInstance(df, mdf, meta);
      }
      else {
        ret = new FreshBooksGeneralDescription(df, mdf, meta);
      }
    }
    catch (Exception x) {
      throw new SqlException(x.getMessage());
    }
    return ret;
  }

  public static FreshBooksGeneralDescription createGeneralDescriptionFromNames(String[] columns,
          ColumnDescriptor[] mdf, ResultMetadata meta) throws SQLException {
    boolean isJdbc4 = isJdbc4Available();
    FreshBooksGeneralDescription ret = null;
    try {
      if (isJdbc4) {
        // This takes column names instead of the list taken by createGeneralDescription; both
        // paths use the String array overload.
        ret = (FreshBooksGeneralDescription) generalDescriptionArrayCtor.newInstance(
                columns, mdf, meta);
      }
      else {
        ret = new FreshBooksGeneralDescription(columns, mdf, meta);
      }
    }
    catch (Exception x) {
      throw new SqlException(x.getMessage());
    }
    return ret;
  }

  public static FreshBooksQueryResult createQueryResultWithFlag(List<ExecutionContext> df,
          Hashtable<String, List<ExecutionContext>> sdv,
          ParsedQuery p,
          FreshBooksConnection cxn, boolean isClassic) throws SQLException {
    boolean isJdbc4 = isJdbc4Available();
    FreshBooksQueryResult ret = null;
    try {
      if (isJdbc4) {
        // Boolean.valueOf boxes the flag for newInstance, which unboxes it to match the
        // Boolean.TYPE parameter.
        ret = (FreshBooksQueryResult) queryResultHashCtor.newInstance(
                df, sdv, p, cxn, Boolean.valueOf(isClassic));
      }
      else {
        ret = new FreshBooksQueryResult(df, sdv, p, cxn,
                isClassic);
      }
    }
    catch (Exception x) {
      throw new SqlException(x.getMessage());
    }
    return ret;
  }

  public static FreshBooksQueryResult createQueryResult(List<ExecutionContext> df,
          Hashtable<String, List<ExecutionContext>> sdv,
          ParsedQuery p,
          FreshBooksConnection cxn) throws SQLException {
    boolean isJdbc4 = isJdbc4Available();
    FreshBooksQueryResult ret = null;
    try {
      if (isJdbc4) {
        // The overload without the boolean flag, looked up separately during detection.
        ret = (FreshBooksQueryResult) queryResultHashNoFlagCtor.newInstance(
                df, sdv, p, cxn);
      }
      else {
        ret = new FreshBooksQueryResult(df, sdv, p, cxn);
      }
    }
    catch (Exception x) {
      throw new SqlException(x.getMessage());
    }
    return ret;
  }

  public static FreshBooksQueryResult createQueryResultFromLists(List<ExecutionContext> df, List<ExecutionContext> rl,
          FreshBooksConnection cxn, Statement2 stmt) throws SQLException {
    boolean isJdbc4 = isJdbc4Available();
    FreshBooksQueryResult ret = null;
    try {
      if (isJdbc4) {
        // This overload takes two lists plus a statement instead of the hashtable form.
        ret = (FreshBooksQueryResult) queryResultListCtor.newInstance(
                df, rl, cxn, stmt);
      }
      else {
        ret = new FreshBooksQueryResult(df, rl, cxn, stmt);
      }
    }
    catch (Exception x) {
      throw new SqlException(x.getMessage());
    }
    return ret;
  }

  public static Statement createStatement(ConnectionHandle cxn) throws SQLException {
    boolean isJdbc4 = isJdbc4Available();
    Statement ret = null;
    try {
      if (isJdbc4) {
        // Only the handle is passed, matching the single-parameter constructor looked up for the
        // Statement class.
        ret = (Statement) statementCtor.newInstance(cxn);
      }
      else {
        ret = new FreshBooksStatement(cxn);
      }
    }
    catch (Exception x) {
      throw new SqlException(x.getMessage());
    }
    return ret;
  }
}
