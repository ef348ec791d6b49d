package com.pi.sdk.print.renderer.image;

/**
 * Immutable image description: every field is final and set once by the constructor, which checks
 * no argument, so null strings are returned as given.
 */
public class CSImageInfo {
	/**
	 * No case in getColorTypeDescription matches this value, so it reads "Unknown", the same as
	 * any unlisted value such as 2.
	 */
	public static final int COLOR_TYPE_UNKNOWN = -2;

    /**
     * Color type value that can represent any other color type.
     */
    public static final int COLOR_TYPE_OTHER = -1;

    /**
     * Color type value that can represent black and white color type.
     */
    public static final int COLOR_TYPE_BW = 0;

    /**
     * Color type value that can represent gray scale color type.
     */
    public static final int COLOR_TYPE_GRAYSCALE = 1;

    /**
     * Color type value that can represent RGB color type.
     */
    public static final int COLOR_TYPE_RGB = 3;

    /**
     * Color type value that can represent CMYK color type.
     */
    public static final int COLOR_TYPE_CMYK = 4;
    
    /**
     * Unknown compression algorithm value.
     */
    public static final String COMPRESSION_ALGORITHM_UNKNOWN = "Unknown";

    /**
     * No compression algorithm value.
     */
    public static final String COMPRESSION_ALGORITHM_NONE = "None";

    /**
     * Run-Length Encoding compression algorithm value.
     */
    public static final String COMPRESSION_ALGORITHM_RLE = "RLE: Run-Length Encoding";

    /**
     * LZW compression algorithm value.
     */
    public static final String COMPRESSION_ALGORITHM_LZW = "LZW";

    /**
     * CCITT 1-Dimensional compression algorithm value.
     */
    public static final String COMPRESSION_ALGORITHM_CCITT_1D = "CCITT 1D";

    /**
     * CCITT Group 3 1-Dimensional compression algorithm value.
     */
    public static final String COMPRESSION_ALGORITHM_CCITT_GROUP_3 = "CCITT Group 3 1-Dimensional Modified Huffman run-length encoding.";

    /**
     * CCITT Group 4 compression algorithm value.
     */
    public static final String COMPRESSION_ALGORITHM_CCITT_GROUP_4 = "CCITT Group 4";

    /**
     * Photoshop compression algorithm value.
     */
    public static final String COMPRESSION_ALGORITHM_PSD = "Photoshop";

    /**
     * Packed Bits compression algorithm value.
     */
    public static final String COMPRESSION_ALGORITHM_PACKBITS = "PackBits";

    /**
     * JPEG compression algorithm value.
     */
    public static final String COMPRESSION_ALGORITHM_JPEG = "JPEG";

    /**
     * PNG Filter compression algorithm value.
     */
    public static final String COMPRESSION_ALGORITHM_PNG_FILTER = "PNG Filter";


    private final int _bitsPerPixel;
    private final String _format;
    private final String _formatName;
    private final int _height;
    private final String _mimeType;
    private final int _numberOfImages;
    private final int _width;
    private final int _colorType;
    /**
     * Expected to hold one of the COMPRESSION_ALGORITHM_* strings; compare with equals, since the
     * value is whatever the caller passed.
     */
    private final String compressionAlgorithm;
    private final boolean _adobeMarker;
    private final byte _mode;
    
    /**
     * Arguments map one to one onto fields; width, height and bitsPerPixel are kept even if zero
     * or negative.
     */
    public CSImageInfo(int bitsPerPixel, String format, String formatName,
			int height, String mimeType, int numberOfImages, int width,
			int colorType, String compressionAlgorithm, boolean adobeMarker,
			byte mode) {
		super();
		this._bitsPerPixel = bitsPerPixel;
		this._format = format;
		this._formatName = formatName;
		this._height = height;
		this._mimeType = mimeType;
		this._numberOfImages = numberOfImages;
		this._width = width;
		this._colorType = colorType;
		this.compressionAlgorithm = compressionAlgorithm;
		this._adobeMarker = adobeMarker;
		this._mode = mode;
	}

	public int getBitsPerPixel() {
		return _bitsPerPixel;
	}

	public String getFormat() {
		return _format;
	}

	public String getFormatName() {
		return _formatName;
	}

	public int getHeight() {
		return _height;
	}

	public String getMimeType() {
		return _mimeType;
	}

	public int getNumberOfImages() {
		return _numberOfImages;
	}

	public int getWidth() {
		return _width;
	}
	
	public int getColorType() {
		return _colorType;
	}
	
	/**
	 * Maps the color type to a display label. Only the five named constants have their own label;
	 * COLOR_TYPE_UNKNOWN, 2 and anything else fall to "Unknown".
	 */
	public String getColorTypeDescription() {
        final String colorType;

        switch (_colorType) {
        case COLOR_TYPE_BW:
            colorType = "Black and White";
            break;
        case COLOR_TYPE_GRAYSCALE:
            colorType = "Grayscale";
            break;
        case COLOR_TYPE_RGB:
            colorType = "RGB";
            break;
        case COLOR_TYPE_CMYK:
            colorType = "CMYK";
            break;
        case COLOR_TYPE_OTHER:
            colorType = "Other";
            break;
            default:
            colorType = "Unknown";
            break;
        }

        return colorType;
    }
	
	/**
	 * Returns the string exactly as passed in, possibly null.
	 */
	public String getCompressionAlgorithm() {
        return compressionAlgorithm;
    }
	
    public boolean isAdobeMarker() {
		return _adobeMarker;
	}

	public byte getMode() {
		return _mode;
	}
	
	
}
