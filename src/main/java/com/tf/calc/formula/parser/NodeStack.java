package com.tf.calc.formula.parser;

import java.util.Stack;

/**
 * This class implements the stack containing all parse nodes. 
 *
 */
class NodeStack {
  /**
   * Holds the nodes; _depth always equals its size.
   */
  private Stack code;
  private int _depth;
  /**
   * Depth where the current group starts. The enclosing boundaries are saved on _groupStack.
   */
  private int boundary;
  private Stack _groupStack;

  private boolean reduced;

  NodeStack() {
    code = new Stack();
    _depth = 0;
    _groupStack = new Stack();
    boundary = 0;
  }

  /**
   * Check whether reduction performed for the last node push operation
   * (true if reduced).
   */
  boolean isReduced() {
    return reduced;
  }

  void clear() {
    code.removeAllElements();
    _groupStack.removeAllElements();
    _depth = 0;
    boundary = 0;
  }

  /**
   * Returns bottom element, if exists.
   */
  ParseNode bottom() {
    return (ParseNode) code.elementAt(0);
  }

  /**
   * Equivalent to push() in Stack.
   */
  void push(ParseNode node) {
    code.push(node);
    _depth++;
  }

  /**
   * Equivalent to pop() in Stack. 
   * When the depth drops below the current group boundary, the boundary of
   * the enclosing group is restored.
   */
  ParseNode pop() {
    // Popping below the boundary restores the enclosing boundary, which requires a saved boundary
    // on _groupStack.
    if (--_depth < boundary) {
      boundary = ((Integer) _groupStack.pop()).intValue();
    }
    return (ParseNode) code.pop();
  }

  /**
   * Peeks the element on the top but does not pop off.
   */
  ParseNode peek() {
    return (ParseNode) code.peek();
  }

  /**
   * @return the number of elements pending since the last group start
   */
  int pendingCount() {
    return _depth - boundary;
  }

  /**
   * Discards the group's pending nodes and restores the enclosing boundary.
   */
  void closeGroup(ParseNode fptg) {
    while (_depth > boundary) {
      pop();
    }
    boundary = ((Integer) _groupStack.pop()).intValue();
  }

  void openGroup(ParseNode ptg) {
    _groupStack.push(new Integer(boundary));
    boundary = _depth;
    ptg.enter();
  }

  /**
   * The top count nodes become children in stack order, with the deepest as child 0. The parent is
   * then pushed.
   */
  void reduceGroup(ParseNode node, int count) {
    boundary = ((Integer) _groupStack.pop()).intValue();
    for (int i = count - 1; i >= 0; i--) {
      ParseNode tt = pop();
      tt.setParent(node);
      node.setChild(tt, i);
    }
    node.exit();
    push(node);
    reduced = true;
  }

  void reduceGroupIf(ParseNode node, boolean accept) {
    if (accept) {
      int count = pendingCount();
      boundary = ((Integer) _groupStack.pop()).intValue();
      for (int i = count - 1; i >= 0; i--) {
        ParseNode tt = pop();
        tt.setParent(node);
        node.setChild(tt, i);
      }
      node.exit();
      push(node);
      reduced = true;
    } else {
      boundary = ((Integer) _groupStack.pop()).intValue();
      reduced = false;
    }
  }
}
