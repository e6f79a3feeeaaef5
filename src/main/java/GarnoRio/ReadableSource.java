/*
 * A subtype of BaseSource that adds no members of its own.
 */
package GarnoRio;

public interface ReadableSource extends BaseSource {
}
