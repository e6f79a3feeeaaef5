package GarnoRio;

/** A procedure's return-status result of a remoting server (traced as OK). */
class ReturnStatusMessage {
}
