package GarnoRio;

interface ByteSink {
    public void write(byte[] b, int pos, int count);
}
