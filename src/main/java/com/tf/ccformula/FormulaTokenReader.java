package com.tf.ccformula;

import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reader of the tokens of one formula after another, for the evaluator. Reads past the end of
 * the tokens throw EOFException, so a damaged formula ends its evaluation instead of yielding
 * garbage.
 */
public class FormulaTokenReader {

	private static final byte[] EMPTY = new byte[0];

	private final FormulaStream in;

	public FormulaTokenReader(CalcBook book) {
		in = new FormulaStream(book, EMPTY);
	}

	public void setDocument(CalcBook book) {
		in.setDocument(book);
	}

	/** Forgets the tokens. */
	public void reset() {
		in.setTokens(EMPTY);
	}

	public void setTokens(byte[] tokens) {
		in.setTokens(tokens);
	}

	public int getPosition() {
		return in.getPosition();
	}

	public void setPosition(int p) {
		in.setPosition(p);
	}

	public void skip(int n) {
		in.skip(n);
	}

	private void need(int n) throws EOFException {
		if (in.getPosition() < 0 || in.getPosition() + n > in.length()) {
			throw new EOFException("formula tokens end at " + in.length());
		}
	}

	/** The leading length word; 0 when there are no tokens. */
	public int readUShort() {
		if (in.getPosition() + 2 > in.length()) {
			in.skip(2);
			return 0;
		}
		return in.readUShort();
	}

	public byte readByte() throws IOException {
		need(1);
		return in.readByte();
	}

	public int readUByte() throws IOException {
		need(1);
		return in.readUnsignedByte();
	}

	public boolean readBoolean() throws IOException {
		need(1);
		return in.readBoolean();
	}

	public double readDouble() throws IOException {
		need(8);
		return in.readDouble();
	}

	public String readString(int byteCount, String encoding) throws IOException {
		need(byteCount);
		return in.readString(byteCount, encoding);
	}

	public int readCoordinate() throws IOException {
		need(4);
		return in.readCoordinate();
	}

	public void readRef(CcDocumentRowRange range) throws IOException {
		need(8);
		in.readRef(range);
	}

	public void readRefN(CcDocumentRowRange range, int baseRow, int baseCol) throws IOException {
		need(8);
		in.readRefN(range, baseRow, baseCol);
	}

	public void readArea(CcDocumentRowRange range) throws IOException {
		need(16);
		in.readArea(range);
	}

	public void readAreaN(CcDocumentRowRange range, int baseRow, int baseCol) throws IOException {
		need(16);
		in.readAreaN(range, baseRow, baseCol);
	}

	/** True when the reference points into another book (see FormulaStream.readSheetRef). */
	public boolean readRef3d(DialogHost ref) throws IOException {
		need(10);
		return in.readRef3d(ref);
	}

	public boolean readArea3d(DialogHost ref) throws IOException {
		need(18);
		return in.readArea3d(ref);
	}
}
