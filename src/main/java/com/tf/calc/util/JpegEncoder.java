package com.tf.calc.util;

import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The JpegEncoder class implements a baseline JPEG Encoder. It allows for an image to be converted to a jpeg file.
 */
public class JpegEncoder extends Frame {
    Thread thread;
    /**
     * The buffered output stream the image is written to.
     */
    BufferedOutputStream out;

    Image image;

    /**
     * Contains the image components and width/height info
     */
    ImageComponents source;
    /**
     * The Huffman encoder used to Huffman encode the compressed block data.
     */
    HuffmanCoder huffman;
    /**
     * The DCT used to transform and quantize the image data.
     */
    DctQuantizer dct;
    /**
     * The width of the image
     */
    int width;
    /**
     * The height of the image
     */
    int height;
    /**
     * The quality factor of the image.
     */
    int quality;

    int sampleCount;

    /**
     * Initializes the JPEG encoder.
     * 
     * @param: image The image to be encoded.
     * @param: quality The quality setting for the image.
     * @param: output The output stream to write the completed JPEG compressed image to.
     */
    public JpegEncoder(Image image, int quality, OutputStream output) {
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException e) {
        }

        this.quality = quality;
        source = new ImageComponents(image);
        width = source.imageWidth;
        height = source.imageHeight;
        out = new BufferedOutputStream(output);
        dct = new DctQuantizer(this.quality);
        huffman = new HuffmanCoder(height, width);
    }

    /**
     * Sets the quality of the JPEG image.
     * @param: quality an integer value, a higher value
     * indicating a higher quality.
     */
    public void setQuality(int quality) {
        this.quality = quality;
        dct = new DctQuantizer(quality);
    }

    /**
     * Returns the quality of the JPEG image.
     * @return: an integer value, a higher value indicating
     * a higher quality.
     */
    public int getQuality() {
        return quality;
    }

    /**
     * This method encodes the image data by writing the JPEG headers, baseline frame/scan data and the end of image
     * marker.
     */
    public void encode() {
        writeHeaders(out);
        writeScan(out);
        writeEoi(out);
        try {
            out.flush();
        } catch (IOException e) {
            System.out.println("IO Error: " + e.getMessage());
        }
    }

    /**
     * Writes compressed block data to the output stream in the order specified by the JPEG specification.
     */
    public void writeScan(BufferedOutputStream out) {
        float block[][] = new float[8][8];
        double dctData[][] = new double[8][8];
        int dctQuantData[] = new int[64];
        int preds[] = new int[source.componentCount];
        int xpos, ypos, xbpos, ybpos, hsize, vsize, yLines, xLines;

        //Calculate the total MCU lines for the image.
        vsize = height;
        if (vsize % 8 != 0) {
            vsize = ((int) (Math.floor((double) vsize / 8.0) + 1.0)) * 8;
        }
        hsize = width;
        if (hsize % 8 != 0) {
            hsize = ((int) (Math.floor((double) hsize / 8.0) + 1.0)) * 8;
        }
        //Determine the number of MCU lines in the x and y axes of the image
        yLines = hsize;
        xLines = vsize;
        for (int i = 0; i < source.componentCount; i++) {
            xLines = Math.min(xLines, source.blockWidths[i]);
            yLines = Math.min(yLines, source.blockHeights[i]);
        }

        //Begin Baseline data
        for (int y = 0; y < yLines; y++) {
            for (int x = 0; x < xLines; x++) {
                xpos = x * 8;
                ypos = y * 8;
                for (int comp = 0; comp < source.componentCount; comp++) {
                    float src[][] = (float[][]) source.components[comp];
                    for (int ybpos2 = 0; ybpos2 < source.verticalSampling[comp]; ybpos2++) {
                        for (int xbpos2 = 0; xbpos2 < source.horizontalSampling[comp]; xbpos2++) {
                            ybpos = ybpos2 * 8;
                            xbpos = xbpos2 * 8;
                            //Extract the block needed
                            for (int j = 0; j < 8; j++) {
                                for (int k = 0; k < 8; k++) {
                                    block[j][k] = src[ypos + ybpos + j][xpos + xbpos + k];
                                }
                            }
                            dctData = dct.forwardDct(block);
                            dctQuantData = dct.quantize(dctData, source.quantTableNumbers[comp]);
                            huffman.encodeBlock(out, dctQuantData, preds[comp], source.dcTableNumbers[comp],
                                    source.acTableNumbers[comp]);
                            preds[comp] = dctQuantData[0];
                        }
                    }
                }
            }
        }
        huffman.flushBuffer(out);
    }

    /**
     * Writes the JPEG End Of Image marker to the given output stream.
     */
    public void writeEoi(BufferedOutputStream out) {
        byte eoi[] = { (byte) 0xFF, (byte) 0xD9 };
        writeMarker(eoi, out);
    }

    /**
     * Writes the required headers for a JPEG image to the given output stream.
     */
    public void writeHeaders(BufferedOutputStream out) {
        int i, index, length;
        byte tempArray[];

        //Write Start Of Image marker
        index = 0;
        byte soi[] = { (byte) 0xFF, (byte) 0xD8 };
        writeMarker(soi, out);
        //Write JFIF header
        byte jfif[] = { (byte) 0xFF, (byte) 0xE0, 0x00, 0x10, (byte) ('J'), (byte) ('F'), (byte) ('I'), (byte) ('F'),
                0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x00 };

        writeSegment(jfif, out);
        //Write Comment marker
        String comment = new String();

        length = source.getComment().length();
        byte temp[] = new byte[length + 4];

        temp[index++] = (byte) 0xFF;
        temp[index++] = (byte) 0xFE;
        temp[index++] = (byte) ((length >> 8) & 0xFF);
        temp[index++] = (byte) (length & 0xFF);

        System.arraycopy(source.comment.getBytes(), 0, temp, index, source.comment.length());

        writeSegment(temp, out);

        //Write Define Quantization Table(s) marker
        index = 0;
        byte[] dqt = new byte[134];

        dqt[index++] = (byte) 0xFF;
        dqt[index++] = (byte) 0xDB;
        dqt[index++] = (byte) 0x00;
        dqt[index++] = (byte) 0x84;

        for (int k = 0; k < 2; k++) {
            byte d = (byte) (0);
            d = (byte) (d + k);
            dqt[index++] = d;
            int vals[] = (int[]) dct.quantumTables[k];
            for (i = 0; i < 64; i++) {
                dqt[index++] = (byte) (vals[zigzag[i]]);
            }
        }
        writeSegment(dqt, out);

        //Write Start Of Frame marker
        index = 0;
        byte sof[] = new byte[19];

        sof[index++] = (byte) 0xFF;
        sof[index++] = (byte) 0xC0;
        sof[index++] = (byte) 0x00;
        sof[index++] = (byte) 0x11;
        sof[index++] = (byte) (source.precision);
        sof[index++] = (byte) ((source.imageHeight >> 8) & 0xFF);
        sof[index++] = (byte) (source.imageHeight & 0xFF);
        sof[index++] = (byte) ((source.imageWidth >> 8) & 0xFF);
        sof[index++] = (byte) (source.imageWidth & 0xFF);
        sof[index++] = (byte) source.componentCount;
        for (int k = 0; k < sof[9]; k++) {
            sof[index++] = (byte) source.componentIds[k];
            sof[index++] = (byte) ((source.horizontalSampling[k] << 4) + source.verticalSampling[k]);
            sof[index++] = (byte) (source.quantTableNumbers[k]);
        }
        writeSegment(sof, out);

        //Write Define Huffman Table(s) marker
        tempArray = new byte[17];
        byte[] dht = new byte[4];
        dht[0] = (byte) 0xFF;
        dht[1] = (byte) 0xC4;
        int current, last;
        last = 4;
        index = 4;
        for (int k = 0; k < 4; k++) {
            current = 0;
            tempArray[0] = (byte) ((int[]) huffman.bitCounts.elementAt(k))[0];
            for (i = 1; i < 17; i++) {
                tempArray[i] = (byte) ((int[]) huffman.bitCounts.elementAt(k))[i];
                current += ((int[]) huffman.bitCounts.elementAt(k))[i];
            }
            index += 17;
            byte bits[] = new byte[current];
            for (i = 0; i < current; i++) {
                bits[i] = (byte) ((int[]) huffman.symbolValues.elementAt(k))[i];
                index++;
            }
            byte local[] = new byte[index];
            System.arraycopy(dht, 0, local, 0, last);
            System.arraycopy(tempArray, 0, local, last, 17);
            System.arraycopy(bits, 0, local, last + 17, current);
            dht = local;
            last = index;
        }

        dht[2] = (byte) ((index - 2) >> 8 & 0xFF);
        dht[3] = (byte) ((index - 2) & 0xFF);
        writeSegment(dht, out);

        //Write Start Of Scan marker
        index = 0;
        byte sos[] = new byte[14];

        sos[index++] = (byte) 0xFF;
        sos[index++] = (byte) 0xDA;
        sos[index++] = (byte) 0x00;
        sos[index++] = (byte) 0x0C;
        sos[index++] = (byte) source.componentCount;
        for (int k = 0; k < sos[4]; k++) {
            sos[index++] = (byte) source.componentIds[k];
            sos[index++] = (byte) (((source.dcTableNumbers[k] << 4) + source.acTableNumbers[k]));
        }
        sos[index++] = (byte) source.spectralStart;
        sos[index++] = (byte) source.spectralEnd;
        sos[index++] = (byte) ((source.approxHigh << 4) + source.approxLow);
        writeSegment(sos, out);
    }

    /**
     * Writes a segment header to the given output stream.
     * @param: marker A byte array containing the marker data.
     * @param: output The output stream to write the data to.
     */
    void writeMarker(byte marker[], BufferedOutputStream output) {
        try {
            output.write(marker, 0, 2);
        } catch (IOException e) {
            System.out.println("IO Error: " + e.getMessage());
        }
    }

    /**
     * Writes a segment header and segment data to the given output stream.
     * @param: segment A byte array containing the segment data.
     * @param: output The output stream to write the segment to.
     */
    void writeSegment(byte segment[], BufferedOutputStream output) {
        try {
            int length = ((segment[2] & 0xFF) << 8) + (segment[3] & 0xFF) + 2;
            output.write(segment, 0, length);
        } catch (IOException e) {
            System.out.println("IO Error: " + e.getMessage());
        }
    }

    public static int zigzag[] = {
            0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
            12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
            35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
            58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63 };
}
