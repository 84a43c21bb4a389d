/*
 * Turns formula text into encoded token bytes. Each full parse localizes the text and feeds it to
 * a reused tokenizer and parser. It configures a reused FormulaCompiler with the base cell, the
 * r1c1 flag, name handling, parse mode and the array flag. It then builds an expression tree, sets
 * the class bits of its tokens in adjustRefClass and adjustPtgClasses, and compiles the tree.
 * Failures become ParseError; the shared tokenizer, parser and encoder are reset on every call, so
 * getFormulaSize describes only the latest parse.
 */
package com.tf.calc.formula;

import com.tf.calc.doc.CalcDocument;
import com.tf.xcom.ccutil.NumberParser;
import com.tf.calc.formula.parser.ExpressionToken;
import com.tf.calc.formula.parser.FormulaCompiler;
import com.tf.calc.formula.parser.FormulaParseException;
import com.tf.calc.formula.parser.FuncPtg;
import com.tf.calc.formula.parser.NumberPtg;
import com.tf.calc.formula.parser.ParseError;
import com.tf.calc.formula.parser.ParseException;
import com.tf.calc.formula.parser.ParseToken;
import com.tf.calc.formula.parser.SimpleCharStream;
import com.tf.calc.formula.parser.StringPtg;
import com.tf.calc.formula.parser.TokenException;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccdoc.CalcBook;
import com.tf.ccfilter.ptgs.PtgTypes;
import com.tf.ccfilter.ptgs.PtgUtil;
import com.tf.ccformula.PtgEncoder;
import com.tf.xcom.ccutil.ParseLocalizer;
import com.tf.xcom.format.LocaleFormat;

import java.util.Locale;

public class FormulaParser implements PtgTypes {

    private com.tf.calc.formula.parser.FormulaParser parser;

    private CalcDocument document;

    private SimpleCharStream tokenizer;

    private FormulaCompiler encoder;
    
    private FormulaLocalizer localeFilter;

    /**
     * Parse-mode values passed through to the encoder; overloads that take no mode use
     * MODE_DEFAULT.
     */
    public static int MODE_DEFAULT = 0;
    public static int MODE_ALT = 1;

    public FormulaParser(CalcDocument document) {

        tokenizer = new SimpleCharStream();
        this.document = document;
        ParseLocalizer localizer = new ParseLocalizer(
                new LocaleFormat(Locale.US));

        parser = new com.tf.calc.formula.parser.FormulaParser(tokenizer, new NumberParser());
        encoder = new FormulaCompiler(document);
        
        localeFilter = new FormulaLocalizer(this);
    }

    /**
     * Parses at base cell 0,0, in A1 style, with default mode and without raw-name handling.
     */
    public final byte[] parse(String formula) throws ParseError {
        return parse(formula, false);
    }

    public final byte[] parse(String formula, int parseMode) throws ParseError {
        return parse(formula, 0, 0, false, false, parseMode);
    }
    
    public final byte[] parse(String formula, int parseMode, boolean isArrayFormula) throws ParseError {
        return parse(formula, 0, 0, false, false, parseMode, isArrayFormula);
    }

    /**
     * nameRawFlag reaches both the encoder and the class adjustment, where it forces array class
     * for arguments of non-array functions.
     */
    public final byte[] parse(String formula, boolean nameRawFlag) throws ParseError {
        return parse(formula, 0, 0, false, nameRawFlag, MODE_DEFAULT);
    }
    
    /**
     * Only a root of type 0 with children is adjusted. A function as first child keeps its low six
     * bits and gets 0x20, so 0x41 becomes 0x21, and the tree below is then adjusted with refClass
     * 1.
     */
    private void adjustRefClass(ExpressionToken expr, boolean nameRaw) {
        if (expr == null || expr.getType() != 0 || expr.getChildCount() == 0) {
            return;
        }

        ParseToken firstToken = (ParseToken) expr.getChild(0);

        if (firstToken instanceof FuncPtg) {
            firstToken.setType((byte) (((firstToken.getType() & 0x3f) + 0x20)));
        }

        adjustPtgClasses(firstToken, 1, nameRaw);
    }

    /**
     * Sets class bits on the token tree: refClass 1 means low six bits plus 0x20, and 2 means plus
     * 0x40. For a known function, each argument's class comes from the sub-function's return class
     * or from the declared parameter type. Unknown functions pass refClass on unchanged.
     */
    private void adjustPtgClasses(ParseToken expr, int refClass,
            boolean nameRaw) {
        if (expr instanceof FuncPtg) {
            FuncPtg fPtg = (FuncPtg) expr;
            AbstractFunction df = FunctionTable
                    .getFunction(fPtg.getFunctionId());

            if (df == null) {
                for (int i = 0; i < expr.getChildCount(); i++) {
                    ParseToken subExpr = (ParseToken) expr.getChild(i);
                    adjustPtgClasses(subExpr, refClass, nameRaw);
                }
            } else {
                // forceArray holds when raw-name parsing meets a non-array function, or when the
                // caller already asks for class 2; it makes recursion use class 2.
                boolean forceArray  = (nameRaw && !df.isArrayFunction()) || refClass == 2;

                for (int i = 0; i < expr.getChildCount(); i++) {
                    ParseToken subExpr = (ParseToken) expr.getChild(i);

                    byte type = (byte) subExpr.getType();

                    int parameterType = df.getParameterType(i);
                    if ((subExpr instanceof FuncPtg)) {
                        
                        AbstractFunction subDf = FunctionTable.getFunction(((FuncPtg) subExpr).getFunctionId());
                        // Holds the sub-function's return class, or 0 when its id is unknown.
                        int parameterCount = subDf == null ? 0 : subDf.getReturnClass();

                        if (parameterCount == 1) {
                            if (forceArray == true) {
                                subExpr.setType((byte) ((type & 0x3f)) + 0x40);
                                adjustPtgClasses(subExpr, 2, nameRaw);
                            } else {
                                subExpr.setType((byte) ((type & 0x3f)) + 0x20);
                                adjustPtgClasses(subExpr, 1, nameRaw);
                            }
                        } else if (parameterCount == 2) {
                            // Return class 2 is always tagged 0x40, whatever forceArray says.
                            subExpr.setType((byte) ((type & 0x3f)) + 0x40);
                            if (forceArray == true) {
                                adjustPtgClasses(subExpr, 2, nameRaw);
                            } else {
                                adjustPtgClasses(subExpr, 1, nameRaw);
                            }
                        } else {
                            // For other return classes the declared parameter type decides; any
                            // value other than 1 or 2 leaves the type as is.
                            if (parameterType == 2) {
                                subExpr.setType((byte) ((type & 0x3f)) + 0x40);
                            } else if (parameterType == 1) {
                                subExpr.setType((byte) ((type & 0x3f)) + 0x20);
                            }

                            if (forceArray == true) {
                                adjustPtgClasses(subExpr, 2, nameRaw);
                            } else {
                                adjustPtgClasses(subExpr, 1, nameRaw);
                            }
                        }
                    } else if (PtgUtil.isBinaryOperator(type)
                            && type != 0x11
                            && type != 0x0F) {

                        // Binary operators other than 0x11 and 0x0F keep their own type and only
                        // pass the class on to their operands.
                        if (forceArray == true) {
                            adjustPtgClasses(subExpr, 2, nameRaw);
                        } else {
                            adjustPtgClasses(subExpr, 1, nameRaw);
                        }

                    } else if (parameterType == 2) {
                        adjustPtgClasses(subExpr, 2, nameRaw);

                    } else if (parameterType == 1) {
                        // Class 2 is used when the caller asked for it or forceArray holds,
                        // otherwise class 1.
                        if (refClass == 2) {
                            adjustPtgClasses(subExpr, 2, nameRaw);
                        } else if (forceArray == true) {
                            adjustPtgClasses(subExpr, 2, nameRaw);
                        } else {
                            adjustPtgClasses(subExpr, 1, nameRaw);
                        }
                    } else if (PtgUtil.hasTokenClass(type)) {
                        // Only tokens whose type is exactly 0x20 pass the caller's refClass down;
                        // other classed tokens are left alone.
                        if (type == 0x20) {
                            adjustPtgClasses(subExpr, refClass, nameRaw);
                        }
                    }

                }
            }

        } else if (expr instanceof StringPtg) {
            // String tokens with class bits take the class given by refClass.
            if (PtgUtil.hasTokenClass((byte) expr.getType())) {
                if (refClass == 1) {
                    expr.setType((byte) ((expr.getType() & 0x3f) + 0x20));
                } else if (refClass == 2) {
                    expr.setType((byte) ((expr.getType() & 0x3f) + 0x40));
                }
            }
        } else if (expr instanceof NumberPtg) {
            // nothing to do

        } else {
            // An expression token typed 0x20 becomes 0x60, that is (0x20 & 0x3f) + 0x40. Function
            // children are retagged by refClass before recursing.
            if (expr instanceof ExpressionToken) {
                if (((ExpressionToken) expr).getType() == 0x20) {
                    expr.setType((byte) ((expr.getType() & 0x3f) + 0x40));
                }
            }

            ParseToken token = expr;
            for (int i = 0; i < token.getChildCount(); i++) {
                ParseToken subExpr = (ParseToken) token.getChild(i);

                if (subExpr instanceof FuncPtg) {
                    if (refClass == 2) {
                        subExpr.setType((byte) ((subExpr.getType() & 0x3f)) + 0x40);
                    } else if (refClass == 1) {
                        subExpr.setType((byte) ((subExpr.getType() & 0x3f)) + 0x20);
                    }
                }

                adjustPtgClasses(subExpr, refClass, nameRaw);
            }
        }
    }

    /**
     * Walks up the parents until it reaches a token of type 0 or an operator or control token, and
     * returns it.
     */
    private ParseToken findValueToken(ParseToken subExpr) {
        ParseToken child = subExpr;
        byte type;
        while(true){
            type = (byte)child.getType();
            if(type == 0 ||
                    PtgUtil.isBinaryOperator(type) ||
                    PtgUtil.isUnaryOperator(type) ||
                    PtgUtil.isControlToken(type)){
                return child;
            }
            child = (ParseToken)child.getParent();
        }
    }

    public final byte[] parse(String formula, int row, int col,
            boolean r1c1, boolean nameRawFlag, int parseMode) throws ParseError {
        return parse(formula, row, col, r1c1, nameRawFlag, parseMode, false);
    }
    public final byte[] parse(String formula, int row, int col,
            boolean r1c1, boolean nameRawFlag, int parseMode, boolean isArrayFormula) throws ParseError {
        ExpressionToken expr = null;

        try {

            // Localization runs first, so the tokenizer only sees the rewritten text.
            formula = localeFilter.translate(formula);
            
            tokenizer.reInit(formula);
            parser.beginParse(tokenizer);

            // The encoder is reset before its settings, so no state from the previous formula
            // carries over.
            encoder.reset();
            encoder.setBaseRow(row);
            encoder.setBaseCol(col);
            encoder.setStrictMode(r1c1);
            encoder.setForceNameRef(nameRawFlag);
            encoder.setParseMode(parseMode);
            encoder.setArrayFormula(isArrayFormula);

            expr = parser.parseFormula();

            adjustRefClass(expr, nameRawFlag);

            expr.compile(encoder, null);

        } catch (ParseException pe) {
            // An error code of -1 from the parser is reported as 16.
            int errorCode = parser.getErrorCode();
            if (errorCode == -1) {
                errorCode = 16;
            }
            int start = parser.getErrorStart();
            int end = parser.getErrorEnd();

            throw new ParseError(errorCode, start, end, null);
        } catch (FormulaParseException fe) {
            // For compile and token failures the span covers tokenizer positions 1 to bufferSize -
            // 1.
            throw new ParseError(fe.getErrorCode(), 1, tokenizer.bufferSize - 1, null);
        } catch (Exception e) {
            throw new ParseError(16, 1, tokenizer.bufferSize - 1, null);
        } catch (TokenException e) {
            throw new ParseError(16, 1, tokenizer.bufferSize - 1, null);
        }

        // The parser can record an error without throwing; the partial bytes are then carried in
        // the ParseError.
        if (parser.hasError()) {

            byte[] ptgs = encoder.toBytes();

            int errorCode = parser.getErrorCode();
            if (errorCode == -1) {
                errorCode = 16;
            }
            int start = parser.getErrorStart();
            int end = parser.getErrorEnd();

            throw new ParseError(errorCode, start, end, ptgs);
        }

        return encoder.toBytes();
    }

    public final short getFormulaSize() {
        return encoder.getLastIndex();
    }

    /**
     * A PtgEncoder created with 19 receives the short 5, the byte 1, then row1 and row2 as ints,
     * in that order.
     */
    public static final byte[] buildPtgBytes(CalcBook document, int row1, int row2) {
        PtgEncoder encoder = new PtgEncoder(document, 19);

        encoder.writeShort((short) 5);

        encoder.writeByte((byte) 1);

        encoder.writeInt(row1);
        encoder.writeInt(row2);

        return encoder.toBytes();
    }
}
