package GarnoRio;

interface TimeSource {
	long nowMillis();
}
