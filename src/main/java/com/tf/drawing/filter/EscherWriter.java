package com.tf.drawing.filter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.List;

/**
 * Writes Escher records, little-endian: each record an 8 byte header (version in the low 4
 * bits and instance in the high 12 bits of the first 16 bit word, then the record type and the
 * 32 bit body length) and its body. Containers have version 0xF.
 */
public class EscherWriter {

	public EscherWriter() {
	}

	/** Writes the container and all its children. */
	public void write(OutputStream out, EscherContainer container) {
		try {
			writeContainer(out, container);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	protected void writeContainer(OutputStream out, EscherContainer c) throws IOException {
		writeHeader(out, 0xF, c.getInstance(), c.getRecordId(), c.getLength());
		List children = c.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof EscherContainer) {
				writeContainer(out, (EscherContainer) child);
			} else {
				writeAtom(out, (EscherContainer.Atom) child);
			}
		}
	}

	protected void writeAtom(OutputStream out, EscherContainer.Atom a) throws IOException {
		writeHeader(out, a.getVersion(), a.getInstance(), a.getRecordId(), a.getData().length);
		out.write(a.getData());
	}

	protected void writeHeader(OutputStream out, int version, int instance, int recordId, int length)
			throws IOException {
		writeShort(out, (version & 0xF) | ((instance & 0xFFF) << 4));
		writeShort(out, recordId);
		writeInt(out, length);
	}

	protected static void writeShort(OutputStream out, int v) throws IOException {
		out.write(v & 0xFF);
		out.write((v >>> 8) & 0xFF);
	}

	protected static void writeInt(OutputStream out, int v) throws IOException {
		out.write(v & 0xFF);
		out.write((v >>> 8) & 0xFF);
		out.write((v >>> 16) & 0xFF);
		out.write((v >>> 24) & 0xFF);
	}
}
