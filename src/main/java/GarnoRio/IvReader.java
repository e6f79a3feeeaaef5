package GarnoRio;

/** The RC2 parameters (Rc2Parameters) under the name the CMS decryptor uses. */
class IvReader extends Rc2Parameters {
}
