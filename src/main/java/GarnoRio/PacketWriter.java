/*
 * Executes a statement and writes its results into an OutputBuffer as protocol records. execute
 * runs the statement through the inherited createStatement, streams any rows via writeRows, then
 * closes with sendRecord. The record's type code comes from the parsed statement's class.
 * writeDescribe emits only column metadata, name parts and per-column null flags, and writeEmpty
 * emits a bare done record. Each execute and writeDescribe call stores its statement for
 * getStatement.
 */
package GarnoRio;

class PacketWriter extends RowWriter
{
   private ProtocolDescriptor descriptor;
   private FreshBooksConnection metadata;
   private SqlSource currentStatement;
   private boolean skipPrologue = false;

   public PacketWriter(ProtocolDescriptor descriptor, FreshBooksConnection metadata)
   {
      this.descriptor = descriptor;
      this.metadata = metadata;
   }

   @Override
   public void execute(ProtocolContext context, SqlSource statement, Object[] params) throws ProtocolException
   {
      currentStatement = statement;
      // A one-element array handed to createStatement; its first slot is read back as the count
      // when no rows are streamed or the type code is not 193.
      int[] counts = new int[]
      {
         0
      };
      ResultSetReader reader = createStatement(context, statement, 0, metadata, counts);
      OutputBuffer buffer = new OutputBuffer();
      try
      {
         int count = counts[0];
         if (reader.getColumnCount() > 0)
            count = writeRows(context, reader, buffer, true, skipPrologue);
         if (!context.isClosed())
         {
            short typeCode = typeCode(statement.getStatement());
            // 193 equals 0xC1, the code typeCode gives selects and unmatched classes; for the
            // update, insert and delete codes the streamed-row count is replaced by counts[0].
            if (typeCode != 193)
               count = counts[0];
            sendRecord(context, buffer, typeCode, count);
         }
      }
      catch (Exception e)
      {
         throw new ProtocolException(4, ExceptionUtil.describe(e));
      }
   }

   protected int writeRows(ProtocolContext context, ResultSetReader reader, OutputBuffer buffer, boolean flag, boolean skipPrologue) throws ProtocolException
   {
      int i = 0;
      try
      {
         context.setCursor((FetchCursor)null);
         // With skipPrologue set, column descriptions are skipped, so only row data and the
         // closing flag are written.
         if (!skipPrologue)
            prepareColumns(context, reader, buffer);
         i = encodeAllRows(context, reader, buffer, flag);
         if (!context.isClosed())
            writeFlag(context, (short)0x4, buffer, 0);
      }
      catch (Exception e)
      {
         // Failures while streaming rows use code 16, unlike code 4 in execute and writeDescribe.
         throw new ProtocolException(16, ExceptionUtil.describe(e));
      }
      return i;
   }

   @Override
   protected void sendRecord(ProtocolContext context, OutputBuffer buffer, short type, int count) throws ProtocolException
   {
      // The position is captured before the first flag is written and is passed to the envelope
      // writer.
      long start = context.getPosition();
      writeBooleanFlag(context, (short)0x4, buffer, false);
      writeEnvelope(buffer, start, type, count);
      writeBooleanFlag(context, (short)0x4, buffer, true);
   }

   public void writeDescribe(ProtocolContext context, SqlSource statement, Object[] params) throws ProtocolException
   {
      currentStatement = statement;
      ResultSetReader reader = createStatement(context, statement, 2, metadata, null);
      String[] names = null;
      CaseExpression expr = statement.getSelect();
      try
      {
         Metadata md = SqlSource.parseName(expr.name);
         // The names array holds three, two or one parts depending on which of catalog, schema and
         // name are set; for example, schema and name without a catalog give {schema, name}, and a
         // null name writes none.
         if (md.catalog != null && md.schema != null && md.name != null)
         {
            names = new String[3];
            names[0] = md.catalog;
            names[1] = md.schema;
            names[2] = md.name;
         }
         else if (md.schema != null && md.name != null)
         {
            names = new String[2];
            names[0] = md.schema;
            names[1] = md.name;
         }
         else if (md.name != null)
         {
            names = new String[1];
            names[0] = md.name;
         }
      }
      catch (Exception e)
      {
         throw new ProtocolException(15, ExceptionUtil.describe(e));
      }
      OutputBuffer buffer = new OutputBuffer();
      long start = context.getPosition();
      int count = reader.getColumnCount();
      try
      {
         prepareColumns(context, reader, buffer);
         if (names != null)
            NullLength.writeNames(buffer, start, names);
         // One byte per column in reader order: 8 where columnNullFlags is set, 0 otherwise.
         byte[] nullFlags = new byte[count];
         for (int i = 0; i < count; i++) 
            nullFlags[i] = columnNullFlags[i] ? (byte)8 : (byte)0;
         NullLength.writeFlags(buffer, nullFlags);
         // The describe result is always closed with type 0xC1 and a count of 0, whatever the
         // statement kind.
         writeEnvelope(buffer, start, (short)0xC1, 0);
         writeBooleanFlag(context, (short)0x4, buffer, true);
      }
      catch (Exception e)
      {
         throw new ProtocolException(4, ExceptionUtil.describe(e));
      }
   }

   public void writeEmpty(ProtocolContext context) throws ProtocolException
   {
      long start = context.getPosition();
      OutputBuffer buffer = new OutputBuffer();
      NullLength.writeInt(buffer, 0);
      NullLength.writeDone(buffer, start, (short)0, (short)0xE0, 0);
      writeBooleanFlag(context, (short)0x4, buffer, true);
   }

   public SqlSource getStatement()
   {
      return currentStatement;
   }

   public void setSkipPrologue(boolean skipPrologue)
   {
      this.skipPrologue = skipPrologue;
   }

   private void writeEnvelope(OutputBuffer buffer, long start, short type, long count) throws ProtocolException
   {
      // Every envelope is the same sequence: a header with type and count, a zero int, one fixed
      // single-column descriptor and a done record with 0xE0.
      NullLength.writeHeader(buffer, start, (short)17, type, count);
      NullLength.writeInt(buffer, 0);
      NullLength.writeColumn(buffer, start, (short)0, null, (byte)1, 0, (short)0, SqlDataType.ofBit((short)4), Integer.valueOf(1));
      NullLength.writeDone(buffer, start, (short)0, (short)0xE0, 0);
   }

   private static short typeCode(Statement2 sqlContext)
   {
      if (sqlContext instanceof SelectStatement)
         return 0xC1;
      if (sqlContext instanceof UpdateStatement)
         return 0xC5;
      if (sqlContext instanceof InsertStatement)
         return 0xC3;
      if (sqlContext instanceof DeleteStatement)
         return 0xC4;
      // Any other statement class falls back to the select code 0xC1.
      return 0xC1;
   }
}
