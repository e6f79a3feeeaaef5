/*
 * Adds nothing to StreamHandler but a public no-argument constructor.
 */
package GarnoRio;

class StreamBase extends StreamHandler
{
   public StreamBase()
   {
   }
}
