package GarnoRio;

/** The base of the value holders (NamedValue2); cloneable, as NamedValue2.clone() calls super.clone(). */
abstract class ValueBase implements Cloneable {
}
