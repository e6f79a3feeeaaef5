package GarnoRio;

/** ErrorFactory under the name some files use (format: "{0}"-style messages). */
class MessageFormatter extends ErrorFactory {
}
