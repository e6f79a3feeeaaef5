package GarnoRio;

/** The JDK simulator for JDK 1.1 and later. */
class Jdk11Simulator extends JdkSimulator {
}
