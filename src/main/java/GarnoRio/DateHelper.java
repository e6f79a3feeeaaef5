/*
 * Parses date strings by trying a fixed list of SimpleDateFormat patterns in order, and formats
 * dates with caller-given patterns, all in US locale. It also wraps a Calendar that can be
 * shifted, compared and formatted. The static helpers report failures as CodedException 202, and
 * the add methods change the wrapped Calendar in place and return this for chaining.
 */
package GarnoRio;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// formats date from a given date, or now, and parses date strings.
class DateHelper {
   // formats tried in order when parsing a date string
   public static final String[] dateFormats = { 
      "EEE, d MMM yy HH:mm:ss z",
      "EEE, d MMM yyyy HH:mm:ss z",
      "d MMM yy HH:mm:ss z",
      "d MMM yyyy HH:mm:ss z",
      "MM/dd/yyyy HH:mm:ss",
      "EEEE, MMMM dd, yyyy h:mm:ss a",
      "yyyy'-'MM'-'dd'T'HH':'mm':'ss",          // 2008-03-01T13:28:06
      "yyyy'-'MM'-'dd HH':'mm':'ss'Z'",
      "M/d/yyyy hh:mm:ss a",
      "M/d/yyyy hh:mm a",
      "EEEE, MMMM dd, yyyy h:mm:ss a",
      "EEEE, MMMM dd yyyy h:mm a",
      "yyMMddHHmmssZ",
      "yyyyMMddHHmmssZ",
      "yyyyMMddHHmmss'Z'",
      "yyMMddHHmmss'Z'",
      "yyMMddHHmmsszzzz",
      "yyyyMMddHHmmsszzzz",
      "yyyyMMddHHmmssSSSS",
      "dd-MMM-yyyy HH:mm:ss"};
   
   /**
    * A fixed US locale makes day and month names parse and format in English whatever the JVM
    * default is.
    */
   private static Locale locale = Locale.US;

   /**
    * Any parse failure becomes null, which parseFlexible treats as "try the next pattern".
    */
   static Date parseWithFormat(String formatString, String dateStr) {
      Date d = null;
      try {
         SimpleDateFormat formatter = new SimpleDateFormat(formatString, locale);
         d = formatter.parse(dateStr);
      } catch (Exception e) {
         d = null;
      }
      return d;
   }
   
   
   public static String formatNow(String formatStr) {
      return newInstance().format3(formatStr);
   }
   
   static Date parseDate(String dateStr) {
      return parseFlexible(dateStr, true);
   }

   /**
    * The first pattern that parses wins, so array order decides which pattern applies when several
    * could accept the same text.
    */
   static Date parseFlexible(String dateStr, boolean allowModifier) {
      Date d = null;
      try {
         for(int t=0;t<dateFormats.length;t++)
            if ((d = parseWithFormat(dateFormats[t], dateStr)) != null)
               return d;

      } catch (Exception ex) {
      }
      // Reached when no pattern matches and also after any unexpected exception in the loop.
      throw new CodedException(202, "Date string is in an unknown format.");
   }
   

  
   static String formatDate(Date date, String formatStr) {
      try {
         SimpleDateFormat fmt = new SimpleDateFormat(formatStr, locale); 
         return fmt.format(date);
      } catch (Exception ex) {}
      // A bad pattern or a failed format call ends here as CodedException 202.
      throw new CodedException(202, "Could not understand date format string.");
   }

   static String normalizeDate(String dateStr) throws CodedException {
      int iOpen = dateStr.indexOf('(');
      int iClose = dateStr.indexOf(')');
      // Drops the first parenthesised part, such as a trailing "(UTC)" comment, but only when the
      // first ')' comes after the first '('.
      if ((iOpen > -1) && (iClose > iOpen))
         dateStr = dateStr.substring(0, iOpen) + dateStr.substring(iClose+1);
      Date d = parseDate(dateStr);
      // Output uses the formatter's default time zone, not any zone named in the input.
      return formatDate(d, "MM/dd/yyyy HH:mm:ss");
   }

  
   
   public static String nowString() {
      return formatNow("EEE, d MMM yyyy HH:mm:ss z"); // RFC 2822 style
   }

   public static DateHelper newInstance() {
      return new DateHelper();
   }
   

   // the private instance data
   private Calendar calendar = null; // date and time

   // public constructors
   public DateHelper() {
      // Defaults to the current time.
      this(new Date());
   }

   public DateHelper(Date date) {
      super();
      calendar = Calendar.getInstance();
      calendar.setTime(date);
   }

   @Override
   public String toString() {
      return format3("MM/dd/yyyy HH:mm:ss");
   }

   
   public String format3(String formatStr) {
      return DateHelper.formatDate(getDate(), formatStr);
   }
   
   
   public Date getDate() {
      return calendar.getTime();
   }

   
   public long getGmtMillis() {
      // Works on a clone so this instance's calendar keeps its own time zone.
      Calendar cl = (Calendar) calendar.clone();
      cl.setTime(this.getDate());
      cl.setTimeZone(TimeZone.getTimeZone("GMT"));
      return cl.getTimeInMillis();
   }
   /**
    * Raw millisecond arithmetic; addSeconds below goes through Calendar field addition instead.
    */
   public DateHelper addMillis(long millis) {
      calendar.setTimeInMillis(calendar.getTimeInMillis() + millis);
      return this;
   }
   
   
   public DateHelper addSeconds(int seconds) {
      calendar.add(Calendar.SECOND, seconds);
      return this;
   }

   // compares the two dates.
   public int compareDates(DateHelper dateTimeToCompare) {
      // Negative, zero or positive as this date is before, equal to or after the other.
      return this.getDate().compareTo(dateTimeToCompare.getDate());
   }
}
