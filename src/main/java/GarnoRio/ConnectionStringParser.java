/*
 * Splits a ';'-separated list of name=value pairs into ConfigEntry objects, one per nextEntry
 * call, until nextEntry returns null at the end of the string. Each call resumes at the saved
 * cursor, runs a per-character state machine and leaves the cursor past the pair it read. Names
 * are right-trimmed and lowercased, unquoted values are trimmed, and quoted values are kept as
 * written, with a doubled quote standing for one quote. Syntax errors are built by ErrorFactory
 * under the ConnectionStringException name and carry the index where parsing stopped.
 */
package GarnoRio;

public class ConnectionStringParser
{
   private String connectionString;
   /**
    * Kept between nextEntry calls, so each call continues where the previous one stopped.
    */
   private int position;
   private StringBuffer buffer;
   
   /**
    * States 1-3 read a name and 4-9 read an unquoted, double-quoted or single-quoted value. State
    * 10 allows only whitespace before the next ';', and 11, entered on a NUL, allows only NUL or
    * whitespace.
    */
   private static final int STATE_NAME_START = 1;
   private static final int STATE_UNQUOTED_NAME = 2;
   private static final int STATE_NAME_END = 3;
   private static final int STATE_VALUE_START = 4;
   private static final int STATE_UNQUOTED_VALUE = 5;
   private static final int STATE_DOUBLE_QUOTED_VALUE = 6;
   private static final int STATE_DOUBLE_QUOTED_VALUE_END = 7;
   private static final int STATE_SINGLE_QUOTED_VALUE = 8;
   private static final int STATE_SINGLE_QUOTED_VALUE_END = 9;
   private static final int STATE_AFTER_VALUE = 10;
   private static final int STATE_END = 11;
   
   public ConnectionStringParser(String connectionString) throws Exception
   {
      if(connectionString == null)
         throw ErrorFactory.create("ConnectionStringException", "The connection string is invalid.", new Object[0]);
      
      this.connectionString = connectionString;
      this.position = 0;
      
      buffer = new StringBuffer();
   }
   
   /**
    * Example: for "Server = db1 ; Pwd='a''b'" the first call reads key "server", collects " db1 "
    * up to ';', trims it to "db1" and steps over the ';'. The second call reads "pwd", turns the
    * doubled quote into one and returns "a'b", and the third returns null.
    */
   public ConfigEntry nextEntry() throws Exception
   {
      if(position >= connectionString.length())
         return null;
      
      ConfigEntry entry = new ConfigEntry();
      buffer.setLength(0);

      int state = STATE_NAME_START;
      int length = connectionString.length();
      char ch = (char)0;
      
      for(;position < length;position++)
      {
         ch = connectionString.charAt(position);
         
         // A break in this switch exits only the switch, so the if-chain after it still sees the
         // same character; continue goes straight to the next one.
         switch(state)
         {
            case STATE_NAME_START:
            {
               if((';' == ch) || Character.isWhitespace(ch))
               {
                  // skip separators and leading whitespace
                  continue;
               }
               else if(((char)0) == ch)
               {
                  // null character ends the string
                  state = STATE_END;
                  break;
               }
               else if('=' == ch)
               {
                  // zero length name
                  state = STATE_NAME_END;
               }
               else
               {
                  state = STATE_UNQUOTED_NAME;
                  buffer.append(ch);
               }
               
               break;
            }
            case STATE_UNQUOTED_NAME:
            {
               if('=' == ch)
                  state = STATE_NAME_END;
               else
                  buffer.append(ch);

               break;
            }
            case STATE_NAME_END:
            {
               // A doubled '=' is a literal '=' in the name: "a==b=1" gives key "a=b" and value
               // "1".
               if('=' == ch)
               {
                  state = STATE_UNQUOTED_NAME;
                  buffer.append('=');
               }
               else
               {
                  entry.key = readKey(buffer);
                  
                  // An empty key, as in "=x", fails at the index of 'x'.
                  if((entry.key == null) || (entry.key.length() == 0))
                     throw ErrorFactory.create("ConnectionStringException", "Invalid connection string syntax at index: {0}", new Object[] { Integer.valueOf(position) });
                  
                  // Catches a NUL inside the name, which UNQUOTED_NAME appends without checking.
                  if(!isValidKey(entry.key))
                     throw ErrorFactory.create("ConnectionStringException", "Invalid connection string key name [{0}]", new Object[] { entry.key });
                  
                  buffer.setLength(0);
                  // This character is not consumed yet: the if-chain after the switch handles it
                  // in VALUE_START, so in "k=x" the 'x' starts the value.
                  state = STATE_VALUE_START;
               }
               
               break;
            }
            case STATE_VALUE_START:
            case STATE_UNQUOTED_VALUE:
            case STATE_AFTER_VALUE:
               // handled below;
               break;
            case STATE_DOUBLE_QUOTED_VALUE:
            {
               if('"' == ch)
                  state = STATE_DOUBLE_QUOTED_VALUE_END;
               else if(((char)0) == ch)
                  throw ErrorFactory.create("ConnectionStringException", "Invalid connection string syntax at index: {0}", new Object[] { Integer.valueOf(position) });
               else
                  buffer.append(ch);
               
               break;
            }
            case STATE_DOUBLE_QUOTED_VALUE_END:
            {
               // Any character other than a second quote closes the value and is then checked by
               // the AFTER_VALUE branch below.
               if('"' == ch)
               {
                  // continuation of inner double-quote
                  state = STATE_DOUBLE_QUOTED_VALUE;
                  buffer.append(ch);
               }
               else
               {
                  entry.value = readValue(buffer, false);                  
                  state = STATE_AFTER_VALUE;
               }
               
               break;
            }
            case STATE_SINGLE_QUOTED_VALUE:
            {
               if('\'' == ch)
                  state = STATE_SINGLE_QUOTED_VALUE_END;
               else if(((char)0) == ch)
                  throw ErrorFactory.create("ConnectionStringException", "Invalid connection string syntax at index: {0}", new Object[] { Integer.valueOf(position) });
               else
                  buffer.append(ch);
               
               break;
            }
            case STATE_SINGLE_QUOTED_VALUE_END:
            {
               // So 'it''s' yields it's.
               if('\'' == ch)
               {
                  // continuation of inner single-quote
                  state = STATE_SINGLE_QUOTED_VALUE;
                  buffer.append(ch);
               }
               else
               {
                  entry.value = readValue(buffer, false);                  
                  state = STATE_AFTER_VALUE;
               }
               
               break;
            }
            case STATE_END:
            {
               if((((char)0) == ch) || Character.isWhitespace(ch))
                  continue;
               else
                  throw ErrorFactory.create("ConnectionStringException", "Invalid connection string syntax at index: {0}", new Object[] { Integer.valueOf(position) });
            }
            default:
               throw ErrorFactory.create("ConnectionStringException", "Invalid connection string syntax at index: {0}", new Object[] { Integer.valueOf(position) });
         }
         
         // A ';' breaks out of the for loop with position still on it; inner whitespace is kept
         // and trimmed only after the loop.
         if(state == STATE_UNQUOTED_VALUE)
         {
            if(';' == ch)
                  break;
            else
               buffer.append(ch);
         }
         else if(state == STATE_VALUE_START)
         {
            // The opening quote is not stored; a ';' or NUL right after '=' stops the loop in
            // VALUE_START, which assigns no value.
            if('\'' == ch)
               state = STATE_SINGLE_QUOTED_VALUE;
            else if('"' == ch)
               state = STATE_DOUBLE_QUOTED_VALUE;
            else if((';' == ch) || ((char)0) == ch)
               break;
            else
            {
               state = STATE_UNQUOTED_VALUE;
               buffer.append(ch);
            }
         }
         else if((state == STATE_AFTER_VALUE) && !Character.isWhitespace(ch))
         {
            // After a closing quote only whitespace may come before ';', so "k='a' b" fails at the
            // index of 'b'.
            if(';' == ch)
               break;
            else if(((char)0) == ch)
               state = STATE_END;
            else
               throw ErrorFactory.create("ConnectionStringException", "Invalid connection string syntax at index: {0}", new Object[] { Integer.valueOf(position) });
         }
      }
      
      switch(state)
      {
         // No value is assigned here: "k=;" returns key "k" alone, and a tail of bare separators
         // returns an entry with neither field set.
         case STATE_NAME_START: // fall through
         case STATE_VALUE_START:
         case STATE_END:
            // nothing pending
            break;
         // Input such as "abc" or "k='abc" fails with an index equal to the string length.
         case STATE_UNQUOTED_NAME: // fall through
         case STATE_DOUBLE_QUOTED_VALUE: // fall through
         case STATE_SINGLE_QUOTED_VALUE: // fall through
            // name without '=' or unterminated quoted value
            throw ErrorFactory.create("ConnectionStringException", "Invalid connection string syntax at index: {0}", new Object[] { Integer.valueOf(position) });
         // Reached when the string ends right after '=', as in "k="; the key is read here because
         // the loop never saw a following character.
         case STATE_NAME_END:
            // trim the name and lowercase it
            entry.key = readKey(buffer);
            
            if((entry.key == null) || (entry.key.length() <= 0))
               throw ErrorFactory.create("ConnectionStringException", "Invalid connection string syntax at index: {0}", new Object[] { Integer.valueOf(position) });
            
            break;
         case STATE_UNQUOTED_VALUE:
         {
            // only unquoted values are trimmed
            entry.value = readValue(buffer, true);

            // The value is trimmed before this test, so an unquoted k=abc' is rejected even when
            // spaces follow the quote.
            if(entry.value.length() > 0)
            {
               char end = entry.value.charAt(entry.value.length() - 1);
                  
               if(('\'' == end) || ('"' == end))
                  throw ErrorFactory.create("ConnectionStringException", "Invalid connection string syntax at index: {0}", new Object[] { Integer.valueOf(position) });
            }
            
            break;
         }
         case STATE_DOUBLE_QUOTED_VALUE_END: // fall through
         case STATE_SINGLE_QUOTED_VALUE_END: // fall through
         case STATE_AFTER_VALUE:
            // quoted values are not trimmed
            entry.value = readValue(buffer, false);
            break;
         default:
            throw ErrorFactory.create("ConnectionStringException", "Invalid connection string syntax at index: {0}", new Object[] { Integer.valueOf(position) });
      }
      
      // skip past the delimiter, if present
      if((';' == ch) && (position < connectionString.length()))
         ++position;
      
      // When the loop broke at ';', the step above moved position over it, so the next call starts
      // with the next pair.
      return entry;
   }
   
   /**
    * Lowercases with the default locale, so "Server  " becomes "server".
    */
   private static String readKey(StringBuffer buffer)
   {
      int length = buffer.length();
      
      while((0 < length) && Character.isWhitespace(buffer.charAt(length - 1)))
         length--;
      
      return buffer.substring(0, length).toLowerCase();
   }
   
   private static String readValue(StringBuffer buffer, boolean trim)
   {
      int start = 0;
      int length = buffer.length();
      
      if(trim)
      {
         while((start < length) && Character.isWhitespace(buffer.charAt(start)))
            start++;
         
         while((0 < length) && Character.isWhitespace(buffer.charAt(length - 1)))
            length--;
      }
      
      return buffer.substring(start, length);
   }
   
   /**
    * For keys from nextEntry the first-character tests cannot fail, since NAME_START skips ';' and
    * whitespace; the NUL test is the one that can.
    */
   private static boolean isValidKey(String key)
   {
      return (key != null) && (0 < key.length()) 
                 && (';' != key.charAt(0)) 
                 && !Character.isWhitespace(key.charAt(0)) 
                 && (-1 == key.indexOf((char)0));
   }

}
