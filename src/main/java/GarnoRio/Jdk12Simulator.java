package GarnoRio;

/** The JDK simulator for JDK 1.2 and later. */
class Jdk12Simulator extends JdkSimulator {
}
