package GarnoRio;

interface ResultCallback {
    void handle(ConnectorSource source);
}
