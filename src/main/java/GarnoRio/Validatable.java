package GarnoRio;

/** Marker interface of objects that validate their settings (ConnectionContext). */
interface Validatable {
}
