/*
 * Two integer flag values; FLAG_ON is the default verbosity and the threshold for passing a log
 * file.
 */
package GarnoRio;

class ConnectionFlags
{
  static final int FLAG_OFF = 0;
  static final int FLAG_ON = 1;
}
