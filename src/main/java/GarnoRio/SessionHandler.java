package GarnoRio;

/** A session of a component (ExecutionConfig.handler); the remoting server's sessions extend it. */
abstract class SessionHandler {
}
