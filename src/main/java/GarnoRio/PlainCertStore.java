/*
 * Declares no members; all behavior comes from CurrentDateFunction.
 */
package GarnoRio;

public class PlainCertStore extends CurrentDateFunction
{
}
