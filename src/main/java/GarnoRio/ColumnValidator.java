package GarnoRio;

/** Marker interface of a column's value check (ColumnBinding.validator). */
interface ColumnValidator {
}
