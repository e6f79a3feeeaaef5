/*
 * Presets a TypedValue through setIntWithFlag(9, 6, false) and sets an indent of 3.
 */
package GarnoRio;

class DefaultSequenceSettings extends TypedValue
{
  public DefaultSequenceSettings()
  {
    setIntWithFlag(9, 6, false);

    indent = 3;
  }
}
