package GarnoRio;

/** The growable byte and character buffer under the name some files use. */
class BoundedBuffer extends TextBuffer {
}
