package com.tf.calc.formula.parser;

import java.io.IOException;

/**
 * Splits a formula text into tokens for FormulaParser. The text uses the default symbols (the
 * localizer has translated it): '.' as decimal point, ',' between arguments and array columns,
 * ';' between array rows. It ends with '\r', which gives a NEWLINE token; every token after that
 * is EOF.
 * <p>
 * Images: a function name without its '(' (FUNCTION), a sheet prefix without its '!' but with its
 * quotes (SHEETNAME), a text constant without its quotes and with doubled quotes made single
 * (STRING). Spaces are skipped; argCount counts the skipped spaces until the parser takes them.
 */
public class TokenSource implements ParserConstants {

	private static final String[] ERROR_NAMES = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };

	private static final int AT = 50;
	private static final int FULLWIDTH_AT = 51;
	private static final int SEMICOLON = 52;

	private Formula formula;

	private boolean ended;

	/** Spaces skipped before the tokens read since the parser last took the count. */
	public int argCount;

	public TokenSource(Formula formula) {
		reset(formula);
	}

	public void reset(Formula formula) {
		this.formula = formula;
		ended = false;
		argCount = 0;
	}

	/** Reads the next token. */
	public Token newToken() {
		if (ended) {
			return make(EOF, "", formula.getPosition(), formula.getPosition());
		}
		try {
			return readToken();
		} catch (IOException e) {
			ended = true;
			return make(EOF, "", formula.getPosition(), formula.getPosition());
		}
	}

	private Token readToken() throws IOException {
		char c = formula.beginToken();
		while (c == ' ' || c == '\t' || c == '\n' || c == '\u3000') {
			argCount++;
			c = formula.beginToken();
		}
		int start = formula.getPosition();
		switch (c) {
		case '\r':
			ended = true;
			return make(NEWLINE, "\r", start, start);
		case '*':
			return make(MULTIPLY, "*", start, start);
		case '/':
			return make(DIVIDE, "/", start, start);
		case '+':
			return make(PLUS, "+", start, start);
		case '-':
			return make(MINUS, "-", start, start);
		case '%':
			return make(PERCENT, "%", start, start);
		case '^':
			return make(CIRCOMFLEX, "^", start, start);
		case '=':
			return make(EQ, "=", start, start);
		case '&':
			return make(AMPERSAND, "&", start, start);
		case ':':
			return make(COLON, ":", start, start);
		case ',':
			return make(COMMA, ",", start, start);
		case ';':
			return make(SEMICOLON, ";", start, start);
		case '{':
			return make(LEFTBARKET, "{", start, start);
		case '}':
			return make(RIGHTBARKET, "}", start, start);
		case '(':
			return make(LEFTPAREN, "(", start, start);
		case ')':
			return make(RIGHTPAREN, ")", start, start);
		case '@':
			return make(AT, "@", start, start);
		case '\uff20':
			return make(FULLWIDTH_AT, "\uff20", start, start);
		case '<': {
			char n = formula.readChar();
			if (n == '>') {
				return make(NEQ, "<>", start, start + 1);
			}
			if (n == '=') {
				return make(LET, "<=", start, start + 1);
			}
			formula.backup(1);
			return make(LT, "<", start, start);
		}
		case '>': {
			char n = formula.readChar();
			if (n == '=') {
				return make(GET, ">=", start, start + 1);
			}
			formula.backup(1);
			return make(GT, ">", start, start);
		}
		case '"':
			return readString(start);
		case '#':
			return readError(start);
		case '\'':
			return readQuotedName(start);
		default:
			break;
		}
		if (isDigit(c) || c == '.') {
			return readNumber(c, start);
		}
		if (isNameStart(c)) {
			return readName(c, start);
		}
		throw new TokenException("unexpected character '" + c + "'", start);
	}

	private Token make(int kind, String image, int begin, int end) {
		Token t = new Token(kind, image);
		t.beginColumn = begin;
		t.endColumn = end;
		return t;
	}

	/** "text" with "" for a quote inside. */
	private Token readString(int start) throws IOException {
		StringBuffer sb = new StringBuffer();
		while (true) {
			char c = formula.readChar();
			if (c == '\r') {
				formula.backup(1);
				throw new TokenException("unterminated text", start);
			}
			if (c == '"') {
				char n = formula.readChar();
				if (n == '"') {
					sb.append('"');
					continue;
				}
				formula.backup(1);
				break;
			}
			sb.append(c);
		}
		return make(STRING, sb.toString(), start, formula.getPosition());
	}

	private Token readError(int start) throws IOException {
		StringBuffer sb = new StringBuffer("#");
		for (int len = 1; len < 8; len++) {
			char c = formula.readChar();
			if (c == '\r') {
				formula.backup(1);
				break;
			}
			sb.append(Character.toUpperCase(c));
			String text = sb.toString();
			for (int i = 0; i < ERROR_NAMES.length; i++) {
				if (ERROR_NAMES[i].equals(text)) {
					return make(ERROR_NULL + i, ERROR_NAMES[i], start, formula.getPosition());
				}
			}
		}
		throw new TokenException("unknown error constant", start);
	}

	/** 'sheet name'! or a quoted external reference such as 'C:\dir\[book.xls]Sheet1'!. */
	private Token readQuotedName(int start) throws IOException {
		StringBuffer sb = new StringBuffer("'");
		while (true) {
			char c = formula.readChar();
			if (c == '\r') {
				formula.backup(1);
				throw new TokenException("unterminated sheet name", start);
			}
			if (c == '\'') {
				char n = formula.readChar();
				if (n == '\'') {
					sb.append("''");
					continue;
				}
				sb.append('\'');
				if (n == '!') {
					return make(SHEETNAME, sb.toString(), start, formula.getPosition());
				}
				formula.backup(1);
				return make(NAME, sb.toString(), start, formula.getPosition());
			}
			sb.append(c);
		}
	}

	/** Digits with an optional fraction and exponent: 12, 1.5, .5, 1E+3, 2.5e-4. */
	private Token readNumber(char first, int start) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(first);
		boolean point = first == '.';
		char c;
		while (true) {
			c = formula.readChar();
			if (isDigit(c)) {
				sb.append(c);
			} else if (c == '.' && !point) {
				point = true;
				sb.append(c);
			} else {
				break;
			}
		}
		if (c == 'e' || c == 'E') {
			char n = formula.readChar();
			int read = 1;
			StringBuffer exp = new StringBuffer();
			exp.append('E');
			if (n == '+' || n == '-') {
				exp.append(n);
				n = formula.readChar();
				read++;
			}
			if (isDigit(n)) {
				while (isDigit(n)) {
					exp.append(n);
					n = formula.readChar();
				}
				formula.backup(1);
				sb.append(exp);
				return make(NUMBER, sb.toString(), start, formula.getPosition());
			}
			formula.backup(read + 1);
			return make(NUMBER, sb.toString(), start, formula.getPosition());
		}
		if (isNamePart(c) && c != '.' && !point) {
			// a name such as 1st or a row reference followed by letters is read as a name
			StringBuffer rest = new StringBuffer(sb.toString());
			while (isNamePart(c)) {
				rest.append(c);
				c = formula.readChar();
			}
			formula.backup(1);
			return finishName(rest.toString(), start);
		}
		formula.backup(1);
		return make(NUMBER, sb.toString(), start, formula.getPosition());
	}

	private Token readName(char first, int start) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(first);
		boolean bracket = first == '[';
		char c;
		while (true) {
			c = formula.readChar();
			if (c == '[') {
				bracket = true;
				sb.append(c);
			} else if (c == ']' && bracket) {
				bracket = false;
				sb.append(c);
			} else if (bracket && c != '\r') {
				sb.append(c);
			} else if (isNamePart(c)) {
				sb.append(c);
			} else {
				break;
			}
		}
		String text = sb.toString();
		if (c == '(') {
			return make(FUNCTION, text, start, formula.getPosition());
		}
		if (c == '!') {
			return make(SHEETNAME, text, start, formula.getPosition());
		}
		if (c == ':') {
			String second = readSecondSheet(text);
			if (second != null) {
				return make(SHEETNAME, text + ":" + second, start, formula.getPosition());
			}
		}
		formula.backup(1);
		return finishName(text, start);
	}

	/**
	 * "Sheet1:Sheet3!A1": the name after the colon, when '!' follows it, is a second sheet name and
	 * is returned with the '!' consumed. Otherwise (a range such as A1:B2) nothing is consumed and
	 * null is returned.
	 */
	private String readSecondSheet(String first) throws IOException {
		if (isCellReference(first)) {
			return null;
		}
		int read = 0;
		StringBuffer sb = new StringBuffer();
		char c = formula.readChar();
		read++;
		while (isNamePart(c)) {
			sb.append(c);
			c = formula.readChar();
			read++;
		}
		if (c == '!' && sb.length() > 0) {
			return sb.toString();
		}
		formula.backup(read);
		return null;
	}

	private Token finishName(String text, int start) {
		String upper = text.toUpperCase();
		if (upper.equals("TRUE")) {
			return make(TRUE, text, start, formula.getPosition());
		}
		if (upper.equals("FALSE")) {
			return make(FALSE, text, start, formula.getPosition());
		}
		if (text.indexOf('[') >= 0) {
			return make(RCREF, text, start, formula.getPosition());
		}
		return make(NAME, text, start, formula.getPosition());
	}

	/** A1, $A$1, AB12: letters then digits, each part optionally absolute. */
	private static boolean isCellReference(String s) {
		int i = 0;
		int n = s.length();
		if (i < n && s.charAt(i) == '$') {
			i++;
		}
		int letters = 0;
		while (i < n && Character.isLetter(s.charAt(i)) && s.charAt(i) < 128) {
			i++;
			letters++;
		}
		if (letters == 0 || letters > 3) {
			return false;
		}
		if (i < n && s.charAt(i) == '$') {
			i++;
		}
		int digits = 0;
		while (i < n && isDigit(s.charAt(i))) {
			i++;
			digits++;
		}
		return digits > 0 && i == n;
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_' || c == '$' || c == '\\' || c == '[';
	}

	private static boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.' || c == '\\' || c == '?';
	}
}
