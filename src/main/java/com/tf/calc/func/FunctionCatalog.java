package com.tf.calc.func;

/**
 * The catalogue of the Insert Function and Function Arguments dialogs: the functions of each
 * category with the names of their arguments. Category rows follow the dialog's category list
 * from its third entry on (Financial, Date & Time, Math & Trig, Statistical, Lookup & Reference,
 * Database, Information, Logical, Engineering, Text). An argument that repeats (number1,
 * number2, ...) is catalogued once, by its name without the digit. Argument names are the
 * <ARG> parts of the IDSM_FUNCTION_ARGUMENT_DESCRIPTION_<FUNCTION>_<ARG> resource keys.
 */
public final class FunctionCatalog {

	/** "NAME:arg,arg,..." per function, per category. */
	private static final String[][] CATALOG = {
		{ // Financial
			"DB:cost,salvage,life,period,month", "DDB:cost,salvage,life,period,factor", "FV:rate,nper,pmt,pv,type",
			"IPMT:rate,per,nper,pv,fv,type", "IRR:values,guess", "ISPMT:rate,per,nper,pv",
			"MIRR:values,finance_rate,reinvest_rate", "NPER:rate,pmt,pv,fv,type", "NPV:rate,value",
			"PMT:rate,nper,pv,fv,type", "PPMT:rate,per,nper,pv,fv,type", "PV:rate,nper,pmt,fv,type",
			"RATE:nper,pmt,pv,fv,type,guess" },
		{ // Date & Time
			"DATE:year,month,day", "DATEVALUE:date_text", "DAY:serial_number", "DAYS360:start_date,end_date,method",
			"HOUR:serial_number", "MINUTE:serial_number", "MONTH:serial_number", "NOW:", "SECOND:serial_number",
			"TIME:hour,minute,second", "TIMEVALUE:time_text", "TODAY:", "WEEKDAY:serial_number,return_type",
			"WORKDAY:start_date,days,holidays", "YEAR:serial_number" },
		{ // Math & Trig
			"ABS:number", "EXP:number", "FLOOR:number,significance", "INT:number", "LN:number", "LOG10:number",
			"MOD:number,divisor", "POWER:number,power", "PRODUCT:number", "RAND:", "ROMAN:number,form",
			"ROUND:number,num_digits", "ROUNDDOWN:number,num_digits", "ROUNDUP:number,num_digits", "SIGN:number",
			"SIN:number", "SINH:number", "SQRT:number", "SUBTOTAL:function_num,ref", "SUM:number",
			"SUMIF:range,criteria,sum_range", "SUMPRODUCT:array", "SUMSQ:number", "SUMX2MY2:array_x,array_y",
			"SUMX2PY2:array_x,array_y", "SUMXMY2:array_x,array_y", "TAN:number", "TANH:number",
			"TRUNC:number,num_digits" },
		{ // Statistical
			"AVERAGE:number", "COUNT:value", "COUNTA:value", "COUNTIF:range,criteria", "FREQUENCY:data_array,bins_array",
			"GROWTH:known_y,known_x,new_x,const", "LINEST:known_y,known_x,const,stats", "MAX:number",
			"MEDIAN:number", "MIN:number", "STDEV:number", "STDEVP:number", "TREND:known_y,known_x,new_x,const",
			"VAR:number", "VARP:number" },
		{ // Lookup & Reference
			"ADDRESS:row_num,column_num,abs_num,a1,sheet_text", "AREAS:reference", "CHOOSE:index_num,value",
			"COLUMN:reference", "COLUMNS:array", "HLOOKUP:lookup_value,table_array,row_index_num,range_lookup",
			"INDEX:array,row_num,column_num", "INDIRECT:ref_text,a1", "LOOKUP:lookup_value,lookup_vector,result_vector",
			"MATCH:lookup_value,lookup_array,match_type", "OFFSET:reference,rows,cols,height,width",
			"ROW:reference", "ROWS:array", "TRANSPOSE:array",
			"VLOOKUP:lookup_value,table_array,col_index_num,range_lookup" },
		{ // Database
			"DAVERAGE:database,field,criteria", "DCOUNT:database,field,criteria", "DCOUNTA:database,field,criteria",
			"DGET:database,field,criteria", "DMAX:database,field,criteria", "DMIN:database,field,criteria",
			"DPRODUCT:database,field,criteria", "DSTDEV:database,field,criteria", "DSTDEVP:database,field,criteria",
			"DSUM:database,field,criteria", "DVAR:database,field,criteria", "DVARP:database,field,criteria" },
		{ // Information
			"ISNA:value", "ISNONTEXT:value", "ISNUMBER:value", "ISREF:value", "ISTEXT:value", "N:value", "NA:",
			"TYPE:value" },
		{ // Logical
			"AND:logical", "FALSE:", "IF:logical_test,value_if_true,value_if_false", "NOT:logical", "OR:logical",
			"TRUE:" },
		{ // Engineering
		},
		{ // Text
			"CLEAN:text", "CODE:text", "CONCATENATE:text", "DOLLAR:number,decimals", "EXACT:text1,text2",
			"FIND:find_text,within_text,start_num", "FIXED:number,decimals,no_commas", "LEFT:text,num_chars",
			"LOWER:text", "PROPER:text", "REPLACE:old_text,start_num,num_chars,new_text", "REPT:text,number_times",
			"RIGHT:text,num_chars", "SEARCH:find_text,within_text,start_num",
			"SUBSTITUTE:text,old_text,new_text,instance_num", "T:value", "TEXT:value,format_text", "UPPER:text",
			"VALUE:text" },
	};

	/** The function names of each category. */
	public static final String[][] categoryFunctionNames;

	/** The argument names of each function, by category and position in categoryFunctionNames. */
	public static final String[][][] categoryArgNames;

	/**
	 * The argument names of the forms of INDEX and LOOKUP, by the form the user picked: 0 INDEX
	 * array form, 1 INDEX reference form, 2 LOOKUP vector form, 3 LOOKUP array form.
	 */
	public static final String[][] variantArgNames = {
		{ "array", "row_num", "column_num" },
		{ "reference", "row_num", "column_num", "area_num" },
		{ "lookup_value", "lookup_vector", "result_vector" },
		{ "lookup_value", "array" },
	};

	static {
		categoryFunctionNames = new String[CATALOG.length][];
		categoryArgNames = new String[CATALOG.length][][];
		for (int c = 0; c < CATALOG.length; c++) {
			String[] entries = CATALOG[c];
			categoryFunctionNames[c] = new String[entries.length];
			categoryArgNames[c] = new String[entries.length][];
			for (int f = 0; f < entries.length; f++) {
				int colon = entries[f].indexOf(':');
				categoryFunctionNames[c][f] = entries[f].substring(0, colon);
				String args = entries[f].substring(colon + 1);
				categoryArgNames[c][f] = args.length() == 0 ? new String[0] : args.split(",");
			}
		}
	}

	private FunctionCatalog() {
	}

	/** The built-in functions by function number: rows {name, class name}. */
	public static Object[][] getEntries() {
		return FunctionDefinitions.getFunctionTable();
	}

	/** The catalogue category row (category list entry minus 2) of a function, or -1. */
	public static int categoryOf(String functionName) {
		for (int c = 0; c < categoryFunctionNames.length; c++) {
			for (int f = 0; f < categoryFunctionNames[c].length; f++) {
				if (categoryFunctionNames[c][f].equals(functionName)) {
					return c;
				}
			}
		}
		return -1;
	}
}
