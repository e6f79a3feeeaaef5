package GarnoRio;

/** The platform socket and file settings that SocketTuner implements. */
interface SocketConfigurer {
}
