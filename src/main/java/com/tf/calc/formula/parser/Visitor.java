/*
 * One visit overload per parse-node type; each takes caller data and returns an Object result.
 */
package com.tf.calc.formula.parser;

public interface Visitor {

	public Object visit(SimpleParseNode node, Object data);

	public Object visit(ExpressionToken node, Object data);

    public Object visit(StringPtg node, Object data);

    public Object visit(AttrPtg node, Object data);

    public Object visit(FuncPtg node, Object data);

    public Object visit(NumberPtg node, Object data);
}
