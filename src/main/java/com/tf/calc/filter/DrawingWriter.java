/*
 * Serializes Escher drawing data to bytes. Each static helper makes a fresh writer, writes a
 * shape's container or a given container into an in-memory stream, and returns the stream's bytes.
 */
package com.tf.calc.filter;

import com.tf.drawing.filter.EscherContainer;
import com.tf.drawing.filter.EscherShape;
import com.tf.drawing.filter.EscherWriter;

import java.io.ByteArrayOutputStream;

public class DrawingWriter extends EscherWriter{

	public static byte[] toBytesFromShape(EscherShape shape){
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    DrawingWriter dw = new DrawingWriter();
	    dw.write(out, shape.getContainer());
	    return out.toByteArray();
	}
	
	public static byte[] toBytes(EscherContainer drawing){
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    DrawingWriter dw = new DrawingWriter();
	    dw.write(out, drawing);
	    return out.toByteArray();
	}
}
