package GarnoRio;

public class AlarmComponent implements Cloneable {
   private String attachment;
   private String formatType;
   private String duration;
   private String description;
   private String attendee;
   private String summary;
   private String trigger;
   private int action = 0;
   private int repeat = 0;

   public AlarmComponent() {
      this.reset();
   }

   public AlarmComponent(String trigger, int action) {
      this.reset();
      this.setTrigger(trigger);
      this.setAction(action);
   }

   public void reset() {
      this.attachment = "";
      this.formatType = "";
      this.duration = "";
      this.description = "";
      this.attendee = "";
      this.summary = "";
      this.trigger = "";
      this.action = 0;
      this.repeat = 0;
   }

   public void setAction(int action) throws CodedException {
      if(action >= 0 && action < 4) {
         this.action = action;
      } else {
         throw new CodedException(222, "Invalid value for AlarmAction.");
      }
   }

   public void setAttachment(String attachment) throws CodedException {
      this.attachment = attachment;
   }

   public void setFormatType(String formatType) throws CodedException {
      this.formatType = formatType;
   }

   public void setDuration(String duration) throws CodedException {
      this.duration = duration;
   }

   public void setDescription(String description) throws CodedException {
      this.description = description;
   }

   public void setAttendee(String attendee) throws CodedException {
      this.attendee = attendee;
   }

   public void setSummary(String summary) throws CodedException {
      this.summary = summary;
   }

   public void setTrigger(String trigger) throws CodedException {
      this.trigger = trigger;
   }

   public void setRepeat(int repeat) throws CodedException {
      this.repeat = repeat;
   }

   public int getAction() {
      return this.action;
   }

   public String getAttachment() {
      return this.attachment;
   }

   public String getFormatType() {
      return this.formatType;
   }

   public String getDuration() {
      return this.duration;
   }

   public String getDescription() {
      return this.description;
   }

   public String getSummary() {
      return this.summary;
   }

   public String getAttendee() {
      return this.attendee;
   }

   public String getTrigger() {
      return this.trigger;
   }

   public int getRepeat() {
      return this.repeat;
   }

   public void parseFrom(IcalReader reader, String path) throws CodedException {
      IcalPropertyReader propertyReader = new IcalPropertyReader();
      String actionName = propertyReader.readValue(reader, path, "/ACTION");
      this.setDuration(propertyReader.readValue(reader, path, "/DURATION"));
      this.setDescription(propertyReader.readValue(reader, path, "/DESCRIPTION"));
      this.setAttendee(propertyReader.readValue(reader, path, "/ATTENDEE"));
      this.setSummary(propertyReader.readValue(reader, path, "/SUMMARY"));
      this.setTrigger(propertyReader.readValue(reader, path, "/TRIGGER"));
      this.setAttachment(propertyReader.readValue(reader, path, "/ATTACH"));
      this.setRepeat(propertyReader.toInt(propertyReader.readValue(reader, path, "/REPEAT")));
      if(actionName.equals("AUDIO")) {
         this.setAction(1);
      } else if(actionName.equals("DISPLAY")) {
         this.setAction(2);
      } else if(actionName.equals("EMAIL")) {
         this.setAction(3);
      } else {
         this.setAction(0);
      }

      String attachPath = path + "/ATTACH";

      try {
         reader.moveTo(attachPath);
         this.setFormatType(reader.getAttribute("FMTTYPE"));
      } catch (CodedException e) {
         ;
      }

   }

   public String serialize() {
      IcalBuffer buffer = new IcalBuffer();
      if(this.getAction() == 0) {
         return "";
      } else if(this.trigger.length() == 0) {
         throw new CodedException(702, "A Trigger is required for each alarm.");
      } else if(this.duration.length() > 0 && this.repeat == 0) {
         throw new CodedException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");
      } else if(this.duration.length() == 0 && this.repeat > 0) {
         throw new CodedException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");
      } else {
         String params = "";
         if(this.getFormatType().length() > 0) {
            params = "FMTTYPE=" + this.getFormatType().trim();
         }

         IcalWriter.writeProperty(buffer, "BEGIN", "VALARM");
         IcalWriter.writeProperty(buffer, "TRIGGER", this.getTrigger());
         IcalWriter.writeProperty(buffer, "DURATION", this.getDuration());
         IcalWriter.writeIntProperty(buffer, "REPEAT", this.getRepeat());
         switch(this.getAction()) {
         case 1:
            IcalWriter.writeProperty(buffer, "ACTION", "AUDIO");
            IcalWriter.writePropertyWithParams(buffer, "ATTACH", this.getAttachment(), params);
            break;
         case 2:
            IcalWriter.writeProperty(buffer, "ACTION", "DISPLAY");
            IcalWriter.writeProperty(buffer, "DESCRIPTION", this.getDescription());
            break;
         case 3:
            IcalWriter.writeProperty(buffer, "ACTION", "EMAIL");
            IcalWriter.writeProperty(buffer, "SUMMARY", this.getSummary());
            IcalWriter.writeProperty(buffer, "DESCRIPTION", this.getDescription());
            IcalWriter.writeProperty(buffer, "ATTENDEE", this.getAttendee());
            IcalWriter.writePropertyWithParams(buffer, "ATTACH", this.getAttachment(), params);
            break;
         default:
            throw new CodedException(222, "Invalid action encountered when building an alarm.");
         }

         IcalWriter.writeProperty(buffer, "END", "VALARM");
         return buffer.getText();
      }
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   public static AlarmComponent copy(Object source) {
      if(source == null) {
         return null;
      } else {
         AlarmComponent result = new AlarmComponent();
         if(source instanceof AlarmComponent) {
            AlarmComponent other = (AlarmComponent)source;
            result.attachment = other.attachment;
            result.formatType = other.formatType;
            result.duration = other.duration;
            result.description = other.description;
            result.attendee = other.attendee;
            result.summary = other.summary;
            result.trigger = other.trigger;
            result.action = other.action;
            result.repeat = other.repeat;
         }

         return result;
      }
   }

   public static boolean areEqual(Object left, Object right) {
      AlarmComponent first;
      if(left == null) {
         first = new AlarmComponent();
      } else {
         first = (AlarmComponent)left;
      }

      AlarmComponent second;
      if(right == null) {
         second = new AlarmComponent();
      } else {
         second = (AlarmComponent)right;
      }

      return first.attachment.equals(second.attachment) && first.formatType.equals(second.formatType) && first.duration.equals(second.duration) && first.description.equals(second.description) && first.attendee.equals(second.attendee) && first.summary.equals(second.summary) && first.trigger.equals(second.trigger) && first.action == second.action && first.repeat == second.repeat;
   }
}
