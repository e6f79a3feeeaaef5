/*
 * A public StreamBase subclass that adds no members of its own.
 */
package GarnoRio;

public class FreshbooksBaseStream extends StreamBase
{
}
