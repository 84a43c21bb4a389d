/*
 * Singly linked node carrying a token, its kind, an index and the next node.
 */
package com.tf.calc.formula.parser;

final class ExpansionNode
{
    int kind;
    Token token;
    int index;
    ExpansionNode next;
}
