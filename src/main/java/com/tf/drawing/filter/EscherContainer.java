package com.tf.drawing.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An Escher (Office drawing) container record: a record type, an instance value and child
 * records, each a container or an {@link Atom}. Every record is written as an 8 byte header
 * (version and instance, type, body length) followed by its body.
 */
public class EscherContainer {

	public static final int DGG_CONTAINER = 0xF000;
	public static final int DG_CONTAINER = 0xF002;
	public static final int SPGR_CONTAINER = 0xF003;
	public static final int SP_CONTAINER = 0xF004;
	public static final int DG = 0xF008;
	public static final int SPGR = 0xF009;
	public static final int SP = 0xF00A;
	public static final int OPT = 0xF00B;
	public static final int CLIENT_TEXTBOX = 0xF00D;
	public static final int CHILD_ANCHOR = 0xF00F;
	public static final int CLIENT_ANCHOR = 0xF010;
	public static final int CLIENT_DATA = 0xF011;

	/** A record without children: a type, a version, an instance value and its body bytes. */
	public static class Atom {

		private final int recordId;
		private final int version;
		private final int instance;
		private final byte[] data;

		public Atom(int recordId, int version, int instance, byte[] data) {
			this.recordId = recordId;
			this.version = version;
			this.instance = instance;
			this.data = data == null ? new byte[0] : data;
		}

		public int getRecordId() {
			return recordId;
		}

		public int getVersion() {
			return version;
		}

		public int getInstance() {
			return instance;
		}

		public byte[] getData() {
			return data;
		}
	}

	private final int recordId;
	private int instance;
	private final ArrayList children = new ArrayList();

	public EscherContainer(int recordId) {
		this(recordId, 0);
	}

	public EscherContainer(int recordId, int instance) {
		this.recordId = recordId;
		this.instance = instance;
	}

	public int getRecordId() {
		return recordId;
	}

	public int getInstance() {
		return instance;
	}

	public void setInstance(int instance) {
		this.instance = instance;
	}

	public void add(EscherContainer child) {
		children.add(child);
	}

	public void add(Atom atom) {
		children.add(atom);
	}

	/** The children, containers and atoms, in order. */
	public List getChildren() {
		return Collections.unmodifiableList(children);
	}

	public int getChildCount() {
		return children.size();
	}

	/** The length of the body: the children with their headers. */
	public int getLength() {
		int n = 0;
		for (int i = 0; i < children.size(); i++) {
			Object c = children.get(i);
			n += 8 + (c instanceof EscherContainer ? ((EscherContainer) c).getLength() : ((Atom) c).getData().length);
		}
		return n;
	}
}
