package GarnoRio;

class DefaultTask extends TaskBase {
}
