/*
 * Translates formula token ids, reference codes and sheet, name and function indices through
 * lookup tables inherited from TokenMapper. Most mappers search one of those tables from the start
 * and return the position of the first match. When nothing matches, token ids and reference codes
 * come back unchanged, sheet, name and function indices become 0, and function offsets become -1.
 * The excelMode flag is fixed at construction and only changes the behaviour of mapTokenId.
 */
package com.tf.calc.filter;

import com.tf.ccfilter.TokenMapper;

/**
 * Maps formula token ids and the indices used in formulas through the
 * lookup tables of the base mapper.
 */
public class BiffTokenMapper extends TokenMapper {
    private boolean excelMode;

    /**
     * Read only by mapTypeCode, which indexes it directly; it holds 58 entries, so the valid
     * indices are 0 to 57.
     */
    private static final int[] tokenIndexMap = {
            0x8, 0x3c, 0x3b, 0x3a, 0x38, 0x12, 0x3e, 0x3f, 0x10, 0x35, 0x13,
            0x11, 0x15, 0xc, 0x36, 0x17, 0xa, 0x34, 0x32, 0x39, 0x31, 0x30,
            0x14, 0x37, 0xe, 0x33, 0xd, 0xb, 0xf, 0x28, 0x3d, 0x16, 0x2d,
            0x2f, 0x2b, 0x2a, 0x29, 0x2c, 0x2e, 0x9, 0x18, 0x19, 0x1a, 0x1b,
            0x1c, 0x1d, 0x1e, 0x1f, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25,			
            0x26, 0x27, 0x40, 0x41
    };

    public BiffTokenMapper(boolean excelMode) {
        this.excelMode = excelMode;
    }

    public boolean getExcelMode() {
        return excelMode;

    }

    /* Mapper API - for overwriting! */

    protected short mapFirstRef(short ptgId) {
        // Zero maps to 0x0f; any other id is shifted up by 20, so 3 becomes 23.
        return (ptgId == 0) ? (short) 0x0f : (short) (ptgId + 20);
    }

    protected short mapNone(short ptgId) {
        return ptgId;
    }
    
    protected short mapNoneWide(short i) {
        return i;
    }

    protected short widenByte(byte b) {
        // The cast sign-extends, so the byte 0xFF widens to -1, not 255.
        return (short) b;
    }

    protected short mapTokenId(int ptgId) {
        if (getExcelMode()) {
            // in excel mode several token ids are folded into one
            if (ptgId == 0x39 || ptgId == 0x31)
                ptgId = 0x19;
            if (ptgId == 0x3a || ptgId == 0x42 || ptgId == 0x32 || ptgId == 0x2a)
                ptgId = 0x21;
        }

        // The search runs on the folded id, so in excel mode 0x31 and 0x39 both resolve to the
        // position of 0x19 in tokenIds.
        for (int i = 0; i < tokenIds.length; i++)
            if (ptgId == tokenIds[i]) {
                return (short) i;
            }
        return (short) ptgId;
    }

    protected short mapRefCode(int ptgId) {
        for (int i = 0; i < refCodes.length; i++)
            if (ptgId == refCodes[i]) {
                return (short) i;
            }
        return (short) ptgId;
    }

    protected short mapSheetIndex(int i) {
        for (int j = 0; j < sheetIndexes.length; j++)
            if (i == sheetIndexes[j])
                return (short) j;
        return 0;
    }

    protected short mapNameIndex(int i) {
        for (int j = 0; j < nameIndexes.length; j++)
            if (i == nameIndexes[j])
                return (short) j;
        return 0;
    }

    protected short mapFuncIndex(int i) {
        for (int j = 0; j < funcIndexes.length; j++)
            if (i == funcIndexes[j])
                return (short) j;
        return 0;
    }

    protected short mapFuncOffset(int ptgId) {
        if (ptgId == 0)
            return (short) -1;
        for (int i = 0; i < funcOffsets.length; i++)
            if (ptgId == funcOffsets[i]) {
                // Positions are shifted down by one, so a match at position 5 yields 4, and a
                // match at position 0 yields the same -1 as no match.
                return (short) (i - 1);
            }
        return (short) -1;
    }
    
    protected short mapFuncIndexPlain(int ptgId) {
        // Same lookup as mapFuncOffset but without the shift, and an id that is not found gives 0,
        // not -1.
        for (int i = 0; i < funcOffsets.length; i++)
            if (ptgId == funcOffsets[i]) {
                return (short) i;
            }
        return 0;
    }

    /* static details */

    protected short mapTypeCode(int ptgsName) {
        // There is no bounds check here, so an index outside 0 to 57 throws
        // ArrayIndexOutOfBoundsException.
        return (short)tokenIndexMap[ptgsName];
    }
    
    protected short mapClassCode(int n) {
        // Only class codes 2 and 5 map to 2; every other value, including unknown ones, maps to 9.
        if (n == 0x2 || n == 0x5) {
            return 2;
        } else {
            return 9;
        }
    }
}
