package GarnoRio;

class BaseStreamStub extends BaseStream {
}
