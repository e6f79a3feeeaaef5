package GarnoRio;

class DefaultCallback extends CallbackBase {
}
