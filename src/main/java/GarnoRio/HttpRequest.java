package GarnoRio;

/** The request a script run starts from (a ResultFactory makes the run's _input item from it). */
interface HttpRequest {
}
