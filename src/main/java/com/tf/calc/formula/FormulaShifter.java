/*
 * Rewrites a formula's token stream so that its references follow changes to sheets, rows, columns
 * and ranges. The stream is a byte array that starts with a two-byte token length. Most public
 * methods edit that array in place: a FormulaBuffer cursor reads the length, reads one token byte
 * at a time, and sends reference and area tokens to a handler. Each handler reads the operands,
 * works out new values, steps the cursor back and overwrites them, then leaves the cursor at the
 * next token; every other token is stepped over with skipOperands or skipTokenOperands.
 * adjustFormulaForRange is the exception: it copies each token into a new array, so a token can
 * change size. A reference pushed off the grid becomes an error token by rewriting only its token
 * byte, so the formula length stays the same.
 */
package com.tf.calc.formula;

import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccdoc.SheetHost;
import com.tf.ccfilter.ptgs.PtgConstants;
import com.tf.ccfilter.ptgs.PtgTypes;
import com.tf.ccfilter.ptgs.PtgUtil;
import com.tf.ccformula.FormulaBuffer;
import com.tf.common.debug.DebugFlags;

/**
 * All members are static, so callers never need an instance. The PTG_ and ATTR_ constants used
 * unqualified below come in through the implemented interfaces, since the class declares no
 * constants of its own and has no static imports.
 */
public class FormulaShifter implements PtgConstants, SheetHost
{
    // Scratch range reused by restrictAreaToken.
    private static CcDocumentRowRange origin = new CcDocumentRowRange(0, 0, 0, 0);

    /**
     * Only 3-D ref and 3-D area tokens change here, through remapSheetRef and remapSheetArea. 2-D
     * refs (8 operand bytes), 2-D areas (16) and NameX tokens (4) are stepped over unchanged, and
     * skipOperands sizes every other token.
     */
    public final static void remapSheetRefs(CalcBook book, byte[] dst, int orgSheet, int dstSheet)
    {
        FormulaBuffer parser = new FormulaBuffer(book, dst);
        // The stored length does not count its own two-byte prefix, so the tokens end at length +
        // 2. For example, a stored length of 7 means the tokens fill bytes 2 to 8, and the loop
        // stops once the position reaches 9.
        int emax = parser.readUShort() + 2;

        try
        {
            // Each branch has to leave the cursor on the first byte of the next token. A single
            // wrong skip count would make every later byte be read as the wrong token.
            while (parser.getPosition() < emax) {
                byte token = parser.readByte();
                if (PtgUtil.isRef(token)) {
                    parser.skip(8);
                } else if (PtgUtil.isArea(token)) {
                    parser.skip(16);
                } else if (PtgUtil.isRef3d(token)) {
                    remapSheetRef(parser, orgSheet, dstSheet);
                } else if (PtgUtil.isArea3d(token)) {
                    remapSheetArea(parser, orgSheet, dstSheet);
                } else if (PtgUtil.isNameX(token)) {
                    parser.skip(4);
                } else
                    skipOperands(parser, token);
            }
        } catch (Exception e) {
            // The exception is printed and then swallowed, so the caller gets no signal. Tokens
            // already rewritten stay rewritten, and tokens after the failure point are left as
            // they were.
            e.printStackTrace();
        }
    }

    /**
     * Reads the sheet field of a 3-D ref into a DialogHost, applies remapSheet with the two sheet
     * numbers, and writes the field back over the same bytes.
     */
    private static void remapSheetRef(FormulaBuffer parser, int sheet0, int sheet1)
    {
        DialogHost ref = new DialogHost();
        parser.readSheetRef(ref);
        ref.remapSheet(sheet0, sheet1);
        // Stepping back two bytes puts the cursor where writeSheetRef overwrites the field in
        // place rather than writing past it.
        parser.skip(-2);
        parser.writeSheetRef(ref);
        // The skip of 8 takes the cursor past the rest of the operand; skipTokenOperands gives a
        // 3-D ref 10 operand bytes in total.
        parser.skip(8);
    }

    private static void remapSheetArea(FormulaBuffer parser, int sheet0, int sheet1)
    {
        DialogHost area = new DialogHost();
        parser.readSheetRef(area);
        area.remapSheet(sheet0, sheet1);
        parser.skip(-2);
        parser.writeSheetRef(area);
        // An area's remaining operand is 16 bytes, which makes up the 18 bytes that
        // skipTokenOperands gives a 3-D area.
        parser.skip(16);
    }

    /**
     * Walks the stream like remapSheetRefs. The sheet fields of each 3-D ref and area are passed
     * through replaceIndex, so only values exactly equal to orgCol become dstCol.
     */
    public final static void remapColumnRefs(CalcBook book, byte[] dst, int orgCol, int dstCol)
    {
        FormulaBuffer parser = new FormulaBuffer(book, dst);
        int emax = parser.readUShort() + 2;

        try
        {
            while (parser.getPosition() < emax) {
                byte token = parser.readByte();
                if (PtgUtil.isRef(token))
                    parser.skip(8);
                else if (PtgUtil.isArea(token))
                    parser.skip(16);
                else if (PtgUtil.isRef3d(token))
                    remapColumnRef(parser, orgCol, dstCol);
                else if (PtgUtil.isArea3d(token))
                    remapColumnArea(parser, orgCol, dstCol);
                else if (PtgUtil.isNameX(token))
                    parser.skip(4);
                else
                    skipOperands(parser, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void remapColumnRef(FormulaBuffer parser, int orgCol, int dstCol)
    {
        DialogHost ref = new DialogHost();
        parser.readSheetRef(ref);
        // The first and last fields are mapped independently. With orgCol 5 and dstCol 2, a pair
        // (3, 5) becomes (3, 2) and a pair (5, 5) becomes (2, 2).
        ref.setFirstSheet(replaceIndex(ref.getFirstSheet(), orgCol, dstCol));
        ref.setLastSheet(replaceIndex(ref.getLastSheet(), orgCol, dstCol));
        parser.skip(-2);
        parser.writeSheetRef(ref);
        parser.skip(8);
    }

    private static void remapColumnArea(FormulaBuffer parser, int orgCol, int dstCol)
    {
        DialogHost area = new DialogHost();
        parser.readSheetRef(area);
        area.setFirstSheet(replaceIndex(area.getFirstSheet(), orgCol, dstCol));
        area.setLastSheet(replaceIndex(area.getLastSheet(), orgCol, dstCol));
        parser.skip(-2);
        parser.writeSheetRef(area);
        parser.skip(16);
    }

    /**
     * Changes a value only on an exact match. With orgIdx 4 and dstIdx 9, an idx of 4 gives 9,
     * while 3 or 5 come back unchanged.
     */
    private static int replaceIndex(int idx, int orgIdx, int dstIdx)
    {
        if (idx == orgIdx) {
            return dstIdx;
        }
        return idx;
    }

    /**
     * Passes the first and last sheet fields of each 3-D ref and area through deletedRowIndex.
     * This walk uses skipTokenOperands, which sizes 2-D refs and areas itself, so those pass
     * through untouched.
     */
    public final static void deleteRows(CalcBook book, byte[] dst, int row)
    {
        FormulaBuffer parser = new FormulaBuffer(book, dst);
        int emax = parser.readUShort() + 2;

        try
        {
            while (parser.getPosition() < emax) {
                byte token = parser.readByte();
                if (PtgUtil.isRef3d(token))
                    deleteRowRef(parser, row);
                else if (PtgUtil.isArea3d(token))
                    deleteRowArea(parser, row);
                else
                    skipTokenOperands(parser, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteRowRef(FormulaBuffer parser, int row)
    {
        // deleteRowIndex leaves the cursor just after the field it rewrote, and the skip of 8
        // finishes the 3-D ref.
        deleteRowIndex(parser, row);
        parser.skip(8);
    }

    private static void deleteRowArea(FormulaBuffer parser, int row)
    {
        deleteRowIndex(parser, row);
        parser.skip(16);
    }

    /**
     * Shared by the ref and area handlers. It reads the field, maps both ends, steps back two
     * bytes and writes the result in place; the caller then skips the operand bytes that remain.
     */
    private static void deleteRowIndex(FormulaBuffer parser, int row)
    {
        DialogHost area = new DialogHost();
        parser.readSheetRef(area);
        area.setFirstSheet(deletedRowIndex(row, area.getFirstSheet()));
        area.setLastSheet(deletedRowIndex(row, area.getLastSheet()));
        parser.skip(-2);
        parser.writeSheetRef(area);
    }

    /**
     * With row 5, a value of 5 becomes -1, a value of 7 becomes 6, a value of 3 stays 3, and 65535
     * stays 65535.
     */
    private static int deletedRowIndex(int row, int cur)
    {
        if (cur == row)
            return -1;
        if (cur > row) {
            // 65535, the largest row value this file uses, stays fixed instead of dropping to
            // 65534 when a row above it is removed.
            if (cur == 65535) {
                return cur;
            }
            return cur - 1;
        }

        return cur;
    }

    /**
     * The mirror image of deleteRows: each 3-D ref and area has its first and last sheet fields
     * mapped through insertedRowIndex, and every other token is stepped over with
     * skipTokenOperands.
     */
    public final static void insertRows(CalcBook book, byte[] dst, int row)
    {
        FormulaBuffer parser = new FormulaBuffer(book, dst);
        int emax = parser.readUShort() + 2;

        try
        {
            while (parser.getPosition() < emax) {
                byte token = parser.readByte();
                if (PtgUtil.isRef3d(token))
                    insertRowRef(parser, row);
                else if (PtgUtil.isArea3d(token))
                    insertRowArea(parser, row);
                else
                    skipTokenOperands(parser, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void insertRowRef(FormulaBuffer parser, int row)
    {
        insertRowIndex(parser, row);
        parser.skip(8);
    }

    private static void insertRowArea(FormulaBuffer parser, int row)
    {
        insertRowIndex(parser, row);
        parser.skip(16);
    }

    private static void insertRowIndex(FormulaBuffer parser, int row)
    {
        DialogHost area = new DialogHost();
        parser.readSheetRef(area);
        area.setFirstSheet(insertedRowIndex(row, area.getFirstSheet()));
        area.setLastSheet(insertedRowIndex(row, area.getLastSheet()));
        parser.skip(-2);
        parser.writeSheetRef(area);
    }

    private static int insertedRowIndex(int row, int cur)
    {
        // With row 5, a value of 5 becomes 6, 9 becomes 10, 4 stays 4, and 65535 never grows past
        // 65535.
        if ((cur >= row) && (cur != 65535)) {
            return cur + 1;
        }
        return cur;
    }

    /**
     * Equal rows go to moveRowsUp. There movedRowIndexUp returns dstRow, which is the same value,
     * for orgRow, and its moving band is empty, so every value comes back unchanged.
     */
    public final static void moveRows(CalcBook book, byte[] dst, int orgRow, int dstRow)
    {
        if (orgRow < dstRow)
            moveRowsDown(book, dst, orgRow, dstRow);
        else
            moveRowsUp(book, dst, orgRow, dstRow);
    }

    /**
     * Handles a move to a later position. Each 3-D ref and area has both ends mapped through
     * movedRowIndexDown.
     */
    private static void moveRowsDown(CalcBook book, byte[] dst, int orgRow, int dstRow)
    {
        FormulaBuffer parser = new FormulaBuffer(book, dst);
        int emax = parser.readUShort() + 2;

        try
        {
            while (parser.getPosition() < emax) {
                byte token = parser.readByte();
                if (PtgUtil.isRef3d(token))
                    moveRowRefDown(parser, orgRow, dstRow);
                else if (PtgUtil.isArea3d(token))
                    moveRowAreaDown(parser, orgRow, dstRow);
                else
                    skipTokenOperands(parser, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void moveRowRefDown(FormulaBuffer parser, int orgRow, int dstRow)
    {
        moveRowIndexDown(parser, orgRow, dstRow);
        parser.skip(8);
    }

    private static void moveRowAreaDown(FormulaBuffer parser, int orgRow, int dstRow)
    {
        moveRowIndexDown(parser, orgRow, dstRow);
        parser.skip(16);
    }

    /**
     * The cursor steps back before the mapping here, so the write lands on the field that was just
     * read. After the mapping, a pair whose first end now lies past its last is corrected by
     * raising the first end by one.
     */
    private static void moveRowIndexDown(FormulaBuffer parser, int orgRow, int dstRow)
    {
        DialogHost area = new DialogHost();
        parser.readSheetRef(area);
        area.getFirstSheet();
        parser.skip(-2);
        area.setFirstSheet(movedRowIndexDown(orgRow, dstRow, area.getFirstSheet()));
        area.setLastSheet(movedRowIndexDown(orgRow, dstRow, area.getLastSheet()));
        // With orgRow 2 and dstRow 6, the pair (2, 4) maps to (5, 3). Since 5 > 3, the first end
        // becomes 6 and the written pair is (6, 3).
        if (area.getFirstSheet() > area.getLastSheet())
            area.setFirstSheet(area.getFirstSheet() + 1);
        parser.writeSheetRef(area);
    }

    /**
     * With orgRow 2 and dstRow 6: 2 becomes 5 (dstRow - 1), values 3 to 5 each drop by one, and 1
     * and 6 stay the same.
     */
    private static int movedRowIndexDown(int orgRow, int dstRow, int idx)
    {
        if (idx == orgRow)
            return dstRow - 1;
        if ((idx > orgRow) && (idx < dstRow))
            return idx - 1;
        return idx;
    }

    /**
     * Handles a move to an earlier or equal position. Each 3-D ref and area has both ends mapped
     * through movedRowIndexUp.
     */
    private static void moveRowsUp(CalcBook book, byte[] dst, int orgRow, int dstRow)
    {
        FormulaBuffer parser = new FormulaBuffer(book, dst);
        int emax = parser.readUShort() + 2;

        try
        {
            while (parser.getPosition() < emax) {
                byte token = parser.readByte();
                if (PtgUtil.isRef3d(token))
                    moveRowRefUp(parser, orgRow, dstRow);
                else if (PtgUtil.isArea3d(token))
                    moveRowAreaUp(parser, orgRow, dstRow);
                else
                    skipTokenOperands(parser, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void moveRowRefUp(FormulaBuffer parser, int orgRow, int dstRow)
    {
        moveRowIndexUp(parser, orgRow, dstRow);
        parser.skip(8);
    }

    private static void moveRowAreaUp(FormulaBuffer parser, int orgRow, int dstRow)
    {
        moveRowIndexUp(parser, orgRow, dstRow);
        parser.skip(16);
    }

    /**
     * The first end is kept in org before the rewind, then both ends are mapped and written back
     * over the bytes just read, with the same first-past-last correction as moveRowIndexDown.
     */
    private static void moveRowIndexUp(FormulaBuffer parser, int orgRow, int dstRow)
    {
        DialogHost area = new DialogHost();
        parser.readSheetRef(area);
        int org = area.getFirstSheet();
        parser.skip(-2);
        area.setFirstSheet(movedRowIndexUp(orgRow, dstRow, org));
        area.setLastSheet(movedRowIndexUp(orgRow, dstRow, area.getLastSheet()));
        // With orgRow 6 and dstRow 2, the pair (3, 6) maps to (4, 2). Since 4 > 2, the first end
        // becomes 5 and (5, 2) is written.
        if (area.getFirstSheet() > area.getLastSheet())
            area.setFirstSheet(area.getFirstSheet() + 1);
        parser.writeSheetRef(area);
    }

    /**
     * With orgRow 6 and dstRow 2: 6 becomes 2, values 2 to 5 each rise by one, and 1 and 7 stay
     * the same.
     */
    private static int movedRowIndexUp(int orgRow, int dstRow, int idx)
    {
        if (idx == orgRow)
            return dstRow;
        if ((idx >= dstRow) && (idx < orgRow))
            return idx + 1;
        return idx;
    }

    /**
     * Copies the formula token by token into a new buffer and returns a new array; rpn is only
     * read. Plain refs and areas may come out as 3-D tokens or error tokens, 3-D tokens may have
     * their sheets and coordinates changed, and every other token is copied byte for byte by
     * copyToken.
     */
    public static byte[] adjustFormulaForRange(CalcBook book, byte[] rpn, int childSheet, int parentSheet, CcDocumentRowRange rgChild, int newParentSheet, CcDocumentRowRange rgNewParent)
    {
        FormulaBuffer parser = new FormulaBuffer(book, rpn);
        // The output buffer starts at the source's size. Tokens can grow, for example a 2-D ref
        // rewritten as a 3-D ref, so the final size is read from the cursor rather than taken from
        // rpn.
        FormulaBuffer adjustedParser = new FormulaBuffer(book, rpn.length);
        int emax = parser.readUShort() + 2;
        // Leaves room for the two-byte length, which can only be written once the loop has
        // measured the tokens.
        adjustedParser.skip(2);

        try
        {
            while (parser.getPosition() < emax) {
                byte token = parser.readByte();
                if (PtgUtil.isRef(token))
                    adjustRefToken(book, parser, adjustedParser, token, childSheet, parentSheet, rgChild, newParentSheet, rgNewParent);
                else if (PtgUtil.isArea(token))
                    adjustAreaToken(book, parser, adjustedParser, token, childSheet, parentSheet, rgChild, newParentSheet, rgNewParent);
                else if (PtgUtil.isRef3d(token))
                    adjustRef3DToken(book, parser, adjustedParser, token, parentSheet, rgChild, newParentSheet, rgNewParent);
                else if (PtgUtil.isArea3d(token))
                    adjustArea3DToken(book, parser, adjustedParser, token, parentSheet, rgChild, newParentSheet, rgNewParent);
                else
                    copyToken(parser, adjustedParser, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // sz includes the two-byte prefix. rem counts the bytes after the last consumed token, or
        // after the failure point if an exception ended the loop, and they are copied as they are.
        // For example, 12 bytes of tokens give sz 14 and a stored length of 12.
        int sz = adjustedParser.getPosition();
        int rem = parser.getBuffer().length - parser.getPosition();
        adjustedParser.write(parser.getBuffer(), parser.getPosition(), rem);
        adjustedParser.setPosition(0);
        adjustedParser.writeShort((short)(sz - 2));

        // The result holds exactly the rewritten tokens, their prefix and the copied tail, so any
        // unused capacity in the output buffer is dropped.
        byte[] adjusted = new byte[sz + rem];
        System.arraycopy(adjustedParser.getBuffer(), 0, adjusted, 0, sz + rem);
        return adjusted;
    }

    /**
     * The token byte has already been read, so offset steps back one to include it. Every branch
     * skips the source's operands and writes the token byte together with those operands to the
     * output, keeping both cursors aligned.
     */
    private static void copyToken(FormulaBuffer orgParser, FormulaBuffer dstParser, byte token)
    {
        byte[] orgBuf = orgParser.getBuffer();
        int offset = orgParser.getPosition() - 1;

        if (PtgUtil.isBaseToken(token))
            if (token == PTG_STR) {
                // The copy spans the string length plus two bytes, counted from the token byte.
                int constlen = orgParser.readStringLength();
                orgParser.skip(constlen);
                dstParser.write(orgBuf, offset, constlen + 2);
            } else if ((token == PTG_ERR) || (token == PTG_BOOL)) {
                orgParser.skip(1);
                dstParser.write(orgBuf, offset, 2);
            } else if (token == PTG_INT) {
                orgParser.skip(2);
                dstParser.write(orgBuf, offset, 3);
            } else if (token == PTG_NUM) {
                orgParser.skip(8);
                dstParser.write(orgBuf, offset, 9);
            } else {
                dstParser.write(orgBuf, offset, 1);
            }
        else if (token == PTG_ATTR) {
            byte bt = orgParser.readByte();
            if (bt == ATTR_CHOOSE) {
                // The jump table holds count + 1 two-byte entries. The copy adds the token byte,
                // the subtype byte and the two-byte count. A count of 3 gives num = 8 and a
                // 12-byte copy.
                int num = (orgParser.readUShort() + 1) * 2;
                orgParser.skip(num);
                dstParser.write(orgBuf, offset, num + 4);
            } else if (bt == ATTR_SUM) {
                orgParser.skip(2);
                dstParser.write(orgBuf, offset, 4);
            } else {
                orgParser.skip(2);
                dstParser.write(orgBuf, offset, 4);
            }
        } else if (PtgUtil.isFunc(token)) {
            orgParser.skip(2);
            dstParser.write(orgBuf, offset, 3);
        } else if (PtgUtil.isFuncVar(token)) {
            orgParser.skip(3);
            dstParser.write(orgBuf, offset, 4);
        } else if (PtgUtil.isArray(token)) {
            orgParser.skip(7);
            dstParser.write(orgBuf, offset, 8);
        } else if (PtgUtil.isName(token)) {
            orgParser.skip(2);
            dstParser.write(orgBuf, offset, 3);
        } else if (PtgUtil.isExternRef(token)) {
            orgParser.skip(2);
            dstParser.write(orgBuf, offset, 3);
        } else if (PtgUtil.isRefErr(token)) {
            orgParser.skip(8);
            dstParser.write(orgBuf, offset, 9);
        } else if (PtgUtil.isRefErr3d(token)) {
            orgParser.skip(10);
            dstParser.write(orgBuf, offset, 11);
        } else if (PtgUtil.isNameX(token)) {
            orgParser.skip(4);
            dstParser.write(orgBuf, offset, 5);
        } else {
            // This fallback sizes the token with PtgTypes.operandSize. A negative size is clamped
            // to 0, so only the token byte itself is copied.
            int num = Math.max(0, PtgTypes.operandSize(orgBuf, offset));
            orgParser.skip(num);
            dstParser.write(orgBuf, offset, num + 1);
        }
    }

    /**
     * Rewrites one 2-D ref for a block being moved from rgChild to rgNewParent. A cell in the
     * destination block but outside its overlap with rgChild becomes a ref error. A cell in
     * rgChild moves by the top-left offset between the blocks. When the sheets differ, the ref is
     * written as a 3-D ref; otherwise it stays a plain ref.
     */
    private static void adjustRefToken(CalcBook book, FormulaBuffer orgParser, FormulaBuffer dstParser, byte token, int childSheet, int parentSheet, CcDocumentRowRange rgChild, int newParentSheet, CcDocumentRowRange rgNewParent)
    {
        DialogHost orgRef = new DialogHost();
        orgParser.readRef(orgRef);
        int row = orgRef.getFirstRow();
        int col = orgRef.getFirstColumn();
        boolean firstrowrel = orgRef.isFirstRowRelative();
        boolean firstcolrel = orgRef.isFirstColumnRelative();
        boolean isMovedToParent = false;
        // These deltas map rgChild's top-left corner onto rgNewParent's. With rgChild at (2, 1)
        // and rgNewParent at (10, 3), the deltas are (8, 2), so the cell (3, 1) becomes (11, 3).
        int rowDiff = rgNewParent.getFirstRow() - rgChild.getFirstRow();
        int colDiff = rgNewParent.getFirstColumn() - rgChild.getFirstColumn();
        int adjusteChildSheet = 0;
        int adjustedParentSheet = 0;
        boolean isSuppressed = false;

        CcDocumentRowRange intersection = null;
        // The overlap only counts when both blocks are on the same sheet and intersect. When it
        // stays null, no cell is treated as shared.
        if ((parentSheet == newParentSheet) && (rgChild.intersects(rgNewParent))) {
            intersection = new CcDocumentRowRange();
            intersection.setIntersection(rgChild, rgNewParent);
        }

        // This cell would be overwritten by the moved block and is not part of the block itself,
        // so its reference is dropped.
        if ((parentSheet == newParentSheet) && (rgNewParent.containsCell(row, col)) && ((intersection == null) || (!intersection.containsCell(row, col))))
        {
            isSuppressed = true;
        } else if (rgChild.containsCell(row, col)) {
            row += rowDiff;
            col += colDiff;
            // When the block lands on another sheet than the one holding the formula, the plain
            // ref cannot say so, and it is rewritten as a 3-D ref to newParentSheet.
            if (newParentSheet != childSheet) {
                isMovedToParent = true;
                adjusteChildSheet = newParentSheet;
                adjustedParentSheet = newParentSheet;
            }
        } else if (childSheet != parentSheet) {
            isMovedToParent = true;
            adjusteChildSheet = parentSheet;
            adjustedParentSheet = parentSheet;
        }

        // The branches above set at most one of the two flags. The 3-D ref code is the source
        // token's class from getTokenClass plus 58, and both of its sheet fields get the same
        // sheet.
        if (isMovedToParent) {
            int destToken = PtgUtil.getTokenClass(token) + 58;
            dstParser.writeRef3d((byte)destToken, adjusteChildSheet, adjustedParentSheet, row, col, firstrowrel, firstcolrel, orgRef.getBookIndex());
        } else if (isSuppressed) {
            dstParser.writeRefError();
        } else
            dstParser.writeRef(token, row, col, firstrowrel, firstcolrel);
    }

    /**
     * The area form of adjustRefToken, with extra cases. An area whose rows or columns match
     * rgNewParent's is stretched to rgNewParent's other dimension. An area alongside the child
     * block, sharing its rows or columns and a common first row or column with the destination,
     * has one edge moved by how far the destination reaches past the child.
     */
    private static void adjustAreaToken(CalcBook book, FormulaBuffer orgParser, FormulaBuffer dstParser, byte token, int childSheet, int parentSheet, CcDocumentRowRange rgChild, int newParentSheet, CcDocumentRowRange rgNewParent)
    {
        DialogHost orgRef = new DialogHost();
        orgParser.readArea(orgRef);
        int row0 = orgRef.getFirstRow();
        int row1 = orgRef.getLastRow();
        int col0 = orgRef.getFirstColumn();
        int col1 = orgRef.getLastColumn();
        boolean firstrowrel = orgRef.isFirstRowRelative();
        boolean lastrowrel = orgRef.isLastRowRelative();
        boolean firstcolrel = orgRef.isFirstColumnRelative();
        boolean lastcolrel = orgRef.isLastColumnRelative();
        int rowDiff = rgNewParent.getFirstRow() - rgChild.getFirstRow();
        int colDiff = rgNewParent.getFirstColumn() - rgChild.getFirstColumn();
        boolean isMovedToParent = false;
        int adjustedChildSheet = 0;
        int adjustedParentSheet = 0;
        boolean isSuppressed = false;

        CcDocumentRowRange intersection = null;
        if ((parentSheet == newParentSheet) && (rgChild.intersects(rgNewParent))) {
            intersection = new CcDocumentRowRange();
            intersection.setIntersection(rgChild, rgNewParent);
        }

        // The area is dropped only when it lies wholly in the destination and not wholly in its
        // overlap with rgChild.
        if ((parentSheet == newParentSheet) && (rgNewParent.containsRange(row0, col0, row1, col1)) && ((intersection == null) || (!intersection.containsRange(row0, col0, row1, col1))))
        {
            isSuppressed = true;
        } else if ((orgRef.hasSameRows(rgNewParent)) && (!rgChild.contains(orgRef))) {
            orgRef.setColumns(rgNewParent.getFirstColumn(), rgNewParent.getLastColumn());
            col0 = orgRef.getFirstColumn();
            col1 = orgRef.getLastColumn();
        } else if ((orgRef.hasSameColumns(rgNewParent)) && (!rgChild.contains(orgRef))) {
            orgRef.setRows(rgNewParent.getFirstRow(), rgNewParent.getLastRow());
            row0 = orgRef.getFirstRow();
            row1 = orgRef.getLastRow();
        } else if (rgChild.containsRange(row0, col0, row1, col1)) {
            row0 += rowDiff;
            row1 += rowDiff;
            col0 += colDiff;
            col1 += colDiff;
            if (newParentSheet != childSheet) {
                isMovedToParent = true;
                adjustedChildSheet = newParentSheet;
                adjustedParentSheet = newParentSheet;
            }
        } else {
            // For example, with rgChild at columns 5 to 8 and rgNewParent at columns 3 to 8 on the
            // same first row, an area with rgChild's rows and columns 6 to 9 is written with col0
            // = 6 + (3 - 5) = 4. When rgNewParent instead ends past rgChild, col1 grows by the
            // difference.
            if ((parentSheet == childSheet) && (orgRef.hasSameRows(rgChild)) && (rgChild.getFirstRow() == rgNewParent.getFirstRow())) {
                if (rgNewParent.getFirstColumn() < rgChild.getFirstColumn()) {
                    orgRef.setFirstColumn(orgRef.getFirstColumn() + rgNewParent.getFirstColumn() - orgRef.getFirstColumn() + 1);
                    col0 += rgNewParent.getFirstColumn() - rgChild.getFirstColumn();
                } else if (rgNewParent.getLastColumn() > rgChild.getLastColumn()) {
                    orgRef.setLastColumn(orgRef.getLastColumn() + rgNewParent.getFirstColumn() - orgRef.getFirstColumn() + 1);
                    col1 += rgNewParent.getLastColumn() - rgChild.getLastColumn();
                }
            } else if ((parentSheet == childSheet) && (orgRef.hasSameColumns(rgChild)) && (rgChild.getFirstColumn() == rgNewParent.getFirstColumn())) {
                if (rgNewParent.getFirstRow() < rgChild.getFirstRow()) {
                    orgRef.setFirstRow(orgRef.getFirstRow() + rgNewParent.getFirstRow() - orgRef.getFirstRow() + 1);
                    row0 += rgNewParent.getFirstRow() - rgChild.getFirstRow();
                } else if (rgNewParent.getLastRow() > rgChild.getLastRow()) {
                    orgRef.setLastRow(orgRef.getLastRow() + rgNewParent.getFirstRow() - orgRef.getFirstRow() + 1);
                    row1 += rgNewParent.getLastRow() - rgChild.getLastRow();
                }
            }
            // The edge adjustments above only run when parentSheet equals childSheet, so they
            // never combine with this sheet redirect.
            if (parentSheet != childSheet) {
                isMovedToParent = true;
                adjustedChildSheet = parentSheet;
                adjustedParentSheet = parentSheet;
            }
        }

        if (isMovedToParent) {
            int destToken = PtgUtil.getTokenClass(token) + 59;
            dstParser.writeArea3d((byte)destToken, adjustedChildSheet, adjustedParentSheet, row0, row1, col0, col1, firstrowrel, lastrowrel, firstcolrel, lastcolrel, orgRef.getBookIndex());
        } else if (isSuppressed) {
            dstParser.writeRefError();
        } else
            dstParser.writeArea(token, row0, row1, col0, col1, firstrowrel, lastrowrel, firstcolrel, lastcolrel);
    }

    /**
     * The 3-D ref form. The moved block is taken to sit on parentSheet, and the ref counts as
     * inside a block only if both of its sheet fields name that block's sheet. The output keeps
     * the source token code: either the same ref, possibly moved to newParentSheet, or a 3-D ref
     * error.
     */
    private static void adjustRef3DToken(CalcBook book, FormulaBuffer orgParser, FormulaBuffer dstParser, byte token, int parentSheet, CcDocumentRowRange rgChild, int newParentSheet, CcDocumentRowRange rgNewParent)
    {
        DialogHost orgRef = new DialogHost();
        orgParser.readRef3d(orgRef);
        int sheet0 = orgRef.getFirstSheet();
        int sheet1 = orgRef.getLastSheet();
        int row = orgRef.getFirstRow();
        int col = orgRef.getFirstColumn();
        boolean firstrowrel = orgRef.isFirstRowRelative();
        boolean firstcolrel = orgRef.isFirstColumnRelative();
        boolean isMoveAreaToParent = false;
        int rowDiff = rgNewParent.getFirstRow() - rgChild.getFirstRow();
        int colDiff = rgNewParent.getFirstColumn() - rgChild.getFirstColumn();
        // A ref spanning several sheets never qualifies, because both sheet fields must equal
        // parentSheet.
        boolean isInChildRg = (parentSheet == sheet0) && (parentSheet == sheet1) && (rgChild.containsCell(row, col));
        boolean isInNewParentRg = (newParentSheet == sheet0) && (newParentSheet == sheet1) && (rgNewParent.containsCell(row, col));

        CcDocumentRowRange intersection = null;
        if ((parentSheet == newParentSheet) && (isInChildRg) && (isInNewParentRg) && 
                (rgChild.intersects(rgNewParent))) {
            intersection = new CcDocumentRowRange();
            intersection.setIntersection(rgChild, rgNewParent);
        }

        // Unlike adjustRefToken, this test needs no same-sheet check: isInNewParentRg already ties
        // the ref to newParentSheet.
        if ((isInNewParentRg) && ((intersection == null) || (!intersection.containsCell(row, col)))) {
            isMoveAreaToParent = true;
        } else if (isInChildRg) {
            row += rowDiff;
            col += colDiff;
            sheet1 = sheet0 = newParentSheet;
        }

        if (isMoveAreaToParent)
            dstParser.writeRef3dError();
        else
            dstParser.writeRef3d(token, sheet0, sheet1, row, col, firstrowrel, firstcolrel, orgRef.getBookIndex());
    }

    /**
     * The 3-D area form, with the same order of cases as adjustAreaToken. The row and column
     * stretch cases only need sheet0 to be newParentSheet, and they also apply to areas on other
     * sheets than parentSheet. The edge cases need sheet0 to equal both sheets.
     */
    private static void adjustArea3DToken(CalcBook book, FormulaBuffer orgParser, FormulaBuffer dstParser, byte token, int parentSheet, CcDocumentRowRange rgChild, int newParentSheet, CcDocumentRowRange rgNewParent)
    {
        DialogHost orgRef = new DialogHost();
        orgParser.readArea3d(orgRef);
        int sheet0 = orgRef.getFirstSheet();
        int sheet1 = orgRef.getLastSheet();
        int row0 = orgRef.getFirstRow();
        int row1 = orgRef.getLastRow();
        int col0 = orgRef.getFirstColumn();
        int col1 = orgRef.getLastColumn();
        boolean firstrowrel = orgRef.isFirstRowRelative();
        boolean lastrowrel = orgRef.isLastRowRelative();
        boolean firstcolrel = orgRef.isFirstColumnRelative();
        boolean lastcolrel = orgRef.isLastColumnRelative();

        boolean isDeleted = false;
        int rowDiff = rgNewParent.getFirstRow() - rgChild.getFirstRow();
        int colDiff = rgNewParent.getFirstColumn() - rgChild.getFirstColumn();
        boolean isInChildRg = (parentSheet == sheet0) && (parentSheet == sheet1) && (rgChild.containsRange(row0, col0, row1, col1));
        boolean isInNewParentRg = (newParentSheet == sheet0) && (newParentSheet == sheet1) && (rgNewParent.containsRange(row0, col0, row1, col1));

        CcDocumentRowRange intersection = null;
        if ((parentSheet == newParentSheet) && (isInChildRg) && (isInNewParentRg) && (rgChild.intersects(rgNewParent))) {
            intersection = new CcDocumentRowRange();
            intersection.setIntersection(rgChild, rgNewParent);
        }

        // An area wholly in the destination but not wholly in the shared part is replaced by a 3-D
        // error token.
        if ((isInNewParentRg) && ((intersection == null) || (!intersection.containsRange(row0, col0, row1, col1)))) {
            isDeleted = true;
        } else if ((sheet0 == newParentSheet) && (orgRef.hasSameRows(rgNewParent)) && ((sheet0 != parentSheet) || (!rgChild.contains(orgRef)))) {
            orgRef.setColumns(rgNewParent.getFirstColumn(), rgNewParent.getLastColumn());
            col0 = orgRef.getFirstColumn();
            col1 = orgRef.getLastColumn();
        } else if ((sheet0 == newParentSheet) && (orgRef.hasSameColumns(rgNewParent)) && ((sheet0 != parentSheet) || (!rgChild.contains(orgRef)))) {
            orgRef.setRows(rgNewParent.getFirstRow(), rgNewParent.getLastRow());
            row0 = orgRef.getFirstRow();
            row1 = orgRef.getLastRow();
        } else if (isInChildRg) {
            row0 += rowDiff;
            row1 += rowDiff;
            col0 += colDiff;
            col1 += colDiff;
            sheet1 = sheet0 = newParentSheet;
        } else if ((sheet0 == newParentSheet) && (sheet0 == parentSheet) && (orgRef.hasSameRows(rgChild)) && (rgChild.getFirstRow() == rgNewParent.getFirstRow())) {
            if (rgNewParent.getFirstColumn() < rgChild.getFirstColumn()) {
                orgRef.setFirstColumn(orgRef.getFirstColumn() + rgNewParent.getFirstColumn() - orgRef.getFirstColumn() + 1);
                col0 += rgNewParent.getFirstColumn() - rgChild.getFirstColumn();
            } else if (rgNewParent.getLastColumn() > rgChild.getLastColumn()) {
                orgRef.setLastColumn(orgRef.getLastColumn() + rgNewParent.getFirstColumn() - orgRef.getFirstColumn() + 1);
                col1 += rgNewParent.getLastColumn() - rgChild.getLastColumn();
            }
        } else if ((sheet0 == newParentSheet) && (sheet0 == parentSheet) && (orgRef.hasSameColumns(rgChild)) && (rgChild.getFirstColumn() == rgNewParent.getFirstColumn())) {
            if (rgNewParent.getFirstRow() < rgChild.getFirstRow()) {
                orgRef.setFirstRow(orgRef.getFirstRow() + rgNewParent.getFirstRow() - orgRef.getFirstRow() + 1);
                row0 += rgNewParent.getFirstRow() - rgChild.getFirstRow();
            } else if (rgNewParent.getLastRow() > rgChild.getLastRow()) {
                orgRef.setLastRow(orgRef.getLastRow() + rgNewParent.getFirstRow() - orgRef.getFirstRow() + 1);
                row1 += rgNewParent.getLastRow() - rgChild.getLastRow();
            }
        }

        if (isDeleted) {
            dstParser.writeRef3dError();
        } else
            dstParser.writeArea3d(token, sheet0, sheet1, row0, row1, col0, col1, firstrowrel, lastrowrel, firstcolrel, lastcolrel, orgRef.getBookIndex());
    }

    /**
     * Shifts without an anchor cell by passing -1 for both orgRow and orgCol.
     */
    public static void shiftRangeRefs(CalcBook book, byte[] formula, int startIndex, int endIndex, CcDocumentRowRange rg, int shiftindex, boolean isRow)
    {
        shiftRefsInRange(book, formula, startIndex, -1, -1, endIndex, rg, shiftindex, isRow);
    }

    /**
     * Edits the formula in place for a block of rows or columns that is inserted (positive
     * shiftindex) or removed (negative) at rg. References that move past the grid edge or into
     * removed cells become error tokens.
     */
    public static void shiftRefsInRange(CalcBook book, byte[] formula, int startIndex, int orgRow, int orgCol, int endIndex, CcDocumentRowRange rg, int shiftindex, boolean isRow)
    {
        FormulaBuffer parser = new FormulaBuffer(book, formula);
        int emax = parser.readUShort() + 2;

        try
        {
            while (parser.getPosition() < emax) {
                byte token = parser.readByte();
                if (PtgUtil.isRef(token))
                    shiftRefToken(parser, startIndex, orgRow, orgCol, endIndex, rg, shiftindex, isRow, false);
                else if (PtgUtil.isArea(token))
                    shiftAreaToken(parser, startIndex, orgRow, orgCol, endIndex, rg, shiftindex, isRow, false);
                else if (PtgUtil.isRef3d(token))
                    shiftRefToken(parser, startIndex, orgRow, orgCol, endIndex, rg, shiftindex, isRow, true);
                else if (PtgUtil.isArea3d(token))
                    shiftAreaToken(parser, startIndex, orgRow, orgCol, endIndex, rg, shiftindex, isRow, true);
                else if (PtgUtil.isNameX(token))
                    parser.skip(4);
                else
                    skipOperands(parser, token);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a 2-D or 3-D ref and shifts its row or column when it lies at or after the start of
     * rg, within rg's other dimension.
     */
    private static void shiftRefToken(FormulaBuffer parser, int startIndex, int orgRow, int orgCol, int endIndex, CcDocumentRowRange rg, int shiftindex, boolean isRow, boolean is3D)
    {
        DialogHost orgRef = new DialogHost();
        if (is3D)
            parser.readRef3d(orgRef);
        else
            parser.readRef(orgRef);
        int row = orgRef.getFirstRow();
        int col = orgRef.getFirstColumn();
        boolean firstrowrel = orgRef.isFirstRowRelative();
        boolean firstcolrel = orgRef.isFirstColumnRelative();
        boolean makeError = false;
        int shiftindexabs = Math.abs(shiftindex);

        // A 2-D ref is only touched when startIndex equals endIndex. A 3-D ref is only touched
        // when it names a single sheet and that sheet equals endIndex.
        if (((!is3D) && (startIndex == endIndex)) || ((is3D) && (orgRef.getFirstSheet() == orgRef.getLastSheet()) && (orgRef.getFirstSheet() == endIndex)))
        {
            int s;
            if (isRow) {
                s = rg.getFirstRow();
                // s to e are the rows being inserted or removed. With rg's first row 10 and
                // shiftindex -3, the band is rows 10 to 12.
                int e = s + shiftindexabs - 1;

                if ((row >= s) && (rg.containsColumn(col)))
                    if (shiftindex > 0) {
                        row += shiftindex;
                        if (row > 65535) {
                            makeError = true;
                        }
                    }
                    else if ((s <= row) && (e >= row))
                        makeError = true;
                    else {
                        row += shiftindex;
                        if (0 > row) {
                            makeError = true;
                        }
                    }
            }
            else
            {
                s = rg.getFirstColumn();
                int e = s + shiftindexabs - 1;

                if ((col >= s) && (rg.containsRow(row)))
                    if (shiftindex > 0) {
                        col += shiftindex;
                        if (col > 255)
                            makeError = true;
                    }
                    else if ((s <= col) && (e >= col))
                        makeError = true;
                    else {
                        col += shiftindex;
                        if (0 > col)
                            makeError = true;
                    }
            }
        }
        // Only the token byte is replaced, 11 or 9 bytes back from the token end. The cursor then
        // returns to the end of the token, so the operand bytes keep their length.
        if (makeError)
            if (is3D) {
                parser.skip(-11);
                parser.writeByte(PTG_REFERR3D);
                parser.skip(10);
            } else {
                parser.skip(-9);
                parser.writeByte(PTG_REFERR);
                parser.skip(8);
            }
        else {
            // The row and column are the last 8 operand bytes in both 2-D and 3-D refs, so the
            // same rewind serves both kinds.
            parser.skip(-8);
            parser.writeRefOperands(row, col, firstrowrel, firstcolrel);
        }
    }

    /**
     * The area form of shiftRefToken. An area covered by rg's other dimension has each edge at or
     * after s shifted, and on removal is trimmed or made an error. An area whose rows (or columns)
     * fall inside a removed band is trimmed along the other axis instead.
     */
    private static void shiftAreaToken(FormulaBuffer parser, int startIndex, int orgRow, int orgCol, int endIndex, CcDocumentRowRange rg, int shiftindex, boolean isRow, boolean is3D)
    {
        DialogHost orgRef = new DialogHost();
        if (is3D)
            parser.readArea3d(orgRef);
        else
            parser.readArea(orgRef);
        int row = orgRef.getFirstRow();
        int row1 = orgRef.getLastRow();
        int col = orgRef.getFirstColumn();
        int col1 = orgRef.getLastColumn();
        boolean firstrowrel = orgRef.isFirstRowRelative();
        boolean lastrowrel = orgRef.isLastRowRelative();
        boolean firstcolrel = orgRef.isFirstColumnRelative();
        boolean lastcolrel = orgRef.isLastColumnRelative();

        boolean makeError = false;

        if (((!is3D) && (startIndex == endIndex)) || ((is3D) && (orgRef.getFirstSheet() == orgRef.getLastSheet()) && (orgRef.getFirstSheet() == endIndex)))
        {
            int s;
            if (isRow) {
                s = rg.getFirstRow();
                int e = s + Math.abs(shiftindex) - 1;

                // An area spanning rows 0 to 65535, a full column, is excluded from row shifting,
                // so its bounds stay put.
                if ((rg.containsColumns(col, col1)) && ((row != 0) || (row1 != 65535)))
                {
                    s = rg.getFirstRow();
                    if (shiftindex > 0) {
                        if (row >= s) {
                            row += shiftindex;
                            if (row > 65535)
                                makeError = true;
                        }
                        if (row1 >= s) {
                            row1 += shiftindex;
                            // The last row is clamped to 65535 instead of failing, so an area
                            // pushed partly off the grid keeps its visible part. Only a first row
                            // pushed off makes it an error.
                            if (row1 > 65535)
                                row1 = 65535;
                        }
                    }
                    else {
                        // border is the first row after the removed band. With s = 10 and
                        // shiftindex -3, border is 13. An area of rows 11 to 20 becomes 10 to 17,
                        // rows 5 to 15 become 5 to 12, rows 5 to 11 become 5 to 9, and rows 10 to
                        // 12 become an error.
                        int border = -shiftindex + s;
                        if (row >= s) {
                            if (row1 < border)
                                makeError = true;
                            else if (row < border) {
                                row = s;
                                row1 += shiftindex;
                            } else {
                                row += shiftindex;
                                row1 += shiftindex;
                            }
                        } else if (row1 >= s) {
                            if (row1 >= border)
                                row1 += shiftindex;
                            else
                                row1 = s - 1;
                        }
                    }
                }
                else if ((s <= row) && (e >= row1) && (shiftindex <= 0))
                    if (rg.getFirstColumn() <= col) {
                        if (rg.getLastColumn() >= col1)
                            makeError = true;
                        else
                            col = rg.getLastColumn() + 1;
                    }
                    else if (rg.getLastColumn() >= col1)
                        col1 = rg.getFirstColumn() - 1;
            }
            else
            {
                s = rg.getFirstColumn();
                int e = s + Math.abs(shiftindex) - 1;

                if ((rg.containsRows(row, row1)) && ((col != 0) || (col1 != 255)))
                {
                    s = rg.getFirstColumn();
                    if (shiftindex > 0) {
                        if (col >= s) {
                            col += shiftindex;
                            if (col > 255)
                                makeError = true;
                        }
                        if (col1 >= s) {
                            col1 += shiftindex;
                            if (col1 > 255)
                                col1 = 255;
                        }
                    }
                    else {
                        int border = -shiftindex + s;
                        if (col >= s) {
                            if (col1 < border)
                                makeError = true;
                            else if (col < border) {
                                col = s;
                                col1 += shiftindex;
                            } else {
                                col += shiftindex;
                                col1 += shiftindex;
                            }
                        } else if (col1 >= s) {
                            if (col1 >= border)
                                col1 += shiftindex;
                            else
                                col1 = s - 1;
                        }
                    }
                }
                else if ((s <= col) && (e >= col1) && (shiftindex <= 0))
                    if (rg.getFirstRow() <= row) {
                        if (rg.getLastRow() >= row1)
                            makeError = true;
                        else
                            row = rg.getLastRow() + 1;
                    }
                    else if (rg.getLastRow() >= row1)
                        row1 = rg.getFirstRow() - 1;
            }
        }
        // As in shiftRefToken, only the token byte changes: 19 bytes back for a 3-D area and 17
        // for a 2-D one.
        if (makeError)
            if (is3D) {
                parser.skip(-19);
                parser.writeByte(PTG_AREAERR3D);
                parser.skip(18);
            } else {
                parser.skip(-17);
                parser.writeByte(PTG_AREAERR);
                parser.skip(16);
            }
        else {
            // The four coordinates are the last 16 operand bytes in both area kinds, written in
            // the order first row, last row, first column, last column.
            parser.skip(-16);
            parser.writeAreaOperands(row, row1, col, col1, firstrowrel, lastrowrel, firstcolrel, lastcolrel);
        }
    }

    /**
     * Moves every relative coordinate in the formula by the given amounts, in place. rowDiff is
     * passed as the colOffset argument of offsetRefTokenInRange and as the offRow argument of
     * offsetRefToken, and colDiff takes the other place in each call.
     */
    public static final void offsetRefs(CalcBook book, byte[] formula, int rowDiff, int colDiff)
    {
        FormulaBuffer parser = new FormulaBuffer(book, formula);
        int emax = parser.readUShort() + 2;

        try
        {
            while (parser.getPosition() < emax) {
                byte token = parser.readByte();
                if (PtgUtil.isRef(token))
                    offsetRefTokenInRange(parser, 0, 0, rowDiff, colDiff, false, false);
                else if (PtgUtil.isArea(token))
                    offsetRefToken(parser, rowDiff, colDiff, false);
                else if (PtgUtil.isRef3d(token))
                    offsetRefTokenInRange(parser, 0, 0, rowDiff, colDiff, true, false);
                else if (PtgUtil.isArea3d(token))
                    offsetRefToken(parser, rowDiff, colDiff, true);
                else if (PtgUtil.isNameX(token))
                    parser.skip(4);
                else
                    skipOperands(parser, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds offCol to the relative row ends and offRow to the relative column ends. Absolute
     * coordinates keep their values and their bytes are stepped over unchanged.
     */
    public static final void offsetRefToken(FormulaBuffer parser, int offRow, int offCol, boolean is3D)
    {
        DialogHost orgRef = new DialogHost();
        if (is3D)
            parser.readArea3d(orgRef);
        else
            parser.readArea(orgRef);
        int firstrow = orgRef.getFirstRow();
        int lastrow = orgRef.getLastRow();
        int firstcol = orgRef.getFirstColumn();
        int lastcol = orgRef.getLastColumn();
        boolean firstrowrel = orgRef.isFirstRowRelative();
        boolean lastrowrel = orgRef.isLastRowRelative();
        boolean firstcolrel = orgRef.isFirstColumnRelative();
        boolean lastcolrel = orgRef.isLastColumnRelative();

        boolean makeError = false;

        if (firstrowrel)
            firstrow += offCol;
        if (lastrowrel)
            lastrow += offCol;
        if (firstcolrel)
            firstcol += offRow;
        if (lastcolrel) {
            lastcol += offRow;
        }
        // The direction of the offset decides which end is checked. For example, with rows 2 to 10
        // relative and offCol -5, the rows become -3 to 5 and the first row is clamped to 0. If
        // the last row had fallen below 0, the whole area would become an error.
        if (offCol > 0) {
            if (firstrow > 65535)
                makeError = true;
            else if (lastrow > 65535)
                lastrow = 65535;
        }
        else if (lastrow < 0)
            makeError = true;
        else if (firstrow < 0) {
            firstrow = 0;
        }

        // Columns get the same rule with the limit 255. For example, columns 250 to 254 with
        // offRow 3 become 253 to 255, the last one clamped.
        if (offRow > 0) {
            if (firstcol > 255)
                makeError = true;
            else if (lastcol > 255)
                lastcol = 255;
        }
        else if (lastcol < 0)
            makeError = true;
        else if (firstcol < 0) {
            firstcol = 0;
        }
        if (makeError)
            if (is3D) {
                // A 3-D area's token byte sits 19 bytes back (1 + 18). Only that byte changes, and
                // the cursor returns to the end of the token, so the formula length stays the
                // same.
                parser.skip(-19);
                parser.writeByte(PTG_AREAERR3D);
                parser.skip(18);
            } else {
                parser.skip(-17);
                parser.writeByte(PTG_AREAERR);
                parser.skip(16);
            }
        else {
            // Each coordinate is 4 bytes, so skipping 4 keeps absolute values untouched and keeps
            // the cursor in step for the next field.
            parser.skip(-16);
            if (firstrowrel)
                parser.writeCoordinate(firstrow, firstrowrel);
            else
                parser.skip(4);
            if (lastrowrel)
                parser.writeCoordinate(lastrow, lastrowrel);
            else
                parser.skip(4);
            if (firstcolrel)
                parser.writeCoordinate(firstcol, firstcolrel);
            else
                parser.skip(4);
            if (lastcolrel)
                parser.writeCoordinate(lastcol, lastcolrel);
            else
                parser.skip(4);
        }
    }

    /**
     * Offsets relative coordinates in place. When clipedCopy is set, refs and areas are also
     * reflected about the anchor (orgRow, orgCol) before the offset is applied.
     */
    public static final void offsetFormulaRefs(CalcBook book, byte[] dst, int orgRow, int orgCol, int colOffset, int rowOffset, boolean clipedCopy)
    {
        FormulaBuffer parser = new FormulaBuffer(book, dst);
        int emax = parser.readUShort() + 2;

        try
        {
            while (parser.getPosition() < emax) {
                byte token = parser.readByte();
                if (PtgUtil.isRef(token))
                    offsetRefTokenInRange(parser, orgRow, orgCol, colOffset, rowOffset, false, clipedCopy);
                else if (PtgUtil.isArea(token))
                    offsetAreaTokenInRange(parser, orgRow, orgCol, colOffset, rowOffset, false, clipedCopy);
                else if (PtgUtil.isRef3d(token))
                    offsetRefTokenInRange(parser, orgRow, orgCol, colOffset, rowOffset, true, clipedCopy);
                else if (PtgUtil.isArea3d(token))
                    offsetAreaTokenInRange(parser, orgRow, orgCol, colOffset, rowOffset, true, clipedCopy);
                else if (PtgUtil.isNameX(token))
                    parser.skip(4);
                else
                    skipOperands(parser, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the relative parts of one 2-D or 3-D ref. When clipedCopy is set, the offsets are
     * adjusted per cell, so that the cell's row distance from the anchor becomes its column
     * distance and the reverse.
     */
    private static void offsetRefTokenInRange(FormulaBuffer parser, int orgRow, int orgCol, int colOffset, int rowOffset, boolean is3D, boolean clipedCopy)
    {
        DialogHost orgRef = new DialogHost();
        if (is3D)
            parser.readRef3d(orgRef);
        else
            parser.readRef(orgRef);
        int row = orgRef.getFirstRow();
        int col = orgRef.getFirstColumn();
        boolean rowrel = orgRef.isFirstRowRelative();
        boolean colrel = orgRef.isFirstColumnRelative();

        // With the anchor at (0, 0), the cell (2, 5) and both offsets 1: colOffset becomes 1 - 5 +
        // 2 = -2 and rowOffset becomes 1 - 2 + 5 = 4. With both parts relative, the cell ends at
        // (6, 3).
        if (clipedCopy) {
            int diffRow = row - orgRow;
            int diffCol = col - orgCol;

            colOffset = colOffset - diffCol + diffRow;
            rowOffset = rowOffset - diffRow + diffCol;
        }
        if (rowrel) {
            row += rowOffset;
        }
        if (colrel)
            col += colOffset;
        // Any coordinate outside rows 0..65535 or columns 0..255 turns the token into an error
        // token. For a 3-D ref the token byte is 11 back (1 + 10), and the cursor returns to the
        // token's end.
        if ((row < 0) || (row > 65535) || (col < 0) || (col > 255)) {
            if (is3D) {
                parser.skip(-11);
                parser.writeByte(PTG_REFERR3D);
                parser.skip(10);
            } else {
                parser.skip(-9);
                parser.writeByte(PTG_REFERR);
                parser.skip(8);
            }
        } else {
            // Only relative coordinates are rewritten; the 4 bytes of an absolute one are skipped
            // so that its value stays as stored.
            parser.skip(-8);
            if (rowrel)
                parser.writeCoordinate(row, rowrel);
            else
                parser.skip(4);
            if (colrel)
                parser.writeCoordinate(col, colrel);
            else
                parser.skip(4);
        }
    }

    /**
     * The area form of offsetRefTokenInRange. With clipedCopy set, the area's top-left corner is
     * reflected about the anchor and its height and width trade places.
     */
    private static void offsetAreaTokenInRange(FormulaBuffer parser, int orgRow, int orgCol, int colOffset, int rowOffset, boolean is3D, boolean clipedCopy)
    {
        DialogHost orgRef = new DialogHost();
        if (is3D)
            parser.readArea3d(orgRef);
        else
            parser.readArea(orgRef);
        int firstrow = orgRef.getFirstRow();
        int lastrow = orgRef.getLastRow();
        int firstcol = orgRef.getFirstColumn();
        int lastcol = orgRef.getLastColumn();
        boolean firstrowrel = orgRef.isFirstRowRelative();
        boolean lastrowrel = orgRef.isLastRowRelative();
        boolean firstcolrel = orgRef.isFirstColumnRelative();
        boolean lastcolrel = orgRef.isLastColumnRelative();

        int ofcol = colOffset;
        int olcol = colOffset;
        int orow = rowOffset;
        int olrow = rowOffset;

        // With the anchor at (0, 0), rows 1 to 3, columns 4 to 5 and zero offsets: olrow = 3,
        // olcol = -3, orow = 2, ofcol = -2, giving rows 4 to 5 and columns 1 to 3.
        if (clipedCopy) {
            int diffFRow = firstrow - orgRow;
            int diffFCol = firstcol - orgCol;
            int diffLRow = lastrow - firstrow;
            int diffLCol = lastcol - firstcol;

            olrow = rowOffset + diffFCol - diffFRow;
            olcol = colOffset + diffFRow - diffFCol;
            orow = olrow - diffLRow + diffLCol;
            ofcol = olcol - diffLCol + diffLRow;
        }
        if (firstrowrel)
            firstrow += olrow;
        if (lastrowrel)
            lastrow += orow;
        if (firstcolrel)
            firstcol += olcol;
        if (lastcolrel)
            lastcol += ofcol;
        // Only a negative coordinate turns the area into an error token.
        if ((firstrow < 0) || (firstcol < 0) || (lastrow < 0) || (lastcol < 0)) {
            if (is3D) {
                parser.skip(-19);
                parser.writeByte(PTG_AREAERR3D);
                parser.skip(18);
            } else {
                parser.skip(-17);
                parser.writeByte(PTG_AREAERR);
                parser.skip(16);
            }
        } else {
            // Absolute ends are skipped in 4-byte steps, so their values stay as stored and the
            // cursor still reaches the next field.
            parser.skip(-16);
            if (firstrowrel)
                parser.writeCoordinate(firstrow, firstrowrel);
            else
                parser.skip(4);
            if (lastrowrel)
                parser.writeCoordinate(lastrow, lastrowrel);
            else
                parser.skip(4);
            if (firstcolrel)
                parser.writeCoordinate(firstcol, firstcolrel);
            else
                parser.skip(4);
            if (lastcolrel)
                parser.writeCoordinate(lastcol, lastcolrel);
            else
                parser.skip(4);
        }
    }

    /**
     * Edits the formula in place so that references on sheetIndex that fall inside rg point at rg
     * itself, and areas that partly overlap rg are widened to take it in.
     */
    public final static void restrictRefsToRange(CalcBook book, byte[] dst, int sheetIndex, CcDocumentRowRange rg)
    {
        // A null formula is left alone, with nothing read or written.
        if (dst == null)
            return;

        FormulaBuffer parser = new FormulaBuffer(book, dst);
        int emax = parser.readUShort() + 2;

        try
        {
            while (parser.getPosition() < emax) {
                byte token = parser.readByte();
                if (PtgUtil.isRef(token))
                    restrictRefToken(parser, (short)sheetIndex, rg, false);
                else if (PtgUtil.isArea(token))
                    restrictAreaToken(parser, (short)sheetIndex, rg, false);
                else if (PtgUtil.isRef3d(token))
                    restrictRefToken(parser, (short)sheetIndex, rg, true);
                else if (PtgUtil.isArea3d(token))
                    restrictAreaToken(parser, (short)sheetIndex, rg, true);
                else if (PtgUtil.isNameX(token))
                    parser.skip(4);
                else
                    skipOperands(parser, token);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A 2-D ref is taken to be on the given sheet. A 3-D ref counts only when both of its sheet
     * fields agree; otherwise it gets -1, which matches only when the caller passed -1.
     */
    private static void restrictRefToken(FormulaBuffer parser, short sheet, CcDocumentRowRange rg, boolean is3D)
    {
        DialogHost orgRef = new DialogHost();
        short paramSheet;
        if (is3D) {
            parser.readRef3d(orgRef);
            if (orgRef.getFirstSheet() == orgRef.getLastSheet())
                paramSheet = (short)orgRef.getFirstSheet();
            else
                paramSheet = -1;
        } else {
            parser.readRef(orgRef);
            paramSheet = sheet;
        }
        int row = orgRef.getFirstRow();
        int col = orgRef.getFirstColumn();
        boolean firstrowrel = orgRef.isFirstRowRelative();
        boolean firstcolrel = orgRef.isFirstColumnRelative();

        // Any cell inside rg is collapsed to rg's top-left corner. With rg at (4, 2) to (9, 6),
        // the cell (7, 3) becomes (4, 2), and the relative flags are kept.
        if ((paramSheet == sheet) && (rg.containsCell(row, col))) {
            int dstrow = rg.getFirstRow();
            int dstcol = rg.getFirstColumn();

            parser.skip(-8);
            parser.writeRefOperands(dstrow, dstcol, firstrowrel, firstcolrel);
        }
    }

    /**
     * The area form of restrictRefToken. An area inside rg becomes rg itself. An area that crosses
     * rg and keeps its full rows or full columns in the overlap is widened along the other axis to
     * cover rg.
     */
    private static void restrictAreaToken(FormulaBuffer parser, short sheet, CcDocumentRowRange rg, boolean is3D)
    {
        DialogHost orgRef = new DialogHost();
        short paramSheet;
        if (is3D) {
            parser.readArea3d(orgRef);
            if (orgRef.getFirstSheet() == orgRef.getLastSheet())
                paramSheet = (short)orgRef.getFirstSheet();
            else
                paramSheet = -1;
        } else {
            parser.readArea(orgRef);
            paramSheet = sheet;
        }
        int row0 = orgRef.getFirstRow();
        int row1 = orgRef.getLastRow();
        int col0 = orgRef.getFirstColumn();
        int col1 = orgRef.getLastColumn();
        boolean firstrowrel = orgRef.isFirstRowRelative();
        boolean lastrowrel = orgRef.isLastRowRelative();
        boolean firstcolrel = orgRef.isFirstColumnRelative();
        boolean lastcolrel = orgRef.isLastColumnRelative();

        // Returns before any write, so an area on another sheet, or spanning several sheets, keeps
        // its bytes as they are.
        if (paramSheet != sheet) {
            return;
        }
        // An area wholly inside rg is replaced by rg's full bounds, so with rg at rows 4 to 9 and
        // columns 2 to 6, rows 5 to 6 and columns 3 to 4 become rows 4 to 9 and columns 2 to 6.
        if (rg.containsRange(row0, col0, row1, col1)) {
            int dstrow0 = rg.getFirstRow();
            int dstcol0 = rg.getFirstColumn();
            int dstrow1 = rg.getLastRow();
            int dstcol1 = rg.getLastColumn();

            parser.skip(-16);
            parser.writeAreaOperands(dstrow0, dstrow1, dstcol0, dstcol1, firstrowrel, lastrowrel, firstcolrel, lastcolrel);
        } else if (rg.intersectsRange(row0, col0, row1, col1)) {
            // origin is static, so one object serves every call. set overwrites it before each
            // use, so no value carries over from an earlier call.
            origin.set(row0, col0, row1, col1);
            origin.setIntersection(origin, rg);
            // When the overlap keeps all of the area's rows, the columns grow to cover both. For
            // example, rows 5 to 6 and columns 1 to 3 crossing rg at columns 2 to 6 become columns
            // 1 to 6.
            if (origin.matchesRows(row0, row1)) {
                int dstcol0 = Math.min(rg.getFirstColumn(), col0);
                int dstcol1 = Math.max(rg.getLastColumn(), col1);

                parser.skip(-16);
                parser.writeAreaOperands(row0, row1, dstcol0, dstcol1, firstrowrel, lastrowrel, firstcolrel, lastcolrel);
            } else if (origin.matchesColumns(col0, col1)) {
                int dstrow0 = Math.min(rg.getFirstRow(), row0);
                int dstrow1 = Math.max(rg.getLastRow(), row1);

                parser.skip(-16);
                parser.writeAreaOperands(dstrow0, dstrow1, col0, col1, firstrowrel, lastrowrel, firstcolrel, lastcolrel);
            }
        }
    }

    /**
     * Steps past the operands of a token that was already read, for kinds the caller does not
     * handle itself. Any other kind is sized by PtgTypes.operandSize.
     */
    private static void skipOperands(FormulaBuffer parser, byte token)
    {
        // A base token that is not one of the four listed has no operand bytes here, and the
        // cursor stays on the next token.
        if (PtgUtil.isBaseToken(token)) {
            if (token == PTG_STR) {
                int num = parser.readStringLength();
                parser.skip(num);
            } else if ((token == PTG_ERR) || (token == PTG_BOOL))
                parser.skip(1);
            else if (token == PTG_INT)
                parser.skip(2);
            else if (token == PTG_NUM)
                parser.skip(8);
        } else if (token == PTG_ATTR) {
            // The subtype byte is read first. A CHOOSE subtype is followed by a two-byte count and
            // count + 1 two-byte entries; every other subtype is followed by 2 bytes.
            int t = parser.readByte();
            if (t == ATTR_CHOOSE) {
                int num = (parser.readUShort() + 1) * 2;
                parser.skip(num);
            } else {
                // Refs, areas and their 3-D forms are not listed in this method; the callers
                // handle those before getting here, and any other kind falls through to
                // PtgTypes.operandSize.
                parser.skip(2);
            }
        } else if (PtgUtil.isFunc(token))
            parser.skip(2);
        else if (PtgUtil.isFuncVar(token))
            parser.skip(3);
        else if (PtgUtil.isArray(token))
            parser.skip(7);
        else if (PtgUtil.isName(token))
            parser.skip(2);
        else if (PtgUtil.isExternRef(token))
            parser.skip(2);
        else if (PtgUtil.isRefErr(token))
            parser.skip(8);
        else if (PtgUtil.isRefErr3d(token))
            parser.skip(10);
        else
            parser.skip(Math.max(0, PtgTypes.operandSize(parser.getBuffer(), parser.getPosition() - 1)));
    }

    /**
     * Sizes every token kind, including refs and areas (8 and 16 bytes) and 3-D ones (10 and 18
     * bytes). Kinds it does not handle print a message when DebugFlags.enabled.
     */
    private static void skipTokenOperands(FormulaBuffer parser, byte token) throws Exception
    {
        // Unlike skipOperands, this method can be the only handler in a walk, so it covers refs,
        // areas and error tokens too. The walks in deleteRows, insertRows and moveRows pass it
        // everything except 3-D refs and areas.
        if (PtgUtil.isBaseToken(token)) {
            skipOperand(parser, token);
        } else if (token == PTG_ATTR)
            skipAttrOperand(parser);
        else if (PtgUtil.isArray(token))
            parser.skip(7);
        else if (PtgUtil.isFunc(token))
            parser.skip(2);
        else if (PtgUtil.isFuncVar(token))
            parser.skip(3);
        else if (PtgUtil.isNameX(token))
            parser.skip(4);
        else if (PtgUtil.isName(token))
            parser.skip(2);
        else if (PtgUtil.isRef(token))
            parser.skip(8);
        else if (PtgUtil.isArea(token))
            parser.skip(16);
        else if (PtgUtil.isExternRef(token))
            parser.skip(2);
        else if (PtgUtil.isMemErr(token)) {
            // Memory tokens are stepped over by a fixed 2 bytes here, and the message only appears
            // when debugging is on.
            if (DebugFlags.enabled)
                System.out.println("not implemented => PtgMemErr");
            parser.skip(2);
        }
        else if (PtgUtil.isMemNoMem(token)) {
            if (DebugFlags.enabled)
                System.out.println("not implemented => PtgMemNoMem");
            parser.skip(2);
        }
        else if (PtgUtil.isMemFunc(token)) {
            if (DebugFlags.enabled)
                System.out.println("not implemented => PtgMemFunc");
            parser.skip(2);
        }
        else if (PtgUtil.isRefErr(token))
            parser.skip(8);
        else if (PtgUtil.isAreaErr(token))
            parser.skip(16);
        else if (PtgUtil.isRefN(token)) {
            // RefN and AreaN tokens are stepped over by the same 8 and 16 bytes as plain refs and
            // areas, with no change to their contents.
            if (DebugFlags.enabled)
                System.out.println("not implemented => ptgRefN");
            parser.skip(8);
        }
        else if (PtgUtil.isAreaN(token)) {
            if (DebugFlags.enabled)
                System.out.println("not implemented => PtgAreaN");
            parser.skip(16);
        }
        else if (PtgUtil.isMemAreaN(token)) {
            if (DebugFlags.enabled)
                System.out.println("not implemented => PtgMemAreaN");
            parser.skip(2);
        }
        else if (PtgUtil.isMemNoMemN(token)) {
            if (DebugFlags.enabled)
                System.out.println("not implemented => PtgMemNoMemN");
            parser.skip(2);
        }
        else if (PtgUtil.isMemArea(token))
            parser.skip(4);
        else if (PtgUtil.isRef3d(token))
            parser.skip(10);
        else if (PtgUtil.isArea3d(token))
            parser.skip(18);
        else if (PtgUtil.isRefErr3d(token))
            parser.skip(10);
        else if (PtgUtil.isAreaErr3d(token))
            parser.skip(18);
        else if ((token == PTG_EXP) || (token == PTG_TBL))
            parser.skip(8);
        else if ((DebugFlags.enabled) && ((token < 1) || (token > 27)) && (DebugFlags.enabled))
		{
            // Reached only when debugging is on and the token is outside 1 to 27. A token that
            // matches no branch has no operands skipped either way, whether or not a message is
            // printed.
            System.out.println("not implemented =>" + Integer.toHexString(token));
		}
    }

    /**
     * Covers only the four base tokens that carry operands; any other base token leaves the cursor
     * where it is.
     */
    private static void skipOperand(FormulaBuffer parser, byte token)
    {
        if (token == PTG_STR) {
            int num = parser.readStringLength();
            parser.skip(num);
        } else if ((token == PTG_ERR) || (token == PTG_BOOL))
            parser.skip(1);
        else if (token == PTG_INT)
            parser.skip(2);
        else if (token == PTG_NUM)
            parser.skip(8);
    }

    /**
     * Used by skipTokenOperands. It applies the same CHOOSE rule as skipOperands: the count plus
     * one, times two bytes of table after the count, or else 2 bytes for other subtypes.
     */
    private static void skipAttrOperand(FormulaBuffer parser)
    {
        byte type = parser.readByte();
        if (type == ATTR_CHOOSE) {
            int num = (parser.readUShort() + 1) * 2;
            parser.skip(num);
        } else {
            parser.skip(2);
        }
    }
}
