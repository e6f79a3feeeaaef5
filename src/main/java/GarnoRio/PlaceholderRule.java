/*
 * Package-private subclass of TransformWriter that declares no members.
 */
package GarnoRio;

class PlaceholderRule
	extends TransformWriter
{
}
