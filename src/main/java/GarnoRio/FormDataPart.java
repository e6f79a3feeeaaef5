/*
 * Describes one form-data part whose content comes from a file path, an InputStream or a byte
 * array. Every constructor funnels into the four-argument one. It applies the file and the name
 * only when they are non-empty, prefers bytes over a stream when both are given, and sets the
 * form-data disposition. Byte content is wrapped in a ByteArrayInputStream, kept in bytesStream
 * and handed to the superclass as content, so getInputStream can tell byte content from a caller's
 * stream.
 */
package GarnoRio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

public class FormDataPart extends PartBase {
   private ByteArrayInputStream bytesStream = null;
   private String contentType = "";

   public FormDataPart() {
      this("", "", (InputStream)null, (byte[])null);
   }

   public FormDataPart(String name, String file) {
      this(name, file, (InputStream)null, (byte[])null);
   }

   public FormDataPart(String name, InputStream stream) {
      this(name, "", stream, (byte[])null);
   }

   public FormDataPart(String name, byte[] bytes) {
      this(name, "", (InputStream)null, bytes);
   }

   public FormDataPart(String name, String file, InputStream stream, byte[] bytes) {
      if(file.length() > 0) {
         this.setFile(file);
      }

      if(name.length() > 0) {
         this.setName(name);
      }

      if(bytes != null && bytes.length > 0) {
         this.setBytes(bytes);
      } else if(stream != null) {
         this.setStream(stream);
      }

      this.setDisposition("form-data");
   }

   @Override
   protected String getExtraHeaders() {
      return "";
   }

   public String getFile() {
      return this.getFilePath();
   }

   public InputStream getInputStream() {
      // Returns null when the content came from setBytes, otherwise the stream set as content.
      return this.bytesStream != null?null:this.getContent();
   }

   public void setFile(String path) {
      this.setFilePath(path);
      // Only the last path component becomes the file name, e.g. /tmp/a/report.pdf gives
      // report.pdf.
      this.setFileName((new File(path)).getName());
      this.setDisposition("form-data");
   }

   public void setStream(InputStream stream) {
      this.setContent(stream);
   }

   public void setBytes(byte[] bytes) {
      this.setBytes(bytes, 0, bytes != null?bytes.length:0);
   }

   /**
    * Any earlier byte stream is closed and dropped first; with null bytes or a length of zero no
    * new stream is created.
    */
   public void setBytes(byte[] bytes, int offset, int length) {
      this.closeBytes();
      if(bytes != null && length > 0) {
         this.bytesStream = new ByteArrayInputStream(bytes, offset, length);
         this.setContent(this.bytesStream);
      }

   }

   /**
    * Closing a ByteArrayInputStream has no effect, so any exception from it is ignored.
    */
   private void closeBytes() {
      if(this.bytesStream != null) {
         try {
            this.bytesStream.close();
         } catch (Exception e) {
         }

         this.bytesStream = null;
      }

   }

   public String getContentType() {
      return this.contentType;
   }

   public void setContentType(String contentType) {
      // null is stored as an empty string, so getContentType returns "" rather than null.
      if(contentType == null) {
         this.contentType = "";
      } else {
         this.contentType = contentType;
      }

   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
