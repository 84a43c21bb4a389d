package com.tf.ccfilter;

import com.tf.ccfilter.ptgs.PtgConstants;
import com.tf.ccfilter.ptgs.PtgTypes;
import com.tf.ccformula.FormulaStream;

/**
 * Converts the formula tokens of a binary (BIFF8) cell or name record into the book's token
 * form: a 2-byte length, the tokens, then array constants. Row and column words become 4-byte
 * coordinates with the relative flag in bit 31, names lose their reserved word, strings become
 * UTF-16LE with a byte count.
 */
public class BiffFormulaReader {

	/**
	 * Reads the formula that starts at data[pos] with its 2-byte token length; the array constants
	 * that follow the tokens are read within length bytes from pos.
	 */
	public byte[] read(byte[] data, int pos, int length) {
		int end = Math.min(data.length, pos + length);
		int cce = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
		int p = pos + 2;
		int tokensEnd = p + cce;
		FormulaStream out = new FormulaStream(null, cce * 2 + 16);
		out.skip(2);
		int arrays = 0;
		while (p < tokensEnd) {
			byte ptg = data[p++];
			out.writeByte(ptg);
			if (ptg == PtgConstants.PTG_EXP || ptg == PtgConstants.PTG_TBL) {
				out.writeInt(u16(data, p));
				out.writeInt(u16(data, p + 2));
				p += 4;
			} else if (ptg == PtgConstants.PTG_STR) {
				int n = data[p] & 0xFF;
				boolean wide = (data[p + 1] & 1) != 0;
				p += 2;
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < n; i++) {
					if (wide) {
						sb.append((char) u16(data, p));
						p += 2;
					} else {
						sb.append((char) (data[p++] & 0xFF));
					}
				}
				out.writeString(sb.toString(), "UTF-16LE");
			} else if (ptg == PtgConstants.PTG_ERR || ptg == PtgConstants.PTG_BOOL) {
				out.writeByte(data[p++]);
			} else if (ptg == PtgConstants.PTG_INT) {
				out.write(data, p, 2);
				p += 2;
			} else if (ptg == PtgConstants.PTG_NUM) {
				out.write(data, p, 8);
				p += 8;
			} else if (ptg == PtgConstants.PTG_ATTR) {
				byte type = data[p];
				int n = u16(data, p + 1);
				int len = 3 + (type == PtgConstants.ATTR_CHOOSE ? (n + 1) * 2 : 0);
				out.write(data, p, len);
				p += len;
			} else if (PtgTypes.isArray(ptg)) {
				out.write(data, p, 7);
				p += 7;
				arrays++;
			} else if (PtgTypes.isFunc(ptg) || PtgTypes.isShortOperand(ptg)) {
				out.write(data, p, 2);
				p += 2;
			} else if (PtgTypes.isFuncVar(ptg)) {
				out.write(data, p, 3);
				p += 3;
			} else if (PtgTypes.isName(ptg)) {
				out.write(data, p, 2);
				p += 4;
			} else if (PtgTypes.isNameX(ptg)) {
				out.write(data, p, 4);
				p += 6;
			} else if (PtgTypes.isRef(ptg) || PtgTypes.isRefErr(ptg)) {
				writeRef(out, data, p, false);
				p += 4;
			} else if (PtgTypes.isRefN(ptg)) {
				writeRef(out, data, p, true);
				p += 4;
			} else if (PtgTypes.isArea(ptg) || PtgTypes.isAreaErr(ptg)) {
				writeArea(out, data, p, false);
				p += 8;
			} else if (PtgTypes.isAreaN(ptg)) {
				writeArea(out, data, p, true);
				p += 8;
			} else if (PtgTypes.isRef3d(ptg) || PtgTypes.isRef3dErr(ptg)) {
				out.write(data, p, 2);
				writeRef(out, data, p + 2, false);
				p += 6;
			} else if (PtgTypes.isArea3d(ptg) || PtgTypes.isArea3dErr(ptg)) {
				out.write(data, p, 2);
				writeArea(out, data, p + 2, false);
				p += 10;
			} else if (PtgTypes.isMemArea(ptg)) {
				out.write(data, p + 4, 2);
				out.pad(2);
				p += 6;
			} else if (PtgTypes.isMemAreaN(ptg) || PtgTypes.isMemNoMemN(ptg)) {
				out.write(data, p, 2);
				p += 2;
			}
		}
		int tokenLength = out.getPosition() - 2;
		for (int a = 0; a < arrays && p + 3 <= end; a++) {
			int cols = (data[p] & 0xFF) + 1;
			int rows = u16(data, p + 1) + 1;
			out.write(data, p, 3);
			p += 3;
			for (int i = 0; i < rows * cols && p < end; i++) {
				byte type = data[p++];
				out.writeByte(type);
				if (type == 2) {
					int n = u16(data, p);
					boolean wide = (data[p + 2] & 1) != 0;
					p += 3;
					StringBuffer sb = new StringBuffer();
					for (int k = 0; k < n; k++) {
						if (wide) {
							sb.append((char) u16(data, p));
							p += 2;
						} else {
							sb.append((char) (data[p++] & 0xFF));
						}
					}
					out.writeString(sb.toString(), "UTF-16LE");
				} else {
					out.write(data, p, 8);
					p += 8;
				}
			}
		}
		int total = out.length();
		out.setPosition(0);
		out.writeShort((short) tokenLength);
		byte[] result = new byte[total];
		System.arraycopy(out.getBuffer(), 0, result, 0, total);
		return result;
	}

	private static int u16(byte[] d, int p) {
		return (d[p] & 0xFF) | (d[p + 1] & 0xFF) << 8;
	}

	/** Row word, then column word with the relative flags in bits 14 (column) and 15 (row). */
	private static void writeRef(FormulaStream out, byte[] d, int p, boolean offsets) {
		int row = u16(d, p);
		int cw = u16(d, p + 2);
		out.writeCoordinate(value(row, cw & 0x8000, offsets, true), (cw & 0x8000) != 0);
		out.writeCoordinate(value(cw & 0xFF, cw & 0x4000, offsets, false), (cw & 0x4000) != 0);
	}

	private static void writeArea(FormulaStream out, byte[] d, int p, boolean offsets) {
		int r0 = u16(d, p);
		int r1 = u16(d, p + 2);
		int c0 = u16(d, p + 4);
		int c1 = u16(d, p + 6);
		out.writeCoordinate(value(r0, c0 & 0x8000, offsets, true), (c0 & 0x8000) != 0);
		out.writeCoordinate(value(r1, c1 & 0x8000, offsets, true), (c1 & 0x8000) != 0);
		out.writeCoordinate(value(c0 & 0xFF, c0 & 0x4000, offsets, false), (c0 & 0x4000) != 0);
		out.writeCoordinate(value(c1 & 0xFF, c1 & 0x4000, offsets, false), (c1 & 0x4000) != 0);
	}

	/** Relative parts of shared-formula tokens are signed offsets (16 bits for rows, 8 for columns). */
	private static int value(int v, int relFlag, boolean offsets, boolean row) {
		if (offsets && relFlag != 0) {
			return row ? (short) v : (byte) v;
		}
		return v;
	}
}
