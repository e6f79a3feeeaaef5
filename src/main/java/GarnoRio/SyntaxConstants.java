package GarnoRio;

class SyntaxConstants {
   public static final String OPEN_BRACKET = "[";
   public static final String CLOSE_BRACKET = "]";
   public static final String SEMICOLON = ";";
   public static final String HASH = "#";
   public static final char EQUALS = 61;
   public static final char COLON = 58;
}
