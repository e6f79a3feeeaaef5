/*
 * Subclass of TransformWriter with no members of its own.
 */
package GarnoRio;

class TransformWriterAdapter extends TransformWriter {
}
