package GarnoRio;

/** The JDK simulator for JDK 1.4 and later. */
class Jdk14Simulator extends JdkSimulator {
}
