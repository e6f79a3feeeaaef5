package GarnoRio;

/** What the kernel knows of the running JDK's generation (ExecutionConfig picks one at start). */
abstract class JdkSimulator {
}
