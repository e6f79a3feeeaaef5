package GarnoRio;

/** Marker type of the protocol description a PacketWriter is made with. */
interface ProtocolDescriptor {
}
