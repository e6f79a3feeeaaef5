package GarnoRio;

/** A GeneralName alternative whose (implicit) tag the caller sets; its contents are the name. */
class OctetValue extends AttributeFactoryBase {
}
