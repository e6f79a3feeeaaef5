package GarnoRio;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class RemotingDriver implements DriverEventListener, ConnectionEventListener
{
  private static Object lock = new Object();

  public static final int LOG_NONE = -1;
  public static final int LOG_DAILY = 0;
  public static final int LOG_WEEKLY = 1;
  public static final int LOG_MONTHLY = 2;

  public static final int TYPE_MYSQL = 1;
  public static final int TYPE_TDS = 2;

  public static final int LOG_LEVEL_ERROR = 1;
  public static final int LOG_LEVEL_INFO = 2;
  public static final int LOG_LEVEL_DEBUG = 3;

  private AbstractConnection mysqlServer = null;
  private TdsProtocol tdsServer = null;

  private SessionTimer sessionTimer;
  private Hashtable<String, Date> activityTimes = new Hashtable<String, Date>();
  private int sessionTimeout = -1;
  private CertificateValidator caCertificate = null;
  private int logLevel = RemotingDriver.LOG_LEVEL_ERROR;
  private String logFileName = null;
  private int logFileSplit = -1;

  protected boolean isClosed = false;

  public void setType(int type)
  {
    if (type == RemotingDriver.TYPE_MYSQL)
    {
      this.tdsServer = null;

      if (this.mysqlServer == null)
      {
        this.mysqlServer = new MySqlRemoting(this, this);
      }
    }
    else if (type == RemotingDriver.TYPE_TDS)
    {
      this.mysqlServer = null;

      if (this.tdsServer == null)
      {
        this.tdsServer = new TdsProtocol(this, this);
      }
    }
  }

  public void start(String driverName) throws Exception
  {
    if (this.mysqlServer != null)
    {
      this.mysqlServer.startListening();
    }
    else if (this.tdsServer != null)
    {
      throw new Exception("The TDS protocol is not supported in this version of " + driverName + ".");
    }
  }

  public void start() throws Exception
  {
    start("the driver");
  }

  public void shutdown() throws Exception
  {
    if (this.mysqlServer != null)
      this.mysqlServer.shutdown();
    else if (this.tdsServer != null)
      this.tdsServer.shutdown();
    if (this.sessionTimer != null)
      this.sessionTimer.stop();
  }

  public void testConnection(String connectString) throws Exception
  {
    ConnectionStringParser parser = new ConnectionStringParser(connectString);
    FreshBooksConnection conn = new FreshBooksConnection((this.mysqlServer != null ? "MySQL" : "TDS") + " Remoting " + "JDBC");
    while (true)
    {
      ConfigEntry ce = parser.nextEntry();
      if (null == ce) break;
      conn.setProperty(ce.key, ce.value);
    }
    conn.openConnection();
    conn.testConnection();
    conn.close();
  }

  public void addUser(String userName, String password)
  {
    if (this.mysqlServer != null)
    {
      this.mysqlServer.addUser(userName, password);
    }
    else if (this.tdsServer != null)
    {
      this.tdsServer.addUser(userName, password);
    }
  }

  public void addDatabase(String dbLabel, String name)
  {
    if (this.mysqlServer != null)
    {
      this.mysqlServer.addDatabase(dbLabel, name);
    }
    else if (this.tdsServer != null)
    {
      this.tdsServer.addDatabase(dbLabel, name);
    }
  }

  public void grant(String user, String dbLabel)
  {
    if (this.mysqlServer != null)
    {
      this.mysqlServer.grant(user, dbLabel);
    }
    else if (this.tdsServer != null)
    {
    }
  }

  public void setVariable(String key, String value)
    throws Exception
  {
    if ((key != null) && (key.length() > 0))
    {
      if (this.mysqlServer != null)
      {
        this.mysqlServer.getVariables().set(key, value);
      }
      else if (this.tdsServer != null)
      {
      }
    }
  }

  public void setCA(int certOrRootFolder, String filenameOrTrustedDevices, String sslCertSSettings, String serial)
    throws Exception
  {
    this.caCertificate = new CertificateValidator(certOrRootFolder, filenameOrTrustedDevices, sslCertSSettings, serial);
  }

  public void setSSLCert(int certOrRootFolder, String filenameOrTrustedDevices, String sslCertSSettings, String serial)
    throws Exception
  {
    if (this.mysqlServer != null)
    {
      this.mysqlServer.setSSLCert(new CertificateValidator(certOrRootFolder, filenameOrTrustedDevices, sslCertSSettings, serial));
    }
    else if (this.tdsServer != null)
    {
      this.tdsServer.setSSLCert(new CertificateValidator(certOrRootFolder, filenameOrTrustedDevices, sslCertSSettings, serial));
    }
  }

  public void setSSLAuthenticateClients(boolean auth)
    throws Exception
  {
    if (this.mysqlServer != null)
    {
      this.mysqlServer.setSSLAuthenticateClients(auth);
    }
    else if (this.tdsServer != null)
    {
      this.tdsServer.setSSLAuthenticateClients(auth);
    }
  }

  public void setSessionTimeout(int minutes)
  {
    this.sessionTimeout = minutes;

    if (this.sessionTimer != null)
    {
      this.sessionTimer.stop();
      this.sessionTimer = null;
      this.activityTimes.clear();
    }
    if (minutes > 0)
    {
      this.sessionTimer = new SessionTimer();
      this.sessionTimer.schedule(new SessionTimeoutTask(this), 0L, 5000L);
    }
  }

  public void setLocalPort(int port)
    throws Exception
  {
    if (this.mysqlServer != null)
    {
      this.mysqlServer.setLocalPort(port);
    }
    else if (this.tdsServer != null)
    {
      this.tdsServer.setLocalPort(port);
    }
  }

  public void setMaxConnections(int maxConnections)
    throws Exception
  {
    if (this.mysqlServer != null)
    {
      this.mysqlServer.setMaxConnections(maxConnections);
    }
    else if (this.tdsServer != null)
    {
      this.tdsServer.setMaxConnections(maxConnections);
    }
  }

  public void setLogInfo(int logLevel, String logFileName, int logFileSplit)
  {
    this.logLevel = logLevel;
    this.logFileName = logFileName;
    this.logFileSplit = logFileSplit;

    if (this.tdsServer != null)
    {
      this.tdsServer.config("Verbosity=" + logLevel);
    }
  }

  public String config(String setting)
    throws Exception
  {
    if (this.mysqlServer != null)
    {
      return this.mysqlServer.config(setting);
    }
    if (this.tdsServer != null)
    {
      return this.tdsServer.config(setting);
    }

    return null;
  }

  public boolean isConnected(Object conn)
  {
    ConnectionInfo ci = null;
    if (this.mysqlServer != null)
      ci = (ConnectionInfo)this.mysqlServer.getConnections().get(conn);
    else if (this.tdsServer != null)
      ci = (ConnectionInfo)this.tdsServer.getConnections().get(conn);
    return ci == null ? false : ci.isConnected();
  }

  public void fireAuthorize(String connectionID, String userName, String dbName, String hostName, String remoteAddress, boolean[] permitted)
  {
    permitted[0] = true;
  }

  public void fireConnected(String connectionID, int localPort, String remoteAddress)
  {
    updateLastActivity(connectionID, false);
    logInfo(connectionID, localPort, "[{0}] Connected ({1})", new String[] { connectionID, remoteAddress });
  }

  public void fireDisconnected(String connectionID, int localPort, String remoteAddress)
  {
    updateLastActivity(connectionID, true);
    logInfo(connectionID, localPort, "[{0}] Disconnected ({1})", new String[] { connectionID, remoteAddress });
  }

  public void fireError(String connectionID, int errorCode, String errorMessage)
  {
    logError(connectionID, errorCode, "[{0}] Error ({1})", new String[] { connectionID, errorMessage });
  }

  public void fireLogs(int logLevel, String connectionID, int logType, String logMessage, String[] args, byte[] bytes)
  {
    synchronized (this)
    {
      String ms = "[" + connectionID + "] " + logMessage;
      if (bytes != null)
      {
        ms = ms + " " + formatBytes(bytes);
      }
      logInfo(connectionID, 0, ms, args == null ? new String[0] : args);
    }
  }

  public void fireSSLClientAuthentication(String toString, byte[] certificate, String serial, String certSubject, String certExpiration, boolean[] permitted)
  {
    if ((!permitted[0]) && (this.caCertificate != null))
    {
      String serialNumber = this.caCertificate.getSerialNumber();
      String xmlTag = this.caCertificate.getSubjectDN();
      if ((((serialNumber != null) && (serialNumber.equalsIgnoreCase(serial))) || ((xmlTag != null) && (xmlTag.equalsIgnoreCase(certSubject))))) {
        try
        {
          CertUtil.parseCertificate(certificate).verify(this.caCertificate.getPublicKey());
          permitted[0] = true;
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  public void fireReceived(String toString, byte[] bytesReceived)
  {
    updateLastActivity(toString, false);
  }

  public void fireSent(String toString, byte[] bytesSent)
  {
    updateLastActivity(toString, false);
  }

  public void fireVariableChanged(String toString, String variableName, String newVariableValue)
  {
  }

  public void fireReadyToSend(String toString)
  {
  }

  public void fireError(int statusCode, String toString)
  {
  }

  public void fireConnectionRequest(String remoteAddr, int port, boolean[] permitted)
  {
    logInfo(MessageFormatter.format("Incoming connection request from: {0}:{1}.", new Object[] { remoteAddr, "" + port }));
  }

  public void fireDataIn(String clientIp, byte[] data, boolean isTransferTextFormat)
  {
  }

  public void fireSSLStatus(String toString, String status)
  {
  }

  protected void checkLicense(String edition, String productName)
    throws Exception
  {
    if (this.mysqlServer != null)
    {
      if ((!"PRO".equals(edition)) && (!"ENT".equals(edition)) && (!"SRRF".equals(edition)) && (!"1SRV".equals(edition)))
      {
        throw MessageFormatter.error("checkLicense", MessageFormatter.localize("The MySQL Remoting feature is only available with the Professional or Enterprise server license of the {0}."), new Object[] { productName });
      }
    }
    else if ((this.tdsServer != null) && 
      (!"ENT".equals(edition)) && (!"SRRF".equals(edition)) && (!"1SRV".equals(edition)))
    {
      throw MessageFormatter.error("checkLicense", MessageFormatter.localize("The TDS Remoting feature is only available with an Enterprise server license of the {0}."), new Object[] { productName });
    }
  }

  private void updateLastActivity(String connectionID, boolean isDisconnect)
  {
    synchronized (this.activityTimes)
    {
      if (isDisconnect)
      {
        if (this.activityTimes.containsKey(connectionID))
        {
          this.activityTimes.remove(connectionID);
        }
      }
      else
      {
        if (!isConnected(connectionID))
        {
          if (this.activityTimes.containsKey(connectionID))
          {
            this.activityTimes.remove(connectionID);
          }
        }
        else
        {
          this.activityTimes.put(connectionID, new Date());
        }
      }
    }
  }

  void killConnection(String pid) throws Exception
  {
    if (this.mysqlServer != null)
    {
      this.mysqlServer.disconnect(pid);
    }
    else if (this.tdsServer != null)
    {
      this.tdsServer.disconnect(pid);
    }
  }

  void expireIdleSessions()
  {
    String[] ids;
    synchronized (this.activityTimes)
    {
      ids = new String[this.activityTimes.size()];
      Enumeration en = this.activityTimes.keys();
      int i = 0;
      while (en.hasMoreElements())
      {
        ids[(i++)] = ((String)en.nextElement());
      }
    }
    for (int x = 0; x < ids.length; x++)
    {
      try
      {
        String sessionID = ids[x];
        boolean shouldDelete = false;

        synchronized (this.activityTimes)
        {
          if (this.activityTimes.containsKey(sessionID))
          {
            Date lastActivity = this.activityTimes.get(sessionID);
            long minutes = (new Date().getTime() - lastActivity.getTime()) / 1000L / 60L;

            shouldDelete = minutes > this.sessionTimeout;
          }
        }

        if (shouldDelete)
        {
          try
          {
            killConnection(sessionID);
          }
          finally
          {
            try
            {
              synchronized (this.activityTimes)
              {
                if (this.activityTimes.containsKey(sessionID))
                {
                  this.activityTimes.remove(sessionID);
                }
              }
            }
            catch (Exception e)
            {
            }
          }
        }
      }
      catch (Exception e)
      {
      }
    }
  }

  private String resolveLogFile(String logFileName)
  {
    String logFileRValue = "";
    if (!StringUtil.isEmpty(logFileName))
    {
      FormatterRegistry df = FormatterRegistry.getInstance();
      int year = df.getYear();
      int month = df.getMonth();
      int day = df.getDay();
      int week = df.getWeek();

      File f = new File(logFileName);

      String newbase = StringUtil.getDirectory(f.getAbsolutePath()) + File.separator;
      String name = f.getName();

      if (this.logFileSplit == RemotingDriver.LOG_DAILY)
      {
        logFileRValue = StringUtil.format("{0}{1}_{2}_{3}_{4}", new String[] { newbase + "", year + "", month + "", day + "", name });
      }
      else if (this.logFileSplit == RemotingDriver.LOG_WEEKLY)
      {
        logFileRValue = StringUtil.format("{0}{1}_{2}_{3}_{4}", new String[] { newbase, year + "", month + "", week + "", name });
      }
      else if (this.logFileSplit == RemotingDriver.LOG_MONTHLY)
      {
        logFileRValue = StringUtil.format("{0}{1}_{2}_{3}", new String[] { newbase, year + "", month + "", name });
      }
      else
      {
        logFileRValue = StringUtil.format("{0}{1}_{2}_{3}_{4}", new String[] { newbase + "", year + "", month + "", day + "", name });
      }
    }
    return logFileRValue;
  }

  public String getLogFileFullName()
  {
    return resolveLogFile(this.logFileName);
  }

  public void logInfo(String infoMessage)
  {
    String log = resolveLogFile(this.logFileName);
    if (!StringUtil.isEmpty(log))
    {
      LogFile lf = LogFile.acquire(log, this.logLevel, null);
      lf.log(2, infoMessage);

      System.out.println(infoMessage);
    }
    else
    {
      System.out.println(infoMessage);
    }
  }

  public void logInfo(String connectionID, int logLevel, String message, String[] args)
  {
    String newMessage = StringUtil.format(message, args);

    String log = resolveLogFile(this.logFileName);
    if (!StringUtil.isEmpty(log))
    {
      LogFile lf = LogFile.acquire(log, this.logLevel, null);
      lf.logWithArgs(2, "{0}: {1}", new String[] { logLevel + "", newMessage });
    }
    else
    {
      System.out.println(logLevel + ": " + newMessage);
    }
  }

  public void logError(String infoMessage)
  {
    String log = resolveLogFile(this.logFileName);
    if (!StringUtil.isEmpty(log))
    {
      LogFile lf = LogFile.acquire(log, this.logLevel, null);
      lf.log(0, infoMessage);

      System.out.println(infoMessage);
    }
    else
    {
      System.out.println(infoMessage);
    }
  }

  public void logError(String connectionID, int errorCode, String message, String[] args)
  {
    String newMessage = StringUtil.format(message, args);

    String log = resolveLogFile(this.logFileName);
    if (!StringUtil.isEmpty(log))
    {
      LogFile lf = LogFile.acquire(log, this.logLevel, null);
      lf.logWithArgs(0, "{0}: {1}", new String[] { errorCode + "", newMessage });
    }
    else
    {
      System.out.println(errorCode + ": " + newMessage);
    }
  }

  private static String formatBytes(byte[] bytes)
  {
    StringBuilder sb = new StringBuilder();

    if (bytes == null)
    {
      sb.append(" (N/A)");
    }
    else
    {
      StringBuilder hexee = new StringBuilder();
      for (int x = 0; x < bytes.length; x++)
      {
        byte b = bytes[x];

        if (x > 0)
        {
          hexee.append(", ");
        }

        hexee.append(String.format("0x%x", new Object[] { Byte.valueOf(b) }));
      }

      sb.append(" ").append(hexee.toString());
    }

    return sb.toString();
  }
}
