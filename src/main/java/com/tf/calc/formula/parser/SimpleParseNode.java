package com.tf.calc.formula.parser;

/**
 * Visitable class to build an AST in the FormulaParser.
 */
public class SimpleParseNode implements ParseNode {

  /** The parent node. **/
  protected ParseNode parent;

  /** The child nodes. */
  protected ParseNode[] children;

  /** The node type, used as index into the type names. */
  protected int typeCode;

  /** The parser that created this node. */
  protected FormulaParser owner;

  public SimpleParseNode(int i) {
    typeCode = i;
  }

  public SimpleParseNode(FormulaParser parser, int i) {
    this(i);
    owner = parser;
  }

  public void enter() {}

  public void exit() {}

  public void setParent(ParseNode aParent) {
    parent = aParent;
  }

  public ParseNode getParent() {
    return parent;
  }

  /**
   * Node children management
   */
  public void setChild(ParseNode node, int idx) {
    // The array grows to idx + 1. Gaps stay null and are still counted by childCount.
    if (children == null) {
      children = new ParseNode[idx + 1];
    } else
      if (idx >= children.length) {
        ParseNode[] tmp = new ParseNode[idx + 1];
        System.arraycopy(children, 0, tmp, 0, children.length);
        children = tmp;
      }
    children[idx] = node;
  }

  public ParseNode getChild(int idx) {
    return children[idx];
  }

  public int childCount() {
    return children == null ? 0 : children.length;
  }

  /**
   * Implementation of visitable interface
   */
  public Object accept(Visitor v, Object arg) {
    return v.visit(this, arg);
  }

  /**
   * Call this object's children accept method.
   */
  public Object acceptChildren(Visitor v, Object arg) {
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        // A null child throws here, whereas printTree skips null children.
        children[i].accept(v, arg);
      }
    }
    // Returns the argument unchanged, not the children's results.
    return arg;
  }

  /**
   * Does not print children.
   */
  public String toString() {
    // typeCode must be a valid index into typeNames.
    return TypeConstants.typeNames[this.typeCode];
  }

  public String indentedName(String indent) {
    return indent+toString();
  }

  /**
   * Print this node and it sub tree.
   */
  public void printTree(String indent) {
    System.out.println(this.indentedName(indent));
    if (children != null) {
      for (int c = 0; c < children.length; ++c) {
        SimpleParseNode n = (SimpleParseNode) children[c];
        if (n != null) {
          n.printTree(indent+" ");
        }
      }
    }
  }

}
