/*
 * Builds a tree of typed nodes from a tokenized formula by recursive descent, with one method per
 * precedence level: comparison, concatenation, additive, multiplicative, exponent, intersection,
 * union, range and operand. A second chain of ...Term methods handles function arguments and skips
 * the union level, so there kind 19 ends an argument. Tokens are pulled lazily from tokenSource
 * into a linked chain headed by currentToken; consume, fetchType and lookAhead walk and extend
 * that chain, and a probe that reads ahead without consuming checks for a signed kind 25 prefix.
 * Node-building methods open a group on the shared NodeStack, parse their parts and then reduce
 * the group with a count of child nodes. Callers run beginParse before parseFormula and afterwards
 * read hasError, getErrorCode and the error span: some errors are recorded and parsing goes on,
 * while others throw a ParseException whose expected-token sets come from createError.
 */
package com.tf.calc.formula.parser;

import com.tf.calc.formula.FunctionTable;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccfilter.ptgs.PtgConstants;
import com.tf.ccformula.ErrorValue;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.ccutil.NumberParser;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Every parse method shares this state: the token chain position, the cached lookahead kind, the
 * node stack, the error span and the bookkeeping that createError reads. One instance is reused
 * across formulas through beginParse, resetFormula or resetSource, so two parses cannot run on the
 * same instance at once.
 */
public class FormulaParser implements TypeConstants, PtgConstants, ParserConstants
{
	/** The formula being parsed */
	SimpleCharStream charStream;
	
	/** Stack for building the parse tree during parsing */
	protected NodeStack builder = new NodeStack();
	
	/** Error tracking */
	private int errorCode;
	/**
	 * Character span of the latest recorded error, in charStream buffer positions; each new error
	 * overwrites the span, so only the last one survives.
	 */
	private int errorStart;
	private int errorEnd;
	/**
	 * Set by the catch blocks that recover and go on, so hasError can be true even when
	 * parseFormula returned normally.
	 */
	private boolean errorFlag;

	/** Position tracking during parsing - used for error reporting */
	private int tokenPos;
	private int pendingCount;
	/**
	 * Marks an absent closing token that has been noted but not yet flagged. parseParenthesized
	 * sets it together with errorFlag, parseFunctionCall sets errorFlag only when it finds this
	 * already true, and beginParse clears it.
	 */
	private boolean deferredError;
	
	private static final boolean DEBUG = DebugFlags.ENABLED;
	
	/**
	 * Gets the error start.
	 * @return the error start
	 */
	public final int getErrorStart()
	{
		// Reads 1 after beginParse until an error records a real position.
		return errorStart;
	}
	
	/**
	 * Gets the error end.
	 * @return the error end
	 */
	public final int getErrorEnd()
	{
		// Reads bufferSize - 2 after beginParse until an error records a real position.
		return errorEnd;
	}
	
	/**
	 * Maps an operator token kind to its ptg type.
	 */
	private int toPtgType(Token token){
		// Turns the kind of an operator token that has already been consumed into the node type
		// passed to setType. Some kinds keep their number and others are renumbered: kind 7 gives
		// 3, kind 12 gives 14, and any kind not listed gives 0. parseComparison, parseAdditive,
		// parseMultiplicative and their Term twins call this, so each kind they accept needs a
		// case here.
		switch(token.kind){
			case 5: 
				return 5;
			case 6:
				return 6;
			case 7:
				return 3;
			case 8:
				return 4;
			case 11:
				return 11;
			case 12:
				return 14;
			case 13:
				return 9;
			case 14:
				return 13;
			case 15:
				return 10;
			case 16:
				return 12;
			default:
				return 0;
		}
	}
	
  /** 
   * Starts parsing the given character stream.
   */
  public final void beginParse(SimpleCharStream formula) 
  {
    // The order matters: the error fields are set first, then resetFormula empties the token chain
    // and the node stack so nothing from the previous formula carries over. The cast requires the
    // stream to also be a Formula, or a ClassCastException is thrown before any parsing starts.
    charStream = formula;
    errorFlag = !true;
    errorCode = -1;
    errorStart = 1;
    // The default span leaves off both ends of the buffer: with bufferSize 10 it runs from 1 to 8.
    errorEnd = charStream.bufferSize - 2;
    resetFormula((Formula)charStream);
    deferredError = false;
  } 
  
  /** 
    * Determines whether an error occured during parsing. 
    */
  public final boolean hasError() 
  { 
    return errorFlag; 
  } 
  
  /** 
   * Returns the integer that describes the type of error that was detected during 
   * parsing. Typically this error describes why the formula is invalid.
   */
  public final int getErrorCode() 
  { 
    return errorCode; 
  }
  
	public final void onBegin()
	{
	}

	public final void onEnd()
	{
	}

	/**
	 * @param func A function to be validated
	 * @param funcname The name of the function that <code>func</code> represents.
	 * @param prev A boolean value that indicates whether the last argument is present.
	 * @param argCount The number of argument separators found during parsing.
	 * @exception ParseException 
	 */
  private void validateFunction(FuncPtg func, Token funcname, boolean prev, int argCount) throws ParseException 
	{
		// An empty last argument, e.g. "SUM(1,)", gets a missing-argument node.
		if(!prev && argCount != 0) { 
			// Pushes a childless type 22 node as the final argument. This runs when
			// parseFunctionCall ends after a separator with no argument and without reaching kind
			// 23, because its own kind 23 branch already pushes the node and sets hasArgs.
			ExpressionToken expr = new ExpressionToken(0);
			expr.setType(22);
			builder.openGroup(expr);
			builder.reduceGroup(expr, 0);
		}

		String funcname0 = funcname.image;
		// A name that is not in the table but that isLocalName accepts gets index 13, which then
		// takes the same parameter-count check as table entries if isValidIndex accepts it.
		int argno = FunctionTable.indexOf(funcname0);
		
		if (argno == -1) {
			if(FunctionTable.isLocalName(funcname0)){
				argno = 13;
			}
		}
		
		// Turns the separator count into an argument count. No arguments and no separators gives
		// 0; otherwise the result is one more than the separators, so a call with two separators
		// gives 3. The byte cast wraps counts above 127 to negative values.
		argCount = (byte)((!prev && argCount == 0) ? 0 : argCount+1);

		// Set the function call parameter info in the FUNC Ptg
		func.setType(33);
		func.setText(funcname.image);
		func.setValue(tokenSource.argCount);
		tokenSource.argCount = 0;
		
		// Determine if the parameter count is valid
		if (FunctionTable.isValidIndex(argno)) {
			// Throws after setting errorCode 19 when there are more arguments than getMaxParams
			// allows, and 18 when there are fewer than getMinParams. The span starts at tokenPos,
			// which was last set after the function name or after an operator inside the
			// arguments, and ends at the current buffer position.
			AbstractFunction func1 = FunctionTable.getFunction(funcname0);
			if (func1.getMaxParams() < argCount) {
				errorCode = 19;
				errorStart = tokenPos;
				errorEnd = charStream.bufferPosition;
				throw new ParseException();
			}
			if (func1.getMinParams() > argCount) {
				errorCode = 18;
				errorStart = tokenPos;
				errorEnd = charStream.bufferPosition;
				throw new ParseException();
			}
		}
	}

  /**
   * Parses a whole formula: a leading marker, an expression and the end of input.
   */
  public final ExpressionToken parseFormula() throws ParseException 
  { 
    // The root group is opened before the leading token is checked, so everything the comparison
    // chain pushes becomes its children when the finally block reduces it.
    ExpressionToken parseToken = new ExpressionToken(0);
    boolean scopeOpen = true;
    builder.openGroup(parseToken);
    try {
      try {
        // The formula must start with one of kinds 7, 8, 11, 50 or 51; that token is consumed and
        // no node is built for it. Any other kind records expectedAt[0] and goes through
        // consume(-1) to createError, with the explicit throw after it as a backstop.
        switch ((lookahead == -1) ? fetchType() : lookahead) {
        case 7:
          consume(7);
          break;
        case 8:
          consume(8);
          break;
        case 11:
          consume(11);
          break;
        case 50:
          consume(50);
          break;
        case 51:
          consume(51);
          break;
        default:
          expectedAt[0] = tokenCount;
          consume(-1);
          throw new ParseException();
        }
        parseComparison();
        // Kind 4 must follow the whole expression, so any tokens left over make consume fail here.
        consume(4);
      }
      catch(ParseException e) {
        // Only when no earlier step has set an error code and the failing token is kind 11 does
        // the error become code 14, spanning that token's image: an image of length 2 starting at
        // position 5 gives the span 5 to 6. The exception is rethrown in both cases.
        if(errorCode == -1 && e.currentToken.kind == 11) {
          errorFlag = false;
          errorStart = charStream.getPosition();
          errorEnd = errorStart+e.currentToken.image.length()-1;
          errorCode = 14;
        }
        throw e;
      }
    }
    catch (Throwable thrown) {
      // A failed parse discards the open root group through closeGroup, and clearing scopeOpen
      // keeps the finally block from also reducing it. The rethrow keeps the original type: only a
      // RuntimeException, a ParseException or an Error can reach this point.
      if (scopeOpen) {
        builder.closeGroup(parseToken);
        scopeOpen = false;
      }
      else {
        builder.pop();
      }
      if (thrown instanceof RuntimeException) {
        throw (RuntimeException) thrown;
      }
      if (thrown instanceof ParseException) {
        throw (ParseException) thrown;
      }
      throw (Error) thrown;
    }
    finally {
      if (scopeOpen) {
        // On success the root takes every node the expression left on the stack, because
        // reduceGroupIf is called with true.
        builder.reduceGroupIf(parseToken, true);
      }
    }

    return parseToken;
  }

  /**
   * Parses comparison operators.
   */
  public final void parseComparison() throws ParseException 
  { 
    // Operands chain to the left: each pass of the loop joins the node built so far with the next
    // concatenation result, so three operands and two operators give ((a op b) op c). The inner
    // switch consumes the same kind the outer switch saw, because lookahead stays cached between
    // the two reads.
    Token t0 = null;
    int p1 = 0;
    parseConcat();
    while (true) {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16: {
        switch ((lookahead == -1) ? fetchType() : lookahead) {
        case 11:
          t0 = consume(11);
          break;
        case 12:
          t0 = consume(12);
          break;
        case 13:
          t0 = consume(13);
          break;
        case 14:
          t0 = consume(14);
          break;
        case 15:
          t0 = consume(15);
          break;
        case 16:
          t0 = consume(16);
          break;
        default:
          expectedAt[2] = tokenCount;
          consume(-1);
          throw new ParseException();
        }
        // The count in tokenSource.argCount after the operator is kept as the node's space-before
        // value and then zeroed. tokenPos marks the position just after the operator and is used
        // for error spans.
        p1 = tokenSource.argCount;
        tokenSource.argCount = 0;
        tokenPos = charStream.bufferPosition;
        try {
          parseConcat();
          ExpressionToken parseToken0 = new ExpressionToken(0);
          boolean scopeOpen = true;
          builder.openGroup(parseToken0);
          try {
            // Reducing with 2 makes the operator node take the left operand and the right operand
            // just pushed. The type is set after the reduce and only changes the node that is
            // already on the stack.
            builder.reduceGroup(parseToken0, 2);
            scopeOpen = false;
            parseToken0.setType(toPtgType(t0));
            parseToken0.setSpaceBefore(p1);
          }
          finally {
            if (scopeOpen) {
              builder.reduceGroup(parseToken0, 2);
            }
          }
        }
				catch(ParseException e) {
					// Record the error and go on with the next operator
					errorFlag = true;
					// A failing right operand does not stop the parse. The error is flagged with a
					// span of one step starting just after the operator, no operator node is
					// built, and the loop looks for the next operator. The left operand stays on
					// the stack on its own.
					errorStart = tokenPos;
					errorEnd = errorStart+1;
				}
        break;
      }
      default:
        expectedAt[1] = tokenCount;
        return;
      }
    }
  }

  /**
   * Parses the concatenation operator.
   */
  public final void parseConcat() throws ParseException 
  {
    // Works like parseComparison for the single kind 17, building type 8 nodes over additive
    // operands, and recovers the same way when the right side fails.
    int p1 = 0;
    parseAdditive();
    while (true) { 
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 17:
        consume(17);
        p1 = tokenSource.argCount; 

        tokenSource.argCount = 0;
        tokenPos = charStream.bufferPosition;
        try {
          parseAdditive();
          ExpressionToken parseToken0 = new ExpressionToken(0);
          boolean scopeOpen = true;
          builder.openGroup(parseToken0);
          try {
            builder.reduceGroup(parseToken0, 2);
            scopeOpen = false; 
            parseToken0.setType(8); 
            parseToken0.setSpaceBefore(p1);
          }
          finally {
            if (scopeOpen) {
              builder.reduceGroup(parseToken0, 2);
            }
          }
        }
				catch(ParseException e) {
					// Record the error and go on with the next operator
					errorFlag = true;
					errorStart = tokenPos;
					errorEnd = errorStart+1;
				}
        break;
      default:
        expectedAt[3] = tokenCount;
        return;
      }
    }
  }

  /**
   * Parses the additive operators.
   */
  public final void parseAdditive() throws ParseException 
  {
    // Accepts kinds 7 and 8 as binary operators between multiplicative operands. parseUnary
    // returns as soon as the token after its first operand is 7 or 8, which is how those kinds
    // reach this loop instead of starting an intersection operand.
    Token t0 = null;
    int p1 = 0;
    parseMultiplicative();
    while (true) {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 7:
      case 8: {
        switch ((lookahead == -1) ? fetchType() : lookahead) {
        case 7:
          t0 = consume(7);
          break;
        case 8:
          t0 = consume(8);
          break;
        default:
          expectedAt[5] = tokenCount;
          consume(-1);
          throw new ParseException();
        }
        p1 = tokenSource.argCount;
        tokenSource.argCount = 0;
        tokenPos = charStream.bufferPosition;
        try {
          parseMultiplicative();
          ExpressionToken parseToken0 = new ExpressionToken(0);
          boolean scopeOpen = true;
          builder.openGroup(parseToken0);
          try {
            builder.reduceGroup(parseToken0, 2);
            scopeOpen = false;
            parseToken0.setType(toPtgType(t0));
            parseToken0.setSpaceBefore(p1);
          }
          finally {
            if (scopeOpen) {
              builder.reduceGroup(parseToken0, 2);
            }
          }
        }
				catch(ParseException e) {
					// Record the error and go on with the next operator
					errorFlag = true;
					errorStart = tokenPos;
					errorEnd = errorStart+1;
				}
        break;
      }
      default:
        expectedAt[4] = tokenCount;
        return;
      }
    }
  }

  /**
   * Parses the multiplicative operators.
   */
  public final void parseMultiplicative() throws ParseException 
  {
    // Kinds 5 and 6 join exponent-level operands, and toPtgType keeps their numbers as the node
    // types 5 and 6.
    Token t0 = null;
    int p1 = 0;
    parseExponent();
    while (true) {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 5:
      case 6: {
        switch ((lookahead == -1) ? fetchType() : lookahead) {
        case 5:
          t0 = consume(5);
          break;
        case 6:
          t0 = consume(6);
          break;
        default:
          expectedAt[7] = tokenCount;
          consume(-1);
          throw new ParseException();
        }
        p1 = tokenSource.argCount;
        tokenSource.argCount = 0;
        tokenPos = charStream.bufferPosition;
        try {
          parseExponent();
          ExpressionToken parseToken0 = new ExpressionToken(0);
          boolean scopeOpen = true;
          builder.openGroup(parseToken0);
          try {
            builder.reduceGroup(parseToken0, 2);
            scopeOpen = false;
            parseToken0.setType(toPtgType(t0));
            parseToken0.setSpaceBefore(p1);
          }
          finally {
            if (scopeOpen) {
              builder.reduceGroup(parseToken0, 2);
            }
          }
        }
				catch(ParseException e) {
					// Record the error and go on with the next operator
					errorFlag = true;
					errorStart = tokenPos;
					errorEnd = errorStart+1;
				}
        break;
      }
      default:
        expectedAt[6] = tokenCount;
        return;
      }
    }
  }

  /**
   * Parses the exponent operator.
   */
  public final void parseExponent() throws ParseException 
  {
    // Kind 10 operands are joined left to right like the other levels, so a chain of three gives
    // ((a op b) op c) with type 7 nodes, not a right-nested tree.
    int p0 = 0;
    parseUnary();
    while (true) {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 10:
        consume(10);
        p0 = tokenSource.argCount;
        tokenSource.argCount = 0;
        tokenPos = charStream.bufferPosition;
        try {
          parseUnary();
          ExpressionToken parseToken0 = new ExpressionToken(0);
          boolean scopeOpen = true;
          builder.openGroup(parseToken0);
          try {
            builder.reduceGroup(parseToken0, 2);
            scopeOpen = false;
            parseToken0.setType(7);
            parseToken0.setSpaceBefore(p0);
          }
          finally {
            if (scopeOpen) {
              builder.reduceGroup(parseToken0, 2);
            }
          }
        }
				catch(ParseException e) {
					// Record the error and go on with the next operator
					errorFlag = true;
					errorStart = tokenPos;
					errorEnd = errorStart+1;
				}
        break;
      default:
        expectedAt[8] = tokenCount;
        return;
      }
    }
  }

  /**
   * Parses operands separated by spaces (intersection).
   */
  public final void parseUnary() throws ParseException
  {
    // Intersection has no operator token: any token that can start an operand, coming right after
    // an operand, starts another one.
    parsePercent();
    // The 7 or 8 check is made once, on the token after the first operand, so a formula that goes
    // on with 7 or 8 there is left to parseAdditive. Once an intersection has been built, a 7 or 8
    // met in the loop is taken as the start of the next operand.
    Token first = lookAhead(1);
    if (first.kind == 7 || first.kind == 8) return;
    while (true) {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 7:
      case 8:
      case 20:
      case 22:
      case 24:
      case 25:
      case 26:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 47: {
        parsePercent();
        ExpressionToken parseToken0 = new ExpressionToken(0);
        boolean scopeOpen = true;
        builder.openGroup(parseToken0);
        try {
          builder.reduceGroup(parseToken0, 2);
          scopeOpen = false;
          parseToken0.setType(15);
          // Stores one less than the count, floored at zero: a count of 3 gives 2 and a count of 0
          // gives 0.
          parseToken0.setSpaceBefore(Math.max(0, tokenSource.argCount-1));
          tokenSource.argCount = 0;
        }
        finally {
          if (scopeOpen) {
            builder.reduceGroup(parseToken0, 2);
          }
        }
        break;
      }
      default:
        expectedAt[9] = tokenCount;
        return;
      }
    }
  }

  /**
   * Parses references separated by commas (union).
   */
  public final void parsePercent() throws ParseException
  {
    // Kind 19 joins reference operands into type 16 nodes here. Function arguments go through
    // parseUnaryTerm, which calls parseReference directly and never reaches this method, so inside
    // a call kind 19 ends an argument. A parenthesized group inside a call goes back through
    // parseComparison and so can still use it here.
    parseReference();
    while (true) {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 19: {
        consume(19);
        // The count read right after kind 19 is saved before parseReference runs, because the
        // operand's own nodes read and zero tokenSource.argCount.
        int p0 = tokenSource.argCount;
        tokenSource.argCount = 0;
        parseReference();
        ExpressionToken parseToken0 = new ExpressionToken(0);
        boolean scopeOpen = true;
        builder.openGroup(parseToken0);
        try {
          builder.reduceGroup(parseToken0, 2);
          scopeOpen = false;
          parseToken0.setType(16);
          parseToken0.setSpaceBefore(p0);
        }
        finally {
          if (scopeOpen) {
            builder.reduceGroup(parseToken0, 2);
          }
        }
        break;
      }
      default:
        expectedAt[10] = tokenCount;
        return;
      }
    }
  }

  /**
   * Parses an optionally sheet-qualified operand and its ranges.
   * Returns whether a sheet range was built.
   */
  public final boolean parseReference() throws ParseException
  {
    // ranged becomes true only when a type 59 sheet range node is built; parseUnaryTerm uses that
    // result to decide whether to skip its own type 26 wrapping.
    boolean ranged = false;
    Token parseToken0 = null;
    int signCount = 0;
    int p0 = 0;
    boolean sheetRef = false;
    String sheet2 = null;
    Token tok = null;
    // The probe reads ahead without consuming to see whether zero or more kind 7 or 8 tokens
    // followed by a kind 25 token come next. Only then are the signs and the kind 25 token
    // consumed here; otherwise all of it is left to parseRange.
    if (probeExpression(Integer.MAX_VALUE)) {
      while (true) {
        switch ((lookahead == -1) ? fetchType() : lookahead) {
        case 7:
        case 8: {
          switch ((lookahead == -1) ? fetchType() : lookahead) {
          case 7:
            tok = consume(7);
            break;
          case 8:
            tok = consume(8);
            break;
          default:
            expectedAt[12] = tokenCount;
            consume(-1);
            throw new ParseException();
          }
          // Each sign becomes a childless type 18 or 19 node pushed on the stack and counted in
          // signCount, so the default branch below can later hang the operand beneath them.
          ExpressionToken signToken = new ExpressionToken(0);
          boolean scopeOpen = true;
          builder.openGroup(signToken);
          try {
            builder.reduceGroup(signToken, 0);
            scopeOpen = false;
            signToken.setType((tok.kind == 7) ? 18 : 19);
            signToken.setSpaceBefore(tokenSource.argCount);
            tokenSource.argCount = 0;
            signCount++;
          }
          finally {
            if (scopeOpen) {
              builder.reduceGroup(signToken, 0);
            }
          }
          continue;
        }
        default: {
          expectedAt[11] = tokenCount;

          // A "first:last" sheet name is split into two sheet name tokens.
          if (currentToken.kind == 25 && currentToken.next.kind == 25 && currentToken.next.image.indexOf(":") != -1) {
            sheetRef = true;
            sheet2 = currentToken.next.image.substring(currentToken.next.image.indexOf(":")+1);
            currentToken.next.image = currentToken.next.image.substring(0,currentToken.next.image.indexOf(":"));
          }
          parseToken0 = consume(25);
          if (currentToken.kind == 25 && currentToken.next != null && currentToken.next.kind == 25 && currentToken.next.image.indexOf(":") != -1) {
            sheetRef = true;
            sheet2 = currentToken.next.image.substring(currentToken.next.image.indexOf(":")+1);
            currentToken.next.image = currentToken.next.image.substring(0,currentToken.next.image.indexOf(":"));
          }
          // The consumed token is retyped to 47 and its successor is replaced by a new kind 25
          // token carrying sheet2. That new token has no successor, so the tokens after it come
          // from fresh calls to tokenSource.newToken.
          if(sheetRef){
            currentToken.kind = 47;
            currentToken.next = new Token();
            currentToken.next.kind = 25;
            currentToken.next.image = sheet2;
          }

          // The consumed kind 25 token becomes a type 35 node holding its text, and it stays on
          // the stack below the nodes that parseRange pushes next.
          StringPtg parseToken01 = new StringPtg(2);
          boolean scopeOpen = true;
          builder.openGroup(parseToken01);
          try {
            builder.reduceGroupIf(parseToken01, true);
            scopeOpen = false;
            parseToken01.setType(35);
            parseToken01.setText(parseToken0.image);
          }
          finally {
            if (scopeOpen) {
              builder.reduceGroupIf(parseToken01, true);
            }
          }
          break;
        }
        }
        break;
      }
    }

    // parseRange pushes the operand, preceded by another type 35 node when the next token is kind
    // 25.
    parseRange();

		if(sheetRef){
			// Clearing parseToken0 keeps the default branch below from wrapping again. The four
			// top nodes are popped, the last pushed coming off first, and attached in push order
			// as children 0 to 3 of one type 59 node. That node is pushed back with a reduce count
			// of 0 because its children are already set.
			parseToken0 = null;
			// The two sheet names and the two operands become one sheet range node.
			ExpressionToken expr = new ExpressionToken(0);
			
			BaseNode val2 = (BaseNode) builder.pop();
			BaseNode val1 = (BaseNode) builder.pop();
			BaseNode sheetToken2 = (BaseNode) builder.pop();
			BaseNode sheetToken1 = (BaseNode) builder.pop();
			
			builder.openGroup(expr);
			
			sheetToken1.setParent(expr);
			expr.setChild(sheetToken1, 0);
			
			sheetToken2.setParent(expr);
			expr.setChild(sheetToken2, 1);
			
			val1.setParent(expr);
			expr.setChild(val1, 2);
			
			val2.setParent(expr);
			expr.setChild(val2, 3);
			
			builder.reduceGroup(expr, 0);
			ranged = true;
			
			expr.setType(59);
		}
    while (true) {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 18: {
        // Kind 18 joins the node built so far with the next parseRange result into a type 17 node.
        // Both are popped here, expr1 being the right side and expr2 the left.
        consume(18);
        p0 = tokenSource.argCount;
        tokenSource.argCount = 0;
        parseRange();
        ExpressionToken parseToken0x = new ExpressionToken(0);
        boolean scopeOpen = true;
        BaseNode expr1 = (BaseNode) builder.pop();
        BaseNode expr2 = (BaseNode) builder.pop();
        boolean areaorname = false;
				
        try {        	
					// When both sides are type 35 or type 31 nodes, they become the two children
					// directly. Otherwise the left node keeps its place and its first child moves
					// down under the new node together with the right side: a node W with child a,
					// joined to b, becomes W over type 17 (a, b).
					if ((expr2.getType() == 35 || expr2.getType() == 31) &&
							(expr1.getType() == 31 || expr1.getType() == 35))
						areaorname = true;
					if (!areaorname) {
						builder.openGroup(expr2);
						BaseNode subElem = (BaseNode) expr2.getChild(0);
						subElem.setParent(parseToken0x);
						parseToken0x.setChild(subElem, 0);

						expr1.setParent(parseToken0x);
						parseToken0x.setChild(expr1, 1);

						parseToken0x.close();

						parseToken0x.setParent(expr2);
						expr2.setChild(parseToken0x, 0);

						builder.reduceGroup(expr2, 0);

						parseToken0x.setType(17);
					} else {
						builder.openGroup(parseToken0x);
						
						expr2.setParent(parseToken0x);
						parseToken0x.setChild(expr2, 0);

						expr1.setParent(parseToken0x);
						parseToken0x.setChild(expr1, 1);
						builder.reduceGroup(parseToken0x, 0);
						
						parseToken0x.setType(17);
					}
          scopeOpen = false;
          parseToken0x.setSpaceBefore(p0);
        }
				finally {
          if (scopeOpen) {
            builder.reduceGroup(parseToken0x, 2);
          }
        }
        break;
      }
      default:
        expectedAt[13] = tokenCount;

        // A leading name and its operand are joined under one node,
        // with the sign nodes put back above it.
        if (parseToken0 != null) {
          // A consumed kind 25 token with no sheet range is joined with its operand into a type 26
          // node, and the sign nodes pushed earlier are then popped and chained above it. With
          // signs s1 then s2, the result is s1 over s2 over the type 26 node, so the first sign is
          // outermost, and the whole chain is pushed back as one node.
          ExpressionToken parseToken0x = new ExpressionToken(0);
          parseToken0x.setType(26);
          builder.openGroup(parseToken0x);
          builder.reduceGroup(parseToken0x, 2);
          ParseNode curNode = builder.pop();
          for (int i = 0; i < signCount; i++) {
            ParseNode parent = builder.pop();
            parent.setChild(curNode, 0);
            curNode.setParent(parent);
            curNode = parent;
          }
          builder.openGroup(curNode);
          builder.reduceGroup(curNode, 0);
        }

        return ranged;
      }
    }
  }


  /**
   * Parses leading signs, an optional sheet name, an operand and trailing percent signs.
   */
  public final void parseRange() throws ParseException 
  {
    // p1 counts the leading signs, each pushed as a childless type 18 or 19 node. After the
    // operand is parsed they are popped and chained above it as in parseReference, with the first
    // sign outermost.
    Token p0 = null;
    int p1 = 0;
    while (true) {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 7:
      case 8: {
        switch ((lookahead == -1) ? fetchType() : lookahead) {
        case 7:
          p0 = consume(7);
          break;
        case 8:
          p0 = consume(8);
          break;
        default:
          expectedAt[15] = tokenCount;
          consume(-1);
          throw new ParseException();
        }
        ExpressionToken parseToken0 = new ExpressionToken(0);
        boolean scopeOpen = true;
        builder.openGroup(parseToken0);
        try {
          builder.reduceGroup(parseToken0, 0);
          scopeOpen = false;
          parseToken0.setType((p0.kind == 7) ? 18 : 19);
          parseToken0.setSpaceBefore(tokenSource.argCount);
          tokenSource.argCount = 0;
          p1++;
        }
        finally {
          if (scopeOpen) {
            builder.reduceGroup(parseToken0, 0);
          }
        }
        break;
      }
      default: {
        expectedAt[14] = tokenCount;
        // Checks the token after the last consumed one; a kind 25 token there becomes a type 35
        // node pushed before the operand. The switch after it only records expectedAt[14] for
        // error messages and consumes nothing.
        if (currentToken.next.kind==25)
        {
          Token parseToken01 = consume(25);
          StringPtg parseToken0 = new StringPtg(2);
          boolean scopeOpen = true;
          builder.openGroup(parseToken0);
          try {
            builder.reduceGroupIf(parseToken0, true);
            scopeOpen = false;
            parseToken0.setType(35);
            parseToken0.setText(parseToken01.image);
          }
          finally {
            if (scopeOpen) {
              builder.reduceGroupIf(parseToken0, true);
            }
          }
          switch ((lookahead == -1) ? fetchType() : lookahead) {
          case 7:
          case 8:
            break;
          default:
            expectedAt[14] = tokenCount;
            break;
          }
        }
        parseOperand();
        // The operand is popped before the signs so that it becomes the innermost child. With no
        // signs the loop does nothing and the operand is simply pushed back.
        ParseNode curNode = builder.pop();
        for (int i = 0; i < p1; i++) {
          ParseNode parent = builder.pop();
          parent.setChild(curNode, 0);
          curNode.setParent(parent);
          curNode = parent;
        }
        builder.openGroup(curNode);
        builder.reduceGroup(curNode, 0);
        while (true) {
          switch ((lookahead == -1) ? fetchType() : lookahead) {
          // Each trailing kind 9 wraps the node built so far in a type 20 node reduced with count
          // 1, so two of them give type 20 over type 20 over the operand.
          case 9: {
            consume(9);
            ExpressionToken parseToken00 = new ExpressionToken(0);
            boolean scopeOpen = true;
            builder.openGroup(parseToken00);
            try {
              builder.reduceGroup(parseToken00, 1);
              scopeOpen = false; 
              parseToken00.setType(20); 
              parseToken00.setSpaceBefore(tokenSource.argCount);
              tokenSource.argCount=0;
            }
            finally {
              if (scopeOpen) {
                builder.reduceGroup(parseToken00, 1);
              }
            }
            break;
          }
          default:
            expectedAt[16] = tokenCount;
            return;
          }
        }
      }
      }
    }
  }


  /**
   * Parses a literal, a parenthesized expression or a function call.
   */
  public final void parseOperand() throws ParseException 
  {

    // Chooses by the next kind alone: 22 starts a parenthesized group, 24 a function call, and the
    // listed constant and name kinds go to parseLiteral. Kind 25 is not accepted here, because
    // parseRange consumes such a token before calling in.
    switch ((lookahead == -1) ? fetchType() : lookahead) {
    case 20:
    case 26:
    case 35:
    case 36:
    case 37:
    case 38:
    case 39:
    case 40:
    case 41:
    case 42:
    case 43:
    case 44:
    case 45:
    case 47:
      parseLiteral();
      break;
    case 22:
      parseParenthesized();
      break;
    case 24:
      parseFunctionCall();
      break;
    default:
      expectedAt[17] = tokenCount;
      consume(-1);
      throw new ParseException();
    }
  }

  /**
   * Parses an expression in parentheses.
   */
  public final void parseParenthesized() throws ParseException 
  { 
    // The group is opened before kind 22 is consumed so that the inner expression becomes its
    // single child when the finally block reduces with count 1; this is why scopeOpen stays true
    // on success.
    AttrPtg parseToken0 = new AttrPtg(3);
    boolean scopeOpen = true;
    builder.openGroup(parseToken0);
    int p0 = 0;
    try {
      consume(22);
      p0 = tokenSource.argCount;
      tokenSource.argCount = 0;
      parseComparison();
      try {
        // An absent kind 23 is recorded rather than thrown. errorFlag and deferredError are set,
        // the span ends one position before the current one, and the group is still completed. The
        // finally block stores type 21, the saved space count, and the count read after the
        // closing token as the node value.
        consume(23);
      }
      catch (ParseException e) {
        errorFlag = true;
        deferredError = true;
        errorStart = tokenPos;
        errorEnd = charStream.bufferPosition-1;
      }

      finally {
        parseToken0.setType(21);
        parseToken0.setSpaceBefore(p0);
        parseToken0.setValue(tokenSource.argCount);
        tokenSource.argCount = 0;
      }
    }
    catch (Throwable thrown) {
      if (scopeOpen) {
        builder.closeGroup(parseToken0);
        scopeOpen = false;
      }
      else {
        builder.pop();
      }
      if (thrown instanceof RuntimeException) {
        throw (RuntimeException) thrown;
      }
      if (thrown instanceof ParseException) {
        throw (ParseException) thrown;
      }
      throw (Error) thrown;
    }
    finally {
      if (scopeOpen) {
        builder.reduceGroup(parseToken0, 1);
      }
    }
  }

  /**
   * Parses a function name followed by its comma separated arguments.
   */
  public final void parseFunctionCall() throws ParseException 
  { 
    // The call node is opened before the name is consumed, so every argument node and every type
    // 22 placeholder pushed below becomes its child when reduceGroupIf runs.
    FuncPtg parseToken0 = new FuncPtg(4);
    boolean scopeOpen = true;
    builder.openGroup(parseToken0);
    Token t0 = null;
    // numArgs counts kind 19 separators, hasArgs tells whether the latest slot holds an argument,
    // and emptyFunc tells whether a separator was the last thing seen.
    int numArgs = 0;
    boolean hasArgs = false;
    boolean emptyFunc = false;
    try {
      t0 = consume(24);
      parseToken0.setSpaceBefore(tokenSource.argCount);
      tokenSource.argCount = 0;
      tokenPos = charStream.bufferPosition;

      // The name is upper-cased with Locale.US before lookup, so the table sees the same spelling
      // whatever the case of the input or the default locale.
      t0.image = t0.image.toUpperCase(Locale.US);

      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 7:
      case 8:
      case 20:
      case 22:
      case 24:
      case 25:
      case 26:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 47:
        parseArgument();
        hasArgs = true;
        emptyFunc = false;
        break;
      default:
        expectedAt[18] = tokenCount;
        break;
      }
      while (true) {
        switch ((lookahead == -1) ? fetchType() : lookahead) {
        case 19: {
          // A separator with nothing before it pushes a type 22 placeholder for the empty slot. A
          // call holding only two separators gets placeholders for the first two slots here and
          // for the third at kind 23, so validateFunction counts 3 arguments.
          emptyFunc = true;
          consume(19);
          numArgs++;
          if (!hasArgs) {
            ExpressionToken parseToken01 = new ExpressionToken(0);
            parseToken01.setType(22);
            builder.openGroup(parseToken01);
            builder.reduceGroup(parseToken01, 0);
          }
          hasArgs = false;
          switch ((lookahead == -1) ? fetchType() : lookahead) {
          case 7:
          case 8:
          case 20:
          case 22:
          case 24:
          case 25:
          case 26:
          case 35:
          case 36:
          case 37:
          case 38:
          case 39:
          case 40:
          case 41:
          case 42:
          case 43:
          case 44:
          case 45:
          case 47:
            parseArgument();
            hasArgs = true;
            emptyFunc = false;
            continue;
          default:
            expectedAt[20] = tokenCount;
            continue;
          }
        }
        case 23:
          // A closing token right after a separator adds the placeholder for the empty last slot
          // and sets hasArgs, so validateFunction does not add a second one.
          if (!hasArgs && emptyFunc) {
            ExpressionToken parseToken01 = new ExpressionToken(0);
            parseToken01.setType(22);
            builder.openGroup(parseToken01);
            builder.reduceGroup(parseToken01, 0);
            hasArgs = true;
          }
          expectedAt[19] = tokenCount;
          break;
        default:
          expectedAt[19] = tokenCount;
          break;
        }
        try {
          consume(23);
        }
        catch (ParseException e) {
          // An absent closing token sets errorFlag only if one was already deferred; the first
          // such case is just deferred. If the function needs at least one parameter, the call
          // fails with code 17 instead. Otherwise the arguments are still checked and the method
          // returns with the group open, and the finally block reduces it.
          if (deferredError)
            errorFlag = true;
          else
            deferredError = true;
          errorStart = tokenPos;
          errorEnd = charStream.bufferPosition;
                    
          String funcname = t0.image;
          int argno = FunctionTable.indexOf(funcname);
          if (argno == -1) {
            if(FunctionTable.isLocalName(funcname)){
              argno = 13;
            }
          }
          if ((FunctionTable.isValidIndex(argno)) && (FunctionTable.getFunction(funcname).getMinParams()>0)) {
            errorCode = 17;
            errorStart = tokenPos;
            errorEnd = charStream.bufferPosition;
            throw new ParseException();
          }  
          validateFunction(parseToken0, t0, hasArgs, numArgs);
          return;
        }
        // On success the group is reduced before validateFunction runs. A count error thrown there
        // reaches the catch with scopeOpen false, so the finished node is popped instead of the
        // group being closed.
        builder.reduceGroupIf(parseToken0, true);
        scopeOpen = false;
        validateFunction(parseToken0, t0, hasArgs, numArgs);
        return;
      }
    }
    catch (Throwable thrown) {
      if (scopeOpen) {
        builder.closeGroup(parseToken0);
        scopeOpen = false;
      }
      else {
        builder.pop();
      }
      if (thrown instanceof RuntimeException) {
        throw (RuntimeException) thrown;
      }
      if (thrown instanceof ParseException) {
        throw (ParseException) thrown;
      }
      throw (Error) thrown;
    }
    finally {
      if (scopeOpen) {
        builder.reduceGroupIf(parseToken0, true);
      }
    }
  }


  /**
   * Parses an array, number, string, error, boolean or name.
   */
  public final void parseLiteral() throws ParseException 
  {
    // tokenPos records the position before a number is consumed, so error spans set afterwards
    // start there.
    switch ((lookahead == -1) ? fetchType() : lookahead) {
    case 20:
      parseArray();
      break;
    case 26:
      tokenPos = charStream.bufferPosition;
      parseNumber();
      break;
    case 35:
      parseString();
      break;
    case 36:
    case 37:
    case 38:
    case 39:
    case 40:
    case 41:
    case 42:
      parseConstant();
      break;
    case 43:
    case 44:
      parseBoolean();
      break;
    case 45:
    case 47:
      parseNameRef();
      break;
    default:
      expectedAt[21] = tokenCount;
      consume(-1);
      throw new ParseException();
    }
  }

  /**
    * Parses a name or reference.
    */
  public final void parseNameRef() throws ParseException 
  {
    // Kinds 45 and 47 both become type 35 nodes with the token text. This is the same type used
    // for kind 25 nodes and tested by the range branch in parseReference.
    StringPtg parseToken0 = new StringPtg(2);
    boolean scopeOpen = true;
    builder.openGroup(parseToken0);
    Token t = null;
    try {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 45:
        t = consume(45);
        break;
      case 47:
        t = consume(47);
        break;
      default:
        expectedAt[22] = tokenCount;
        consume(-1);
        throw new ParseException();
      }
      builder.reduceGroupIf(parseToken0, true);
      scopeOpen = false;
      
      parseToken0.setType(35);
      parseToken0.setText(t.image);
      parseToken0.setSpaceBefore(tokenSource.argCount);
      tokenSource.argCount = 0;
    }
    finally {
      if (scopeOpen) {
        builder.reduceGroupIf(parseToken0, true);
      }
    }
  }

  /**
   * Parses a number.
   */
  public final void parseNumber() throws ParseException 
  {
    // Text that numberParser rejects with a NumberFormatException leaves the value at 0.0 instead
    // of failing the parse. numberParser is set only by the constructor that takes one, so this
    // method needs a parser built that way.
    NumberPtg parseToken0 = new NumberPtg(5);
    boolean scopeOpen = true;
    builder.openGroup(parseToken0);
    Token t0 = null;
    try {
      t0 = consume(26);
      builder.reduceGroupIf(parseToken0, true);
      scopeOpen = false;
      String strval = t0.image;
      double num = 0.0;
      try {
        numberParser.parse(null, strval.toCharArray());
        num = numberParser.getValue();
      }
      catch (NumberFormatException nfe) { }

      parseToken0.setType(31);
      parseToken0.setNumber(num);
      parseToken0.setSpaceBefore(tokenSource.argCount);
      tokenSource.argCount = 0;
    }
    finally {
      if (scopeOpen) {
        builder.reduceGroupIf(parseToken0, true);
      }
    }
  }

  /**
   * Parses an error constant.
   */
  public final void parseConstant() throws ParseException 
  {
    // Builds a type 28 node whose value is an error code taken from ErrorValue.
    AttrPtg parseToken0 = new AttrPtg(3);
    boolean scopeOpen = true;
    builder.openGroup(parseToken0);
    Token t0 = null;
    try {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 36:
        t0 = consume(36);
        break;
      case 37:
        t0 = consume(37);
        break;
      case 38:
        t0 = consume(38);
        break;
      case 39:
        t0 = consume(39);
        break;
      case 40:
        t0 = consume(40);
        break;
      case 41:
        t0 = consume(41);
        break;
      case 42:
        t0 = consume(42);
        break;
      default:
        expectedAt[23] = tokenCount;
        consume(-1);
        throw new ParseException();
      }
      builder.reduceGroupIf(parseToken0, true);
      scopeOpen = false; 
      parseToken0.setType(28);
			byte code = 0;
			// The seven kinds 36 to 42 map in order to ErrorValue.getErrorCode(0) through
			// getErrorCode(6).
			switch(t0.kind){
				case 36:
					code = ErrorValue.getErrorCode(0);
					break;
				case 37:
					code = ErrorValue.getErrorCode(1);
					break;
				case 38:
					code = ErrorValue.getErrorCode(2);
					break;
				case 39:
					code = ErrorValue.getErrorCode(3);
					break;
				case 40:
					code = ErrorValue.getErrorCode(4);
					break;
				case 41:
					code = ErrorValue.getErrorCode(5);
					break;
				case 42:
					code = ErrorValue.getErrorCode(6);
					break;
				default:
					break;
			}
      parseToken0.setValue(code);
      parseToken0.setSpaceBefore(tokenSource.argCount);
      tokenSource.argCount = 0;
    }
    finally {
      if (scopeOpen) {
        builder.reduceGroupIf(parseToken0, true);
      }
    }
  }

  /**
   * Parses a string literal.
   */
  public final void parseString() throws ParseException 
  {
    // Keeps the token image unchanged as the text of a type 23 node.
    StringPtg parseToken0 = new StringPtg(2);
    boolean scopeOpen = true;
    builder.openGroup(parseToken0);
    Token t = null;
    try {
      t = consume(35);
      builder.reduceGroupIf(parseToken0, true);
      scopeOpen = false;
      parseToken0.setType(23);
      parseToken0.setText(t.image);
      parseToken0.setSpaceBefore(tokenSource.argCount);
      tokenSource.argCount = 0;
    }
    finally {
      if (scopeOpen) {
        builder.reduceGroupIf(parseToken0, true);
      }
    }
  }


  /**
   * Parses a boolean constant.
   */
  public final void parseBoolean() throws ParseException 
  {
    // Kind 43 stores value 1 and kind 44 stores 0 in a type 29 node.
    AttrPtg parseToken0 = new AttrPtg(3);
    boolean scopeOpen = true;
    builder.openGroup(parseToken0);
    Token t0 = null;
    try {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 43:
        t0 = consume(43);
        break;
      case 44:
        t0 = consume(44);
        break;
      default:
        expectedAt[24] = tokenCount;
        consume(-1);
        throw new ParseException();
      }
      builder.reduceGroupIf(parseToken0, true);
      scopeOpen = false;
      parseToken0.setType(29);
      parseToken0.setValue((t0.kind == 43) ? 1 : 0);
      parseToken0.setSpaceBefore(tokenSource.argCount);
      tokenSource.argCount = 0;
    }
    finally {
      if (scopeOpen) {
        builder.reduceGroupIf(parseToken0, true);
      }
    }
  }

  /**
   * Parses a function argument with comparison operators.
   */
  public final void parseArgument() throws ParseException 
  { 
    // Handles comparisons like parseComparison, but its operands come from the Term chain, which
    // never reaches parsePercent; that is what lets kind 19 end an argument.
    Token t0 = null;
    int p1 = 0;
    parseConcatTerm();
    while (true) {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16: {
        switch ((lookahead == -1) ? fetchType() : lookahead) {
        case 11:
          t0 = consume(11);
          break;
        case 12:
          t0 = consume(12);
          break;
        case 13:
          t0 = consume(13);
          break;
        case 14:
          t0 = consume(14);
          break;
        case 15:
          t0 = consume(15);
          break;
        case 16:
          t0 = consume(16);
          break;
        default:
          expectedAt[26] = tokenCount;
          consume(-1);
          throw new ParseException();
        }
        p1 = tokenSource.argCount;
        tokenSource.argCount = 0;
        tokenPos = charStream.bufferPosition;
        try {
          parseConcatTerm();
          ExpressionToken parseToken0 = new ExpressionToken(0);
          boolean scopeOpen = true;
          builder.openGroup(parseToken0);
          try {
            builder.reduceGroup(parseToken0, 2);
            scopeOpen = false;
            parseToken0.setType(toPtgType(t0));
            parseToken0.setSpaceBefore(p1);
          }
          finally {
            if (scopeOpen) {
              builder.reduceGroup(parseToken0, 2);
            }
          }
        }
        catch (ParseException e) {
          // Record the error and go on with the next operator
          errorFlag = true;
          errorStart = tokenPos;
          errorEnd = errorStart+1;
        }
        break;
      }
      default:
        expectedAt[25] = tokenCount;
        return;
      }
    }
  }

  /**
   * Parses the concatenation operator inside a function argument.
   */
  public final void parseConcatTerm() throws ParseException 
  {
    // Same loop as parseConcat over parseAdditiveTerm operands, building type 8 nodes and
    // recovering from a failing right side.
    int p1 = 0;
    parseAdditiveTerm();
    while (true) {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 17:
        consume(17);
        p1 = tokenSource.argCount;
        tokenSource.argCount = 0;
        tokenPos = charStream.bufferPosition;
        try {
          parseAdditiveTerm();
          ExpressionToken parseToken0 = new ExpressionToken(0);
          boolean scopeOpen = true;
          builder.openGroup(parseToken0);
          try {
            builder.reduceGroup(parseToken0, 2);
            scopeOpen = false;
            parseToken0.setType(8);
            parseToken0.setSpaceBefore(p1);
          }
          finally {
            if (scopeOpen) {
              builder.reduceGroup(parseToken0, 2);
            }
          }
        }
        catch (ParseException e) {
          // Record the error and go on with the next operator
          errorFlag = true;
          errorStart = tokenPos;
          errorEnd = errorStart+1;
        }
        break;
      default:
        expectedAt[27] = tokenCount;
        return;
      }
    }
  }


  /**
   * Parses the additive operators inside a function argument.
   */
  public final void parseAdditiveTerm() throws ParseException 
  { 
    // Same loop as parseAdditive, for kinds 7 and 8, over parseMultiplicativeTerm operands.
    Token t0 = null;
    int p1 = 0;
    parseMultiplicativeTerm();
    while (true) {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 7:
      case 8: {
        switch ((lookahead == -1) ? fetchType() : lookahead) {
        case 7:
          t0 = consume(7);
          break;
        case 8:
          t0 = consume(8);
          break;
        default:
          expectedAt[29] = tokenCount;
          consume(-1);
          throw new ParseException();
        }
        p1 = tokenSource.argCount;
        tokenSource.argCount = 0;
        tokenPos = charStream.bufferPosition;
        try {
          parseMultiplicativeTerm();
          ExpressionToken parseToken0 = new ExpressionToken(0);
          boolean scopeOpen = true;
          builder.openGroup(parseToken0);
          try {
            builder.reduceGroup(parseToken0, 2);
            scopeOpen = false;
            parseToken0.setType(toPtgType(t0));
            parseToken0.setSpaceBefore(p1);
          }
          finally {
            if (scopeOpen) {
              builder.reduceGroup(parseToken0, 2);
            }
          }
        }
        catch (ParseException e) {
          // Record the error and go on with the next operator
          errorFlag = true;
          errorStart = tokenPos;
          // Unlike the other levels, this error span ends one before the current buffer position
          // instead of one after tokenPos.
          errorEnd = charStream.bufferPosition-1;
        }
        break;
      }
      default:
        expectedAt[28] = tokenCount;
        return;
      }
    }
  }


  /**
   * Parses the multiplicative operators inside a function argument.
   */
  public final void parseMultiplicativeTerm() throws ParseException 
  { 
    // Same loop as parseMultiplicative, for kinds 5 and 6, over parseExponentTerm operands.
    Token t0 = null;
    int p1 = 0;

    parseExponentTerm();
    while (true) {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 5:
      case 6: {
        switch ((lookahead == -1) ? fetchType() : lookahead) {
        case 5:
          t0 = consume(5);
          break;
        case 6:
          t0 = consume(6);
          break;
        default:
          expectedAt[31] = tokenCount;
          consume(-1);
          throw new ParseException();
        }
        p1 = tokenSource.argCount;
        tokenSource.argCount = 0;
        tokenPos = charStream.bufferPosition;
        try {
          parseExponentTerm();
          ExpressionToken parseToken0 = new ExpressionToken(0);
          boolean scopeOpen = true;
          builder.openGroup(parseToken0);
          try {
            builder.reduceGroup(parseToken0, 2);
            scopeOpen = false;
            parseToken0.setType(toPtgType(t0));
            parseToken0.setSpaceBefore(p1);
          }
          finally {
            if (scopeOpen) {
              builder.reduceGroup(parseToken0, 2);
            }
          }
        }
        catch (ParseException e) {
          // Record the error and go on with the next operator
          errorFlag = true;
          errorStart = tokenPos;
          errorEnd = errorStart+1;
        }
        break;
      }
      default:
        expectedAt[30] = tokenCount;
        return;

      }
    }
  }

  /**
   * Parses the exponent operator inside a function argument.
   */
  public final void parseExponentTerm() throws ParseException 
  { 
    // Same left-to-right kind 10 loop as parseExponent, over parseUnaryTerm operands.
    int p0 = 0;
    parseUnaryTerm();
    while (true) {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 10:
        consume(10);
        p0 = tokenSource.argCount;
        tokenSource.argCount = 0;
        tokenPos = charStream.bufferPosition;
        try {
          parseUnaryTerm();
          ExpressionToken parseToken0 = new ExpressionToken(0);
          boolean scopeOpen = true;
          builder.openGroup(parseToken0);
          try {
            builder.reduceGroup(parseToken0, 2);
            scopeOpen = false;
            parseToken0.setType(7);
            parseToken0.setSpaceBefore(p0);
          }
          finally {
            if (scopeOpen) {
              builder.reduceGroup(parseToken0, 2);
            }
          }
        }
        catch (ParseException e) {
          // Record the error and go on with the next operator
          errorFlag = true;
          errorStart = tokenPos;
          errorEnd = errorStart+1;
        }
        break;
      default:
        expectedAt[32] = tokenCount;
        return;
      }
    }

  }

  /**
   * Parses an optional sheet name and references separated by spaces
   * inside a function argument.
   */
  public final void parseUnaryTerm() throws ParseException 
  { 
    // A leading kind 25 token is consumed as a type 35 node. If parseReference then builds no
    // sheet range, that node and the reference are joined into a type 26 node by reducing the top
    // two.
    Token t0 = null;
    // add sheet name for sheet ref.
    switch ((lookahead == -1) ? fetchType() : lookahead) {
    case 25: {
      t0 = consume(25);
      StringPtg parseToken0 = new StringPtg(2);
      boolean scopeOpen = true;
      builder.openGroup(parseToken0);
      try { 
        builder.reduceGroupIf(parseToken0, true);
        scopeOpen = false;
        parseToken0.setType(35);
        parseToken0.setText(t0.image);
      }
      finally {
        if (scopeOpen) {
          builder.reduceGroupIf(parseToken0, true);
        }
      }
      break;
    }
    default:
      expectedAt[33] = tokenCount;
      break;
    }

    boolean isRange = parseReference();
    if(t0!=null && !isRange) {
      ExpressionToken parseToken0 = new ExpressionToken(0);
      parseToken0.setType(26);
      builder.openGroup(parseToken0);
      builder.reduceGroup(parseToken0, 2);
    }
    // Same one-time 7 or 8 check as in parseUnary. Here kind 25 can also start another operand,
    // and each operand goes through parseReference, so it can carry its own signs and range.
    Token first = lookAhead(1);
    if (first.kind == 7 || first.kind == 8) return;
    while (true) {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 7:
      case 8:
      case 20:
      case 22:
      case 24:
      case 25:
      case 26:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 47: {
        parseReference();
        ExpressionToken parseToken0 = new ExpressionToken(0);
        boolean scopeOpen = true;
        builder.openGroup(parseToken0);
        try {
          builder.reduceGroup(parseToken0, 2);
          scopeOpen = false;
          parseToken0.setType(15);
          parseToken0.setSpaceBefore(Math.max(0, tokenSource.argCount-1));
          tokenSource.argCount = 0;
        }
        finally {
          if (scopeOpen) {
            builder.reduceGroup(parseToken0, 2);
          }
        }
        break;
      }
      default:
        expectedAt[34] = tokenCount;
        return;
      }
    }

  }

  /**
   * Parses an array constant: rows separated by semicolons.
   */
  public final void parseArray() throws ParseException 
  {
    // Consumes kind 20, reads rows separated by kind 52 and requires kind 21 at the end; the type
    // 32 outer node takes the row nodes as children.
    ExpressionToken parseToken0 = new ExpressionToken(0);
    boolean scopeOpen = true;
    builder.openGroup(parseToken0);
    int p = 0, p2 = 0;

    try {
      consume(20);
      p = parseArrayRow();
      while (true) {
        switch ((lookahead == -1) ? fetchType() : lookahead) {
        case 52:
          consume(52);
          p2 = parseArrayRow();
          if (p != p2) { }
          break;
        default:
          expectedAt[35] = tokenCount;
          consume(21);
          builder.reduceGroupIf(parseToken0, true);
          scopeOpen = false;
          parseToken0.setType(32);
          parseToken0.setSpaceBefore(tokenSource.argCount);
          tokenSource.argCount = 0;
          return;
        }
      }
    }
    catch (Throwable thrown) {
      if (scopeOpen) {
        builder.closeGroup(parseToken0);
        scopeOpen = false;
      }
      else {
        builder.pop();
      }
      if (thrown instanceof RuntimeException) {
        throw (RuntimeException) thrown;
      }
      if (thrown instanceof ParseException) {
        throw (ParseException) thrown;
      }
      throw (Error) thrown;
    }
    finally {
      if (scopeOpen) {
        builder.reduceGroupIf(parseToken0, true);
      }
    }

  }


  /**
   * Parses one array row of comma separated elements and returns the element count.
   */
  public final int parseArrayRow() throws ParseException 
  {
    // Returns the number of elements, which is at least 1 because the first element is required:
    // three elements with two kind 19 separators return 3. Each row is itself a type 32 node over
    // its elements.
    ExpressionToken parseToken0 = new ExpressionToken(0);
    boolean scopeOpen = true;
    builder.openGroup(parseToken0);
    int p = 0;
    try {
      parseArrayElement();
      p++;
      while (true) {
        switch ((lookahead == -1) ? fetchType() : lookahead) {
        case 19:
          consume(19);

          parseArrayElement();
          p++;
          break;
        default:
          expectedAt[36] = tokenCount;
          builder.reduceGroupIf(parseToken0, true);
          scopeOpen = false;
          parseToken0.setType(32);
          return p;
        }
      }
    }
    catch (Throwable thrown) {
      if (scopeOpen) {
        builder.closeGroup(parseToken0);
        scopeOpen = false;
      }
      else {
        builder.pop();
      }
      if (thrown instanceof RuntimeException) {
        throw (RuntimeException) thrown;
      }
      if (thrown instanceof ParseException) {
        throw (ParseException) thrown;
      }
      throw (Error) thrown;
    }
    finally {
      if (scopeOpen) {
        builder.reduceGroupIf(parseToken0, true);
      }
    }

  }


  /**
   * Parses one array element.
   */
  public final void parseArrayElement() throws ParseException 
  {
    // Only constants are accepted: signed numbers, strings, error constants and booleans. Names,
    // references, calls and nested arrays fail through consume(-1).
    switch ((lookahead == -1) ? fetchType() : lookahead) {
    case 7:
    case 8:
    case 26:
      parseSignedNumber();
      break;
    case 35:
      parseString();
      break;
    case 36:
    case 37:
    case 38:
    case 39:
    case 40:
    case 41:
    case 42:
      parseConstant();
      break;
    case 43:
    case 44:
      parseBoolean();
      break;
    default:
      expectedAt[37] = tokenCount;
      consume(-1);
      throw new ParseException();
    }

  }


  /**
   * Parses a number with an optional sign.
   */
  public final void parseSignedNumber() throws ParseException
  {
    // An optional kind 7 or 8 is consumed without a node of its own, and kind 8 negates the value,
    // so kind 8 before 2.5 stores -2.5. The text is read with Double.parseDouble, which ignores
    // locale, unlike the numberParser that parseNumber uses; text it cannot read leaves 0.0.
    NumberPtg parseToken0 = new NumberPtg(5);
    boolean scopeOpen = true;
    builder.openGroup(parseToken0);
    Token t0 = null;

    try {
      switch ((lookahead == -1) ? fetchType() : lookahead) {
      case 7:
      case 8:
        switch ((lookahead == -1) ? fetchType() : lookahead) {
        case 7:
          t0 = consume(7);
          break;
        case 8:
          t0 = consume(8);
          break;
        default:
          expectedAt[38] = tokenCount;
          consume(-1);
          throw new ParseException();
        }
        break;
      default:
        expectedAt[39] = tokenCount;
        break;
      }
      Token t = consume(26);
      builder.reduceGroupIf(parseToken0, true);
      scopeOpen = false;
      String strval = t.image;
      double num = 0.0;
      try {
        num = Double.parseDouble(strval);
      }
      catch (NumberFormatException nfe) { }
      if (t0 != null && t0.kind == 8) {
        num = -num;
      }
      parseToken0.setType(31);
      parseToken0.setNumber(num);
    }
    finally {
      if (scopeOpen) {
        builder.reduceGroupIf(parseToken0, true);
      }
    }
  }


	/**
	 * Starts a scan at currentToken with a budget of n new tokens, runs matchRange and memoizes
	 * where the scan ended so replayMemo can run it again when an error message is built. The
	 * result is negated because matchRange reports a mismatch as true.
	 */
	private boolean probeExpression(int n)
	{
		probeDepth = n;
		probeStart = probe = currentToken;
		boolean f = !matchRange();
		memoize(0, n);
		return f;
	} 

	/**
	 * Returns true only when the probed token is not kind 8; every other path returns false.
	 */
	private final boolean scanMinusSign()
	{
		if (matchProbe(8)) {
			return true;
		}
		if (probeDepth == 0 && probe == probeStart) {
			return false;
		}
		return false;
	}

	/**
	 * Returns true only when the probed token is not kind 7; every other path returns false.
	 */
	private final boolean scanPlusSign()
	{
		if (matchProbe(7)) {
			return true;
		}
		if (probeDepth == 0 && probe == probeStart) {
			return false;
		}
		return false;
	}

	/**
	 * Tries kind 7, then rewinds probe and tries kind 8. Returns false as soon as either one
	 * matches and true when neither does.
	 */
	private final boolean scanSign()
	{
		Token saved = probe;
		if (scanPlusSign()) {
			probe = saved;
			if (scanMinusSign()) {
				return true;
			}
			if (probeDepth == 0 && probe == probeStart) {
				return false;
			}
		}
		else if (probeDepth == 0 && probe == probeStart) {
			return false;
		}
		return false;
	}

	/**
	 * Scans signs followed by a sheet name; returns true on mismatch.
	 */
	private final boolean matchRange()
	{
		// Each pass saves probe and tries a sign, and the loop repeats while signs keep matching.
		// When no sign matches, probe is rewound and the result is whether the next token is not
		// kind 25. The loop also ends, treated as a match, if the budget reaches zero with probe
		// at probeStart.
		do {
			Token saved = probe;
			if (scanSign()) {
				probe = saved;
				if (matchProbe(25)) {
					return true;
				}
				if (probeDepth == 0 && probe == probeStart) {
					return false;
				}
				return false;
			}
		}
		while (probeDepth != 0 || probe != probeStart);
		return false;
	}


  /**
   * Builds its own TokenSource from the formula; the public constructor below adds the
   * numberParser that parseNumber needs.
   */
  private FormulaParser(Formula formula)
  {
    tokenSource = new TokenSource(formula);
    currentToken = new Token();
    lookahead = -1;
  	tokenCount = 0;
    // expectedAt entries start at -1, which tokenCount never equals, so no decision point adds to
    // an error message until it has recorded a real count.
    for (int i = 0; i < 40; i++) expectedAt[i] = -1;
    for (int i = 0; i < memo.length; i++) memo[i] = new ExpansionNode();
  }

  public FormulaParser(Formula formula, NumberParser numberParser)
  {
    this(formula);
    this.numberParser = numberParser;
  } 
  

  private NumberParser numberParser;
  
  /**
   * Resets everything tied to one formula: the token chain, the cached lookahead, the node stack,
   * the token count, the expected-token records and the memo chains. The error fields are left to
   * beginParse.
   */
  public void resetFormula(Formula formula)
  {
    tokenSource.reset(formula);
    currentToken = new Token();
    lookahead = -1;
    builder.clear();
    tokenCount = 0;
    for (int i = 0; i < 40; i++) expectedAt[i] = -1;
    for (int i = 0; i < memo.length; i++) memo[i] = new ExpansionNode();
  }


  /**
   * @param source The token source to be parsed
   */
  public FormulaParser(TokenSource source)
  {
    // Unlike the Formula constructors, this leaves numberParser unset.
    tokenSource = source;
    currentToken = new Token();
    lookahead = -1;
  	tokenCount = 0;
    for (int i = 0; i < 40; i++) expectedAt[i] = -1;
    for (int i = 0; i < memo.length; i++) memo[i] = new ExpansionNode();
  }

  /**
   * Resets the same state as resetFormula, but switches to the given source instead of reloading
   * the current one.
   */
  public void resetSource(TokenSource source)
  {
    tokenSource = source;
    currentToken = new Token();
    lookahead = -1;
    builder.clear();
    tokenCount = 0;
    for (int i = 0; i < 40; i++) expectedAt[i] = -1;
    for (int i = 0; i < memo.length; i++) memo[i] = new ExpansionNode();
  }

	/** Token source. */
	public TokenSource tokenSource; 
	/** Current token. */
	public Token currentToken;
	/* Next token. */
	public Token peekToken;

	/**
	 * Moves along the token chain, reading from tokenSource only past its end, and clears the
	 * cached lookahead so the next fetchType looks at the new successor. On a kind match
	 * tokenCount grows. On a mismatch currentToken is restored but the fetched token stays linked,
	 * expectedToken records the kind that was wanted, and createError builds the exception.
	 */
	private Token consume(int t) throws ParseException
	{
		Token oldToken = currentToken;
		if ((currentToken.next != null)) {
			currentToken = currentToken.next;
		}
		else {
			currentToken = currentToken.next = tokenSource.newToken();
		}
		lookahead = -1;
		if (currentToken.kind == t)
		{
			tokenCount++;
			// Every 101st successful consume clears the token reference of memo nodes whose end
			// position is already behind tokenCount. replayMemo uses only nodes that end ahead of
			// tokenCount, so those tokens are no longer needed.
			if (++memoSweep > 100)
			{
				memoSweep = 0;
				for (int i = 0; i < memo.length; i++)
				{
					ExpansionNode node = memo[i];
					while (node != null)
					{
						if (node.kind < tokenCount)
						{
							node.token = null;
						}
						node = node.next;
					}
				}
			}
			return currentToken;
		}
		currentToken = oldToken;
		expectedToken = t;
		throw createError();
	}

	/**
	 * When true, lookAhead counts from probe instead of from currentToken.
	 */
	public boolean probing = false;

	private boolean semanticLookahead;

	/**
	 * Kind of the token after currentToken as read by fetchType, or -1 when it has to be read
	 * again; consume and nextNode reset it whenever they move currentToken.
	 */
	private int lookahead;

	/**
	 * Token reached by the current scan; matchProbe moves it forward and the scan methods rewind
	 * it to a saved token.
	 */
	private Token probe;

	/**
	 * Furthest token the scan has reached; moving past it costs one unit of probeDepth.
	 */
	private Token probeStart;

	/**
	 * Remaining scan budget, which matchProbe lowers by one each time probe moves past probeStart.
	 */
	private int probeDepth;

	/**
	 * Moves probe one token forward. Only at probeStart does it spend budget, and it pulls a new
	 * token when the chain ends there. While replaying, it measures how far probe is from
	 * currentToken and records the wanted kind at that depth. Returns true on mismatch.
	 */
	private boolean matchProbe(int t)
	{
		if (probe == probeStart)
		{
			probeDepth--;
			if (probe.next == null) {
				probeStart = probe = probe.next = tokenSource.newToken();
			}
			else {
				probeStart = probe = probe.next;
			}
		}
		else {
			probe = probe.next;
		}

		if (replaying)
		{
			int i = 0;
			Token t0;
			for (t0 = currentToken; (t0 != null) && (t0 != probe); t0 = t0.next) {
				i++;
			}
			if (t0 != null) {
				recordPath(t, i);
			}
		}
		return probe.kind != t;
	}


	/**
	 * Moves forward without checking the kind and without the error handling or memo sweep that
	 * consume performs.
	 */
	public final Token nextNode()
	{
		if ((currentToken.next != null)) {
			currentToken = currentToken.next;
		}
		else {
			currentToken = currentToken.next = tokenSource.newToken();
		}
		lookahead = -1;
		tokenCount++;
		return currentToken;
	}


	/**
	 * Returns the token n steps ahead, extending the chain as needed; lookAhead(1) from
	 * currentToken is the same token whose kind fetchType caches, but this method does not update
	 * that cache.
	 */
	public final Token lookAhead(int n)
	{
		Token t = probing ? probe : currentToken;
		for (int i = 0; i < n; i++) {
			if ((t.next != null)) {
				t = t.next;
			}
			else {
				t = t.next = tokenSource.newToken();
			}
		} 
		return t;
	} 


	/**
	 * Stores the successor in peekToken and its kind in lookahead, and reads a new token only when
	 * the chain ends. It never moves currentToken.
	 */
	private final int fetchType()
	{
		if ((peekToken = currentToken.next) == null) {
			return (lookahead = (currentToken.next = tokenSource.newToken()).kind);
		}
		else {
			return (lookahead = peekToken.kind);
		}
	}


	/**
	 * Builds, in setBuffer, the sequences of kinds seen while replaying. A level one past the
	 * current length appends, so level 1 on an empty buffer stores t at index 0. Any other level
	 * first moves the current sequence into expectedSets unless an equal array is already there,
	 * and then, if level is not 0, cuts the buffer to level and puts t last. Levels of 100 or more
	 * are ignored so writes stay inside setBuffer.
	 */
	private void recordPath(int t, int level)
	{
		if (level >= 100) return;
		if (level == setLength + 1) {
			setBuffer[setLength++] = t;
		}
		else if (setLength != 0) {
			currentSet = new int[setLength];
			for (int i = 0; i < setLength; i++) {
				currentSet[i] = setBuffer[i];
			}
			boolean f = false;
			for (Enumeration e = expectedSets.elements(); e.hasMoreElements();) {
				int[] s = (int[])e.nextElement();
				if (s.length != currentSet.length) {
					continue;
				}
				f = true;
				for (int i = 0; i < currentSet.length; i++) {
					if (s[i] != currentSet[i]) {
						f = false;
						break;
					}
				}
				if (f) {
					break;
				}
			}
			if (!f) {
				expectedSets.addElement(currentSet);
			}
			if (level != 0) {
				setLength = level;
				setBuffer[setLength - 1] = t;
			}
		}
	}

	/**
	 * Distinct sequences of expected kinds for the exception being built; createError empties it
	 * at the start of each call.
	 */
	private Vector expectedSets = new Vector<>();

	private int currentSet[];

	/**
	 * Kind that the last failed consume wanted; createError reads it and sets it back to -1.
	 */
	private int expectedToken = -1;

	/**
	 * Sequence that recordPath is building, at most 100 kinds long.
	 */
	private int[] setBuffer = new int[100];

	private int setLength;

	/**
	 * Reruns each memoized scan whose end lies ahead of tokenCount, restoring its start token and
	 * budget, with replaying set so that matchProbe records the kinds it wanted. memo has a single
	 * chain, which belongs to matchRange.
	 */
	private void replayMemo()
	{
		replaying = true;
		for (int i = 0; i < 1; i++)
		{
			ExpansionNode node = memo[i];
			do {
				if (node.kind > tokenCount) {
					probeDepth = node.index;
					probeStart = probe = node.token;
					switch (i)
					{
						case 0:
							matchRange();
							break;
						default:
							break;
					}
				}
				node = node.next;
			}
			while (node != null);
		} 
		replaying = false;
	}


	/**
	 * Gathers the kinds that could have come next: the kind consume last wanted, plus, for each
	 * decision point whose expectedAt equals tokenCount, the kinds marked in its two mask entries.
	 * Each such kind becomes a one-element set, replayed scans can add longer sequences, and
	 * recordPath(0, 0) moves the last of those into the list.
	 */
	public final ParseException createError()
	{
		expectedSets.removeAllElements();
		boolean[] s = new boolean[53];

		for (int i = 0; i < 53; i++)
		{
			s[i] = false;
		}
		if (expectedToken >= 0) {
			s[expectedToken] = true;
			expectedToken = -1;
		}
		for (int i = 0; i < 40; i++) {
			if (expectedAt[i] == tokenCount) {
				// Bit j of the low mask stands for kind j and bit j of the high mask for kind 32 +
				// j; a low mask of 5, for example, would mark kinds 0 and 2.
				for (int j = 0; j < 32; j++) {
					if ((expectMaskLow[i] & (1 << j)) != 0) {
						s[j] = true;
					}
					if ((expectMaskHigh[i] & (1 << j)) != 0) {
						s[32 + j] = true;
					}
				}
			}
		}

		for (int i = 0; i < 53; i++) {
			if (s[i]) {
				currentSet = new int[1];
				currentSet[0] = i;
				expectedSets.addElement(currentSet);
			}
		}

		setLength = 0;
		replayMemo();
		recordPath(0, 0);

		int[][] sets = new int[expectedSets.size()][];
		for (int i = 0; i < expectedSets.size(); i++) {
			sets[i] = (int[])expectedSets.elementAt(i);
		}
		return new ParseException(currentToken, sets, ParserConstants.tokenImage);
	}


	/**
	 * One entry per decision point, 0 to 39, each holding the tokenCount at which that point last
	 * took its default branch.
	 */
	private final int[] expectedAt = new int[40];
	/**
	 * Entry i of this table and of expectMaskHigh belongs to expectedAt[i]; createError reads the
	 * values only as bit sets.
	 */
	private final int[] expectMaskLow = new int[] {
		2432, 129024, 129024, 131072, 384, 384, 96, 96, 1024, 122683776,
		524288, 384, 384, 262144, 384, 384, 512, 89128960, 122683776, 524288,
		122683776, 68157440, 0, 0, 0, 129024, 129024, 131072, 384, 384,
		96, 96, 1024, 33554432, 122683776, 0, 524288, 67109248, 384, 384,
	};
	private final int[] expectMaskHigh = new int[] {
		786432, 0, 0, 0, 0, 0, 0, 0, 0, 49144,
		0, 0, 0, 0, 0, 0, 0, 49144, 49144, 0,
		49144, 49144, 40960, 2032, 6144, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 49144, 1048576, 0, 8184, 0, 0,
	};
	
	/**
	 * Number of tokens consumed since the last reset; expectedAt entries and memo nodes are
	 * positioned against it.
	 */
	private int tokenCount;

	/**
	 * One chain of memo nodes per kind of scan; only index 0 exists, and it is used for
	 * matchRange.
	 */
	private final ExpansionNode[] memo = new ExpansionNode[1];
	private boolean replaying = false;

	/**
	 * Counts successful consumes up to the sweep in consume, which resets it to 0 after 101.
	 */
	private int memoSweep = 0;

	/**
	 * Reuses the first node in chain i whose end position is not ahead of tokenCount, or appends a
	 * new node if there is none. The end position is tokenCount plus the tokens scanned, n -
	 * probeDepth: with tokenCount 5 and two tokens scanned it is 7. When n is Integer.MAX_VALUE
	 * the sum overflows int, but wraparound still makes the subtraction give 7.
	 */
	private void memoize(int i, int n)
	{
		ExpansionNode node = memo[i];
		while (node.kind > tokenCount) {
			if (node.next == null) {
				node = node.next = new ExpansionNode();
				break;
			}
			node = node.next;
		}
		node.kind = n + tokenCount - probeDepth;
		node.token = currentToken;
		node.index = n;
	}
}
