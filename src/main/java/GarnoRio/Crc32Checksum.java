package GarnoRio;

/** The CRC-32 of the gzip trailer: the JDK's CRC32 as a Checksum. */
class Crc32Checksum extends java.util.zip.CRC32 implements Checksum {
}
