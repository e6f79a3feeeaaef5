/*
 * Empty subclass of GeneratorBase that adds no members of its own.
 */
package GarnoRio;

public class FreshbooksDefault extends GeneratorBase{
	
}
