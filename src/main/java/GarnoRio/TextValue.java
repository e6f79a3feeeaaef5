package GarnoRio;

/** A GeneralName alternative whose (implicit) tag the caller sets; its contents are the name. */
class TextValue extends AttributeFactoryBase {
}
