/*
 * Numbers value types from 0 to 5; typeNames gives each type's display name at the same index.
 */
package com.tf.calc.formula.parser;

/**
 * Type Constants
 *
 */
public interface TypeConstants{
    public final static int TYPE_NONE = 0;
    public final static int TYPE_VOID = 1;
    public final static int TYPE_STRING = 2;
    public final static int TYPE_INTEGER = 3;
    public final static int TYPE_FUNCTION = 4;
    public final static int TYPE_DOUBLE = 5;
    
    /**
     * Indexed by the TYPE_ values; for example, typeNames[TYPE_INTEGER] is "Integer".
     */
    public final static String[] typeNames = {
        "None",
        "void",
        "String",
        "Integer",
        "Function",
        "Double"
    };
}
