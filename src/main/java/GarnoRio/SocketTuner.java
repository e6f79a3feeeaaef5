/*
 * Platform helper that applies buffer sizes to sockets, creates and connects datagram sockets,
 * creates temporary files and opens files at a set length. Buffer sizes of 2048 or less are
 * ignored and leave the socket's current size unchanged. isSupported reports false for every
 * datagram socket.
 */
package GarnoRio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class SocketTuner implements SocketConfigurer {
   public boolean isSupported(DatagramSocket socket) {
      return false;
   }

   public void setReceiveBufferSize(Socket socket, int size) throws SocketException {
      // Only sizes above 2048 are applied; e.g. 1024 is skipped and 4096 is set.
      if(size > 2048) {
         socket.setReceiveBufferSize(size);
      }

   }

   public void setSendBufferSize(Socket socket, int size) throws SocketException {
      if(size > 2048) {
         socket.setSendBufferSize(size);
      }

   }

   public DatagramSocket createDatagramSocket(InetAddress address, int port, boolean reuse) throws IOException {
      return new DatagramSocket(port, address);
   }

   public void connect(DatagramSocket socket, InetAddress address, int port) throws IllegalArgumentException, SecurityException {
      socket.connect(address, port);
   }

   public void setDatagramReceiveBufferSize(DatagramSocket socket, int size) throws SocketException {
      if(size > 2048) {
         socket.setReceiveBufferSize(size);
      }

   }

   public void setDatagramSendBufferSize(DatagramSocket socket, int size) throws SocketException {
      if(size > 2048) {
         socket.setSendBufferSize(size);
      }

   }

   public void setPacketData(DatagramPacket packet, byte[] data, int offset, int length) {
      packet.setData(data, offset, length);
   }

   public File createTempFile() throws CodedException2 {
      return this.createTempFileIn((String)null);
   }

   public File createTempFileIn(String directory) throws CodedException2 {
      try {
         File dir = null;
         // A directory that is empty or does not exist leaves dir null, so File.createTempFile
         // uses the system temporary directory.
         if(directory != null && directory.length() > 0) {
            dir = new File(directory);
            if(!dir.exists()) {
               dir = null;
            }
         }

         // Files are named with the prefix ipw and, because the suffix is null, the default .tmp
         // suffix.
         File tempFile = File.createTempFile("ipw", (String)null, dir);
         return tempFile;
      } catch (IOException e) {
         String message = "Error creating temporary file: " + CodedException2.describe(e);
         // IO failures become code 285, with the cause described in the message.
         throw new CodedException2(285, message);
      }
   }

   public File[] listRoots() {
      return File.listRoots();
   }

   public RandomAccessFile openFile(String path, long length) throws IOException {
      // Opens for reading and writing, creating the file if it is absent, then sets its length to
      // exactly the given value, truncating or extending it, with the file pointer left at that
      // length.
      RandomAccessFile file = new RandomAccessFile(path, "rw");
      file.seek(length);
      file.setLength(length);
      return file;
   }
}
