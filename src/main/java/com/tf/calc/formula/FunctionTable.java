package com.tf.calc.formula;

import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.AdditionalFunctionNames;
import com.tf.calc.func.ExtendedFunctionNames;
import com.tf.calc.func.FinancialFunctionNames;
import com.tf.calc.func.FunctionDefinitions;
import com.tf.calc.func.SupplementaryFunctionNames;
import com.tf.calc.func.TextFunctionNames;
import com.tf.calc.func.standard.text.DOLLAR;
import com.tf.common.debug.DebugFlags;
import com.tf.common.i18n.LocaleManager;
import com.tf.common.manager.ClassLoaderManager;
import com.tf.xcom.ccformat.format.LocaleCodes;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Maps formula function names to implementation class names and row indices, and creates each
 * function instance on first request and caches it by name.
 */
public class FunctionTable { 
    /**
     * 수식으로 지원될 함수의 총 수
     */
    private static final int FUNCTION_COUNT = 368;
    
    private static Hashtable functionCache = new Hashtable(300);
    
    private static Hashtable functionNames = new Hashtable(300);
    /**
     * 함수 이름과 클래스 이름을 담은 테이블
     */
    private static Object[][] functionTable = null;
    private static Hashtable functionIndices = new Hashtable(300);
    private static Hashtable nameOnlyIndices = new Hashtable(150);
    private static Object[][] signatureTable;
    private static Object[][] localeTable;
    /**
     * Field initializers run before the static block, so this runs first and also fills
     * localeTable; it is fixed for the current locale at class load.
     */
    public static final String localDollarName = resolveLocalName();
    
    static {
        long start = System.currentTimeMillis();
        // The row position in this table becomes the function index used by indexOf and
        // getFunctionName.
        functionTable = FunctionDefinitions.getFunctionTable();
        // register primary functions
        registerTable(functionTable);
        // register extended functions
        registerAliases(ExtendedFunctionNames.getNameTable());
        // register text functions names
        registerAliases(TextFunctionNames.getNameTable());
        // register financial function names
        registerAliases(FinancialFunctionNames.getNameTable());
        // Later alias tables replace earlier entries that have the same name, so the registration
        // order decides which class a name maps to.
        registerAliases(AdditionalFunctionNames.getNameTable());
        registerAliases(SupplementaryFunctionNames.getNameTable());
        signatureTable = FunctionDefinitions.getSignatureTable();
        if (DebugFlags.DEBUG) {
            System.out.println(
                "functiontable inititalization durance =" + (System.currentTimeMillis() - start));
        }
    }
    
    /**
     * Rows with a null name are skipped but still use up their index. Rows without a class name
     * get an index only in nameOnlyIndices, so indexOf returns -1 for them and getFunction returns
     * null.
     */
    private static void registerTable(Object[][] table) {
        
        for (int i = 0; i < table.length; i++) {
            Object[] temp = table[i];
            
            if (null != temp[0]) {
                if (null == temp[1]) {
                    nameOnlyIndices.put(temp[0], new Integer(i));
                } else {
                    functionNames.put(temp[0], temp[1]);
                    functionIndices.put(temp[0], new Integer(i));
                }
            }
            
        }
    }
    
    /**
     * Aliases get a class name but no index, so indexOf returns -1 and isFunctionName returns
     * false for them. Hashtable rejects null values, so an alias row with a name but no class name
     * throws during class loading.
     */
    private static void registerAliases(Object[][] table) {
        
        for (int i = 0; i < table.length; i++) {
            Object[] temp = table[i];
            
            if (null != temp[0]) {
                functionNames.put(temp[0], temp[1]);
            }
            
        }
    }
    
    /**
     * Calling this forces the class to load, which runs the static registration.
     */
    public static void init() {
    }
    
    /**
     * 주어진 이름으로 인덱스 값을 리턴합니다.
     * @param functionName 인덱스를 찾기 위한 함수의 이름
     * @return 주어진 함수 이름에 대한 인덱스 값, 없으면 -1
     */
    public static int indexOf(String functionName) {
        int index;
        Integer objIndex = (Integer) functionIndices.get(functionName);
        if (objIndex == null) {
            objIndex = (Integer) functionIndices.get(functionName);
            if (objIndex == null) {
                return -1;
            } else {
                index = objIndex.intValue();
            }
        } else {
            index = objIndex.intValue();
        }
        return index;
    }
    
    /**
     * get AbstractFunction instance for a given function name
     * @param functionName The function name like "SUM".
     * @return AbstractFunction instance with the given name.
     *         if there are no such function with the given name then return null. 
     */
    public static final AbstractFunction getFunction(String functionName) {
        
        AbstractFunction function = (AbstractFunction) functionCache.get(functionName);
        
        if (function != null) {
            return function;
        }
        String functionClassName = (String) functionNames.get(functionName);
        
        if (functionClassName != null) {
            try {
                /*
                 * 함수 클래스 명에 "com.tf.calc.func."으로 리플렉션 한다.
                 * 따라서, 실제 클래스 명을 바꾸지 않는 한 다른 패키지
                 * 혹은 다른 이름으로의 변경이 어렵다.
                 */
                StringBuffer buf = new StringBuffer();
                buf.append("com.tf.calc.func.").append(functionClassName);
                
                Class cls = ClassLoaderManager.getInstance().loadClass(buf.toString());
                function = (AbstractFunction) cls.newInstance();
                int index = indexOf(functionName);
                // Aliases return -1 here, so only the primary names at these two indices get the
                // locale flag set.
                if (index == 13  || index == 204) {
                    // functions at these indices are DOLLAR implementations
                    if (functionName.equals(localDollarName)) {
                        ((DOLLAR) function).setLocaleFormat(true);
                    } else {
                        ((DOLLAR) function).setLocaleFormat(false);
                    }
                }
                // The instance is cached only after setup succeeds. After an earlier failure the
                // next call tries to load the class again.
                functionCache.put(functionName, function);
            } catch (Exception e) {
                // Outside debug mode, load failures are silent. If the class cannot be loaded or
                // created, null is returned.
                if (DebugFlags.DEBUG) {
                    e.printStackTrace();
                    System.out.println("function " + "com.tf.calc.func." + functionClassName
                        + " loading failed");
                }
            }
        }
        
        return function;
    }
    
    /**
     * get AbstractFunction instance for a given function index
     * @param index The function index like 13
     * @return AbstractFunction instance with the given index.
     * if there are no such function with the given index then return null.
     */
    public static final AbstractFunction getFunction(int index) {
        String name = getFunctionName(index);
        return name == null ? null : getFunction(name);
    }
    
    /**
     * get function name for a given function index
     * @param index The function index like 13
     * @return function name associated with the given index.
     * if there are no such function with the given index then return null.
     */
    public static final String getFunctionName(int index) {
        
        if (isValidIndex(index)) {
            return (String) functionTable[index][0];
        } else {
            return null;
        }
    }
    
    /**
     * Check the index is valid in the functionTable
     * @param index Functon index
     * @return true if the index is valid, false if invalid
     */
    public static final boolean isValidIndex(int index) {
        // The bound is FUNCTION_COUNT, not functionTable.length, so the table must have at least
        // 368 rows.
        return index >= 0 && index < FUNCTION_COUNT;
    }
    
    /**
     * Check the function name is valid in the functionIndices
     * @param functionName Function name
     * @return true if the function name is valid, false if invalid
     */
    public static final boolean isFunctionName(String functionName) {
        return isValidIndex(indexOf(functionName));
    }
    
    /**
     * Get the sorted array of all registered function names
     * @return the sorted function name array
     */
    public static final String[] getFunctionNames() {
        
        // The keys include aliases. The sort uses String order, so it is case-sensitive.
        Object[] objList = functionNames.keySet().toArray();
        java.util.Arrays.sort(objList);
        
        String[] result = new String[objList.length];
        
        for (int i = 0; i < objList.length; i++) {
            result[i] = (String) objList[i];
        }
        
        return result;
    }
    
    /**
     * 주어진 함수의 인자의 최소값을 얻어온다. 
     * 
     * @param functionIndex 함수 인덱스
     * @return 인자의 최소값, 없으면 -1
     */
    public static final int getMinArgs(int functionIndex) {
        // An index that is not valid gives a null name, which matches no row, so the result is -1.
        // When several rows match, the first one wins.
        String functionName = getFunctionName(functionIndex);
        
        for (int i = 0; i < signatureTable.length; i++) {
            
            if (((String) signatureTable[i][0]).equals(functionName)) {
                return Integer.parseInt(signatureTable[i][1].toString());
            }
        }
        return -1;
    }
    
    /** Resolves local alias name. */
    public static final String resolveLocalName() {
        // The locale table is read again on every call, using the current locale. If no key
        // matches, row 0 is used. An empty table throws.
        localeTable = FunctionDefinitions.getLocaleTable();
        String key = localeToKey(LocaleManager.getLocale());
        
        for (int i = 0; i < localeTable.length; i++) {
            if (((String) localeTable[i][0]).equals(key)) {
                return localeTable[i][1].toString();
            }
        }
        return localeTable[0][1].toString();
    }
    
    public static final boolean isLocalName(String name) {
        // This compares against the current locale, while localDollarName keeps the locale from
        // class load. A null name throws.
        if (name.equals(resolveLocalName())) {
            return true;
        }
        return false;
    }
    
    private static String localeToKey(Locale locale) {
        return LocaleCodes.getCode(locale);
    }
}
