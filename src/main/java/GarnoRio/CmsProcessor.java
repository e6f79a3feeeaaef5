/*
 * Declares an interface that only inherits ComponentEvents and adds no members.
 */
package GarnoRio;

public interface CmsProcessor extends ComponentEvents
{

}
