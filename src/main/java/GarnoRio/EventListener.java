package GarnoRio;

/**
 * The listener interface for receiving events from a component.
 */
public interface EventListener {
  /**
   * Log a message.
   * @param messageType the message type
   * @param severity the severity
   * @param message the message
   */
  public void logMessage(String messageType, int severity, String message);
  
  /**
   * Sets the status.
   * @param percentComplete the percent complete
   */
  public void setStatus(int percentComplete);
  
  /**
   * Sets the error.
   * @param errorCode the error code
   * @param errorMessage the error message
   */
  public void onError(int errorCode, String errorMessage);
  
  /**
   * Adds a column.
   * @param tableName the table name
   * @param startPosition the start position
   * @param endPosition the end position
   * @param isError the error flag
   */
  public void addColumn(String tableName, int startPosition, int endPosition, boolean isError);

  /**
   * Adds the parameter.
   * @param parameterType the parameter type
   * @param parameterName the parameter name
   * @param dataType the data type
   * @param sourceDataType the source data type
   * @param title the title
   * @param description the description
   * @param displayLength the display length
   * @param displayPrecision the display precision
   * @param fileName the file name
   */
  public void addParameter(int parameterType, String parameterName, String dataType, String sourceDataType, String title, String description, int displayLength, int displayPrecision, 
      String fileName);
  
  /**
   * Sets a warning.
   * @param parameterType the parameter type
   * @param warningMessage the warning message
   */
  public void setWarning(int parameterType, String warningMessage);
  
  /**
   * Sets a property.
   * @param name the property name
   * @param value the property value
   */
  public void setProperty(String name, String value);
  
  /**
   * Reports progress.
   * @param p the progress value
   * @param value the accompanying text
   */
  public void reportProgress(int p, String value);
  
  /**
   * Sets the timeout.
   * @param milliseconds the timeout
   */
  public void setTimeout(int milliseconds);
  
  /**
   * Writes a record.
   * @param type the record type
   * @param position the position
   * @param length the length
   * @param value the record bytes
   * @param b the record flag
   */
  public void writeRecord(int type, long position, int length, byte[] value, boolean b);
}
