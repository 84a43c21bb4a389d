package com.tf.calc.formula.parser;

/**
 *
 * This interface represents a node of the parse tree that is filled during
 * parsing a formula equation for further usage in generating the code
 * that is stored as tokens in an excel file.
 */
public interface ParseNode {
  
  void enter();
  void exit();
  
  /**
   * Sets parent node of this node.
   */
  void setParent(ParseNode parent);
  ParseNode getParent();
  
  /**
   * Sets i-th operand.
   */
  void setChild(ParseNode child, int i);
  ParseNode getChild(int i);
  int childCount();
  
  /**
   * Implementations call the visitor method that matches their own type.
   */
  Object accept(Visitor v, Object arg);
}
