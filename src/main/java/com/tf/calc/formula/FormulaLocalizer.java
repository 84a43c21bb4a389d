/*
 * Rewrites locale-specific separators in typed formula text using two LocaleSymbols sets, and
 * returns the input as is when the two sets match. Otherwise translateChars scans the characters:
 * it skips quoted strings, hands array constants to skipBrace, and rewrites decimal and list
 * separators. It throws when it meets a thousand separator or a decimal separator that is not
 * bounded by digits and operators.
 */
package com.tf.calc.formula;

import com.tf.xcom.format.LocaleSymbols;

import java.util.Locale;

class FormulaLocalizer {

	LocaleSymbols localeSymbols;
	LocaleSymbols defaultSymbols;
	
	
	private final FormulaParser owner;

	public FormulaLocalizer(FormulaParser owner) {
		this.owner = owner;
		
		localeSymbols = new LocaleSymbols(new Locale("",""));
		defaultSymbols = new LocaleSymbols();
	}
	
	/**
	 * Works on a new array made from the string.
	 */
	public final String translate(String formula) throws Exception{
		if(defaultSymbols.matches(localeSymbols)){
			return formula;
		}else{
			char[] charArray = formula.toCharArray();
			char[] chars = translateChars(charArray, defaultSymbols, localeSymbols);
			return new String(chars);
		}
	}
	
	/**
	 * The given array itself is modified and returned.
	 */
	public final char[] translate(char[] chars) throws Exception{
		if(defaultSymbols.matches(localeSymbols)){
			return chars;
		}else{
			return translateChars(chars, defaultSymbols, localeSymbols);
		}
	}
	
	private char[] translateChars(char[] chars, LocaleSymbols src, LocaleSymbols dest) throws Exception{
		
		final char srcThousandSeparator 	= src.getThousandSeparator();
		final char srcDecimalSeparator 		= src.getDecimalSeparator();
		final char srcListSeparator			= src.getListSeparator();
		final char srcArrayColSeparator 	= src.getArrayColumnSeparator();
		
		final char destListSeparator		= dest.getListSeparator();
		final char destArrayColSeparator	= dest.getArrayColumnSeparator();
		final char destDecimalSeparator		= dest.getDecimalSeparator();
		final char destThousandSeparator	= dest.getThousandSeparator();
		
		// Quotes and braces are checked first, so separators inside strings and array constants
		// are not handled here. The decimal check comes before the list check, so a character
		// equal to both is taken as decimal.
		for(int i=0; i<chars.length; i++){
			char ch = chars[i];
			if(ch == '\"'){
				i = skipString(chars, i);
			}else if(ch == '{'){ // array constant
				i = skipBrace(chars, i, src, dest);
			}else if(ch == srcDecimalSeparator){
				if(!isOperandBoundary(chars, i)){
					throw new Exception();
				}
				chars[i] = '.';
			}else if(ch == srcListSeparator){
				chars[i] = destListSeparator;
			}else if(ch == srcThousandSeparator){
				throw new Exception();
			}
		}
		
		return chars;
	}
	
	/**
	 * Checks that the digits on each side of start run up to an operator or to an end of the
	 * array. In 1,5+2 with ',' at index 1, the left scan reaches the start and the right scan
	 * stops at '+', giving true; in A1,5 the left scan meets 'A' and gives false.
	 */
	private boolean isOperandBoundary(char[] chars, int start){
		// half-width plus, space, semi-colon, ampersand, comma, minus,
		// asterisk, division, modulo, power, equals, parentheses
		
		for(int i=start-1; i>=0; i--){
			final char ch = chars[i];
			if(Character.isDigit(ch)){
				continue;
			}else if(isOperatorChar(ch)){
				break;
			}else{
				return false;
			}
		}
		
		for(int i=start+1; i<chars.length; i++){
			final char ch = chars[i];
			if(Character.isDigit(ch)){
				continue;
			}else if(isOperatorChar(ch)){
				break;
			}else{
				return false;
			}
		}
		
		return true;
	}
	
	private boolean isOperatorChar(char ch){
		
		return ch == ' ' 		|| 
				ch == '+'  		|| 
				ch == ';' 		|| 
				ch == '&' 		|| 
				ch == ',' 		|| 
				ch == '-' 		|| 
				ch == '*' 		|| 
				ch == '/' 		|| 
				ch == '%' 		|| 
				ch == '^' 		||
				ch == '=' 		||
				ch == '(' 		||
				ch == ')';
	}
	
	/**
	 * Rewrites decimal and column separators from the opening brace onward and returns the index
	 * of the closing brace, or the last index when there is none; the caller's loop then steps
	 * past it.
	 */
	private int skipBrace(char[] chars, int start, LocaleSymbols src, 
			LocaleSymbols dest) throws Exception{
		final char srcDecimalSeparator = src.getDecimalSeparator();
		final char srcArrayColSeparator = src.getArrayColumnSeparator();
		final char destArrayColSeparator = dest.getArrayColumnSeparator();
		final char destDecimalSeparator = dest.getDecimalSeparator();
		
		int i = start;
		
		while(i < chars.length-1){
			char ch = chars[i];
			if(ch == '}'){
				return i;
			}else if(ch == '\"'){
				i = skipString(chars, i);
			}else if(ch == srcDecimalSeparator){
				if(!isOperandBoundary(chars, i)){
					throw new Exception();
				}
				chars[i] = destDecimalSeparator;
			}else if(ch == srcArrayColSeparator){
				chars[i] = destArrayColSeparator;
			}
			i++;
		}
		return chars.length -1;
	}
	
	/**
	 * Returns the index of the closing quote, or the last index for an unterminated string.
	 * Stopping one before the end keeps the chars[i+1] read in bounds.
	 */
	private int skipString(char[] chars, int start){
		
		int i = start+1;
		while(i < chars.length -1){
			char ch = chars[i];
			if(ch == '"'){
				// a doubled quote is an escaped quote inside the string
				if(chars[i+1] == '"'){
					i++;
				}else{
					return i;
				}
			}
			
			i++;
		}
		
		return chars.length -1;
	}
}
