/*
 * Pairs a fill type code with a value and a flag, and decides whether two values belong to the
 * same series kind.
 */
package com.tf.calc.edit;

class TypedValue {

	/** 
	* Not Fillable data<br>
	*/
	public static final int NONE = -1;
	
	/** 
	* Value is an Object[] whose first element is an Integer.<br>
	*/
	public static final int TYPE_INT_PAIR = 1;
	
	public static final int TYPE_EMPTY = 2;
	
	/** 
	* Value is an Object[] of two Strings.<br>
	*/
	public static final int TYPE_STRING_PAIR = 3;

	public static final int TYPE_4 = 4;
	
	public static final int TYPE_5 = 5;
	
	public static final int TYPE_6 = 6;
	
	public static final int TYPE_9 = 9;
	
	public static final int TYPE_7 = 7;
	
	public static final int TYPE_8 = 8;
	
	public static final int TYPE_10 = 10;
	
	
	private int type = NONE;
	private Object value = null;
	/**
	 * Plain flag set by callers through setFlag; equals ignores it.
	 */
	private boolean flag = false;
	
	TypedValue(int type, Object obj) {
		// Only codes 1 to 9 are kept. Anything else, including TYPE_10, is stored as NONE.
		if(type >= 1 && TYPE_9 >= type) {
			this.type = type;
		}else {
			this.type = NONE;
		}
		this.value = obj;
	}
	
	int getType() {
		return type;
	}
	
	Object getValue() {
		return value;
	}
	
	void setFlag(boolean f) {
		flag = f;
	}
	
	boolean isFlag() {
		return flag;
	}
	
	public final boolean equals(Object obj) {
		Object[] objs = null;
		
		if(!(obj instanceof TypedValue)) {
			return false;
		}
		TypedValue other = (TypedValue)obj;
		int otherType = other.getType();
		Object otherValue = other.getValue();
		
		if(type != otherType) {
			return false;
		}
		
		// The types must match first. For types without a compared payload, the type alone
		// decides. TYPE_INT_PAIR compares the first Integer of each array, and TYPE_STRING_PAIR
		// compares both Strings. NONE falls to the default and returns false.
		switch(otherType) {
			case TypedValue.TYPE_EMPTY :
			case TypedValue.TYPE_5 :
			case TypedValue.TYPE_4 :
			case TypedValue.TYPE_6 :
			case TypedValue.TYPE_7 :
			case TypedValue.TYPE_8 :
			case TypedValue.TYPE_9 :
				return true;
			case TypedValue.TYPE_INT_PAIR :
				objs = (Object[])getValue();
				Object[] objs2 = (Object[])otherValue;
				if((((Integer)objs[0]).intValue() == ((Integer)objs2[0]).intValue())) {
					return true;
				}
				return false;
			case TypedValue.TYPE_STRING_PAIR :
				objs = (Object[])getValue();
				objs2 = (Object[])otherValue;
				if((((String)objs[0]).compareTo((String)objs2[0]) == 0)
					&& (((String)objs[1]).compareTo((String)objs2[1]) == 0)) {
					return true;
				}
				return false;
			default :
				return false;
		}
	}
}
