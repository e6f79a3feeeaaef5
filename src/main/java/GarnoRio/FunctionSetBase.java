package GarnoRio;

/** The base of the script engine's function sets (AbstractFunctionSet extends it); the first commit names no member. */
abstract class FunctionSetBase {
}
