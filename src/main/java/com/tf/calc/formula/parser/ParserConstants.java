/*
 * Integer token kinds, along with tokenImage, an array of printable images indexed by kind. Error
 * text built from a kind looks up that position, as ParseException does with its image table, so a
 * constant's value and its image's place in the array must agree. Some kinds, such as 2, 3 and 32
 * to 34, have images but no named constant here.
 */
package com.tf.calc.formula.parser;

/**
 * Token Kinds
 */
public interface ParserConstants
{
	
    /**
     * End of File
     */
    public static final int EOF = 0;
    /**
     * " "
     */
    public static final int SPACE = 1;
    /**
     * \n
     */
    public static final int NEWLINE = 4;
    /**
     * *
     */
    public static final int MULTIPLY = 5;
    /**
     * /
     */
    public static final int DIVIDE = 6;
    /**
     * +
     */
    public static final int PLUS = 7;
    /**
     * -
     */
    public static final int MINUS = 8;
    /**
     * %
     */
    public static final int PERCENT = 9;
    /**
     * ^
     */
    public static final int CIRCOMFLEX = 10;
    /**
     * =
     */
    public static final int EQ = 11;
    /**
     * <>
     */
    public static final int NEQ = 12;
    /**
     * <
     */
    public static final int LT = 13;
    /**
     * >
     */
    public static final int GT = 14;
    /**
     * <=
     */
    public static final int LET = 15;
    /**
     * >=
     */
    public static final int GET = 16;
    /**
     * &
     */
    public static final int AMPERSAND = 17;
    /**
     * :
     */
    public static final int COLON = 18;
    /**
     * ,
     */
    public static final int COMMA = 19;
    /**
     * {
     */
    public static final int LEFTBARKET = 20;
    /**
     * }
     */
    public static final int RIGHTBARKET = 21;
    /**
     * (
     */
    public static final int LEFTPAREN = 22;
    /**
     * )
     */
    public static final int RIGHTPAREN = 23;
    
    /**
     * Kinds 24 to 31 have no doc comment; their images are at positions 24 to 31 of tokenImage.
     */
    public static final int FUNCTION = 24;
    
    public static final int SHEETNAME = 25;
    
    public static final int NUMBER = 26;
    
    public static final int STAR = 27;
    
    public static final int EXP = 28;
    
    public static final int FLOAT = 29;
    
    public static final int INTEGER = 30;
    
    public static final int DIGIT = 31;
    
    /**
     * Kinds 32 to 34 are skipped here; tokenImage holds generic "token of kind" placeholders for
     * them.
     */
    public static final int STRING = 35;
    
    
    /**
     * The NULL error 
     */
    public static final int ERROR_NULL = 36;
    /**
     * The DIV0 error 
     */
    public static final int ERROR_DIV0 = 37;
    /**
     * The VALUE error 
     */
    public static final int ERROR_VALUE = 38;
    /**
     * The REF error 
     */
    public static final int ERROR_REF = 39;
    /**
     * The NAME error 
     */
    public static final int ERROR_NAME = 40;
    /**
     * The NUM error 
     */
    public static final int ERROR_NUM = 41;
    /**
     * The N/A error 
     */
    public static final int ERROR_NA = 42;
    /**
     * The boolean type.
     */
    public static final int TRUE = 43;
    /**
     * The boolean type.
     */
    public static final int FALSE = 44;
    
    public static final int RCREF = 45;
    
    public static final int POS = 46;
    
    public static final int NAME = 47;
    
    public static final int LETTER = 48;
    
    public static final int UDIGIT = 49;

    /**
     * Same values as EOF and SPACE under a second name.
     */
    public static final int EOF_KIND = 0;
    public static final int SPACE_KIND = 1;

    /**
     * Entry k is the image for kind k, so inserting or removing an entry shifts every later kind
     * and garbles error messages. Entries 2 and 3 (carriage return and tab) and the three after
     * UDIGIT (kinds 50 to 52) have no named constant in this interface.
     */
    String[] tokenImage = { 
    		"<EOF>",	// 0
    		"\" \"",	// 1
    		"\"\\r\"",	// 2
    		"\"\\t\"",	// 3
    		"\"\\n\"",	// 4
    		
    		"<MULTIPLY>",	// 5
    		"<DIVIDE>",
    		"<PLUS>",
    		"<MINUS>",
    		"<PERCENT>",	// 9
    		
    		"<CIRCOMFLEX>",	// 10
    		"<EQ>",
    		"<NEQ>",
    		"<LT>",
    		"<GT>",	// 14
    		
    		"<LET>",	// 15
    		"<GET>",
    		"<AMPERSAND>",
    		"<COLON>",
    		"<COMMA>",	// 19
    		
    		"<LEFTBARKET>",	// 20
    		"<RIGHTBARKET>",
    		"<LEFTPAREN>",
    		"<RIGHTPAREN>",
    		"<FUNCTION>",	// 24
    		
    		"<SHEETNAME>",	// 25
    		"<NUMBER>",
    		"<STAR>",
    		"<EXP>",
    		"<FLOAT>",
    		
    		"<INTEGER>",	// 30
    		"<DIGIT>",
    		"<token of kind 32>",
    		"<token of kind 33>",
    		"<token of kind 34>",
    		
    		"<STRING>", 	// 35
            "<ERROR_NULL>",
      		"<ERROR_DIV0>",
            "<ERROR_VALUE>",
            "<ERROR_REF>", 	// 39
      		
            "<ERROR_NAME>",	// 40
      		"<ERROR_NUM>",
      		"<ERROR_NA>",
      		"<TRUE>",
      		"<FALSE>",
      		
      		"<RCREF>",	// 45
      		"<POS>",
      		"<NAME>",
      		"<LETTER>",
      		"<UDIGIT>",
      		
    		"\"@\"",
    		"\"\\uff20\"",
    		"\";\""
    		};
}
