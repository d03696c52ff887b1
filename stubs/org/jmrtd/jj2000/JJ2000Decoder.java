/*
 * Stand-in: the JPEG 2000 decoder the image decoders call, a small adapter over the served jj2000
 * codec (edu.ucar:jj2000). No registry serves this class.
 */
package org.jmrtd.jj2000;

import colorspace.ColorSpace;
import colorspace.ColorSpaceException;
import icc.ICCProfileException;
import java.io.IOException;
import java.io.InputStream;
import jj2000.j2k.codestream.HeaderInfo;
import jj2000.j2k.codestream.reader.BitstreamReaderAgent;
import jj2000.j2k.codestream.reader.HeaderDecoder;
import jj2000.j2k.decoder.Decoder;
import jj2000.j2k.decoder.DecoderSpecs;
import jj2000.j2k.fileformat.reader.FileFormatReader;
import jj2000.j2k.image.BlkImgDataSrc;
import jj2000.j2k.image.Coord;
import jj2000.j2k.image.DataBlkInt;
import jj2000.j2k.image.ImgDataConverter;
import jj2000.j2k.image.invcomptransf.InvCompTransf;
import jj2000.j2k.io.RandomAccessIO;
import jj2000.j2k.util.ISRandomAccessIO;
import jj2000.j2k.util.ParameterList;
import jj2000.j2k.wavelet.synthesis.InverseWT;

/**
 * Decodes a JPEG 2000 image, a JP2 file or a bare codestream, into ARGB pixels.
 */
public final class JJ2000Decoder {

    private JJ2000Decoder() {
    }

    public static Bitmap decode(InputStream inputStream) throws IOException {
        try {
            return toBitmap(open(inputStream));
        } catch (ColorSpaceException | ICCProfileException e) {
            throw new IOException(e);
        }
    }

    /**
     * The codec's decoding chain at full resolution, with the JP2 colour handling when the data is
     * a JP2 file.
     */
    private static BlkImgDataSrc open(InputStream inputStream) throws IOException, ColorSpaceException, ICCProfileException {
        ParameterList defaults = new ParameterList();
        for (String[] parameter : Decoder.getAllParameters()) {
            if (parameter[3] != null) {
                defaults.setProperty(parameter[0], parameter[3]);
            }
        }
        ParameterList parameters = new ParameterList(defaults);
        RandomAccessIO in = new ISRandomAccessIO(inputStream);
        FileFormatReader fileFormat = new FileFormatReader(in);
        fileFormat.readFileFormat();
        if (fileFormat.JP2FFUsed) {
            in.seek(fileFormat.getFirstCodeStreamPos());
        }
        HeaderInfo headerInfo = new HeaderInfo();
        HeaderDecoder header = new HeaderDecoder(in, parameters, headerInfo);
        int[] depths = new int[header.getNumComps()];
        for (int c = 0; c < depths.length; c++) {
            depths[c] = header.getOriginalBitDepth(c);
        }
        DecoderSpecs specs = header.getDecoderSpecs();
        BitstreamReaderAgent reader = BitstreamReaderAgent.createInstance(in, header, parameters, specs, false, headerInfo);
        InverseWT wavelet = InverseWT.createInstance(header.createDequantizer(
                header.createROIDeScaler(header.createEntropyDecoder(reader, parameters), parameters, specs), depths, specs), specs);
        wavelet.setImgResLevel(reader.getImgRes());
        BlkImgDataSrc image = new InvCompTransf(new ImgDataConverter(wavelet, 0), specs, depths, parameters);
        if (fileFormat.JP2FFUsed) {
            ColorSpace colorSpace = new ColorSpace(in, header, parameters);
            image = header.createColorSpaceMapper(header.createPalettizedColorSpaceMapper(
                    header.createResampler(header.createChannelDefinitionMapper(image, colorSpace), colorSpace), colorSpace), colorSpace);
        }
        return image;
    }

    /**
     * Reads every tile's components into 8-bit samples: three or more components as RGB, fewer as
     * grey.
     */
    private static Bitmap toBitmap(BlkImgDataSrc image) {
        int width = image.getImgWidth();
        int height = image.getImgHeight();
        int components = image.getNumComps() >= 3 ? 3 : 1;
        int[][] samples = new int[components][width * height];
        Coord tiles = image.getNumTiles(null);
        DataBlkInt block = new DataBlkInt();
        for (int ty = 0; ty < tiles.y; ty++) {
            for (int tx = 0; tx < tiles.x; tx++) {
                image.setTile(tx, ty);
                for (int c = 0; c < components; c++) {
                    block.ulx = 0;
                    block.uly = 0;
                    block.w = image.getTileCompWidth(image.getTileIdx(), c);
                    block.h = image.getTileCompHeight(image.getTileIdx(), c);
                    block = (DataBlkInt) image.getInternCompData(block, c);
                    int x0 = image.getCompULX(c) - image.getImgULX();
                    int y0 = image.getCompULY(c) - image.getImgULY();
                    int fixedPoint = image.getFixedPoint(c);
                    int bits = image.getNomRangeBits(c);
                    int max = (1 << bits) - 1;
                    for (int y = 0; y < block.h; y++) {
                        for (int x = 0; x < block.w; x++) {
                            int value = (block.data[block.offset + y * block.scanw + x] >> fixedPoint) + (1 << (bits - 1));
                            value = Math.max(0, Math.min(max, value));
                            samples[c][(y0 + y) * width + x0 + x] = bits > 8 ? value >> (bits - 8) : value << (8 - bits);
                        }
                    }
                }
            }
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r = samples[0][i];
            int g = samples[components == 3 ? 1 : 0][i];
            int b = samples[components - 1][i];
            pixels[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return new Bitmap(pixels, width, height);
    }
}
