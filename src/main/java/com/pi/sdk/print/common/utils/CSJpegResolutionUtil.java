/*
 * Reads the horizontal resolution in dots per inch from a JPEG file on disk, defaulting to 72 when
 * the file cannot be opened, is empty or lacks the start-of-image marker. getResolution checks the
 * two start bytes and reads the first marker section. An APP1 (EXIF) section goes to
 * getEXIFResolution, which reads the TIFF byte order and walks the image file directories through
 * processExifDirectories. An APP0 (JFIF) section makes getJFIFResolution reopen the file and read
 * its density fields directly. The byte order is kept in _csTIFFHeader, which both multi-byte
 * readers consult, so it must be set before any directory is parsed.
 */
package com.pi.sdk.print.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @class CSJpegResolutionUtil
 *  The CSJpegResolutionUtil is Utility class, which helps to get the Resolution Value.
 */
public class CSJpegResolutionUtil 
{
    /**
     * Byte size of one component for each TIFF field type code 1 to 12, with index 0 as a zero
     * placeholder; processExifDirectories multiplies it by the component count, so a rational
     * (code 5, 8 bytes) with count 1 needs 8 bytes and is stored out of line.
     */
    private final int[] CSBYTESPERFORMATARRAY          = {0,1,1,2,4,8,1,1,2,4,8,4,8};

    /**
     * processExifDirectories stops at any entry whose type code minus one reaches this value, so
     * codes 13 and above are rejected before they can index CSBYTESPERFORMATARRAY.
     */
    private final int   CSTOTALNUMBEROFFORMATS         = 12;
    /**
     * Caps the number of marker sections getResolution reads before giving up with -1.
     */
    private final int   CSMAXIMUMNUMBEROFSECTIONS      = 20;

    /**
     * TIFF field type codes handled by convertFormat; codes 2 and 7 have no case there and convert
     * to 0.
     */
    private final int   CSBYTEFORMAT                   = 1;
    private final int   CSUSHORTFORMAT                 = 3;
    private final int   CSULONGFORMAT                  = 4;
    private final int   CSURATIONALFORMAT              = 5;
    private final int   CSSBYTEFORMAT                  = 6;
    private final int   CSSSHORTFORMAT                 = 8;
    private final int   CSSLONGFORMAT                  = 9;
    private final int   CSSRATIONALFORMAT              = 10;
    private final int   CSSINGLEFORMAT                 = 11;
    private final int   CSDOUBLEFORMAT                 = 12;
    /**
     * Tags of entries that point to a nested directory, and of the XResolution entry whose value
     * is returned.
     */
    private final int   CSEXIFOFFSETTAG                = 0x8769;
    private final int   CSINTEROPERIATEOFFSET          = 0xA005;
    private final int   CSXRESOLUTIONTAG               = 0x011a;
    /**
     * Second bytes of the start-of-image, APP0 and APP1 markers, each preceded by 0xff in the
     * stream.
     */
    private final int   CSMARKERJFIFSOI                = 0xd8;
    private final int   CSMARKERJFIF                   = 0xe0;
    private final int   CSMARKEREXIF                   = 0xe1;

    /**
     * 'II' marks little-endian and 'MM' big-endian data; _csTIFFHeader keeps the order of the last
     * EXIF section parsed across calls, and while it is still 0 the readers use little-endian
     * order.
     */
    private final int   CSTIFFINTELHEADER              = 1;
    private final int   CSTIFFMOTOROLAHEADER           = 2;
    private int         _csTIFFHeader;

    /**
     * @param fileName as a String parameter, the path of the image file
     * @return resolution which as a Integer value
     */
        public int getResolution(String fileName) {
            // Returned unchanged when the file is empty or does not start with 0xff 0xd8; when the
            // file cannot be opened it is returned without the clamp below.
            int returnResolution = 72;
            InputStream fInputStream = getDatabasefile(fileName);
            if (fInputStream != null) {
                try {

                    if (fInputStream.available() == 0) {
                        return returnResolution;
                    }

                    // The second read runs only if the first byte is 0xff, because ||
                    // short-circuits.
                    if (fInputStream.read() != 0xff || fInputStream.read() != CSMARKERJFIFSOI)
                        return returnResolution;

                    int sectionLoopCount = 0;
                    // From here -1 means not found yet; returns inside the loop leave the method
                    // with -1, since the clamp to 160 is reached only when the loop ends or an
                    // IOException is caught.
                    returnResolution = -1;

                    // Repeats only when a section handler itself returns -1; any other result,
                    // including 0 from an unknown marker, ends the loop after that section.
                    while (returnResolution == -1) {
                        int markerValue = 0;
                        if (sectionLoopCount >= CSMAXIMUMNUMBEROFSECTIONS) {
                            return returnResolution;
                        }

                        // Reads at most seven bytes: up to six 0xff bytes (prefix and fill) and
                        // then the marker code. End of stream reads as -1, which also breaks out.
                        for (int i = 0; i < 7; i++) {
                            markerValue = fInputStream.read();
                            if (markerValue != 0xff) {
                                break;
                            }
                        }
                        if (markerValue == 0xff) {
                            return returnResolution;
                        }
                        // The segment length is big-endian and counts its own two bytes, so 0x00
                        // 0x10 gives 16 with 14 payload bytes; at end of stream both reads give -1
                        // and the check below fails.
                        int noCopiesFirstNibble = fInputStream.read();
                        int noCopiesSecondNibble = fInputStream.read();
                        int avilableDataLength = (noCopiesFirstNibble << 8)
                                | noCopiesSecondNibble;
                        if (avilableDataLength  < 2) {
                            return returnResolution;
                        }
                        byte[] pSectionData = new byte[avilableDataLength ];
                        if ( pSectionData  == null) {
                            return returnResolution;
                        }
                        pSectionData [0] = (byte) noCopiesFirstNibble;
                        pSectionData [1] = (byte) noCopiesSecondNibble;

                        // The payload is read from index 0, writing over the copied length bytes
                        // once it is two bytes or longer, so getEXIFResolution counts offsets from
                        // the first payload byte and expects the TIFF header at 6.
                        int readCount = fInputStream
                                .read(pSectionData , 0, avilableDataLength  - 2);

                        // A single read that returns fewer bytes than asked ends the method with
                        // -1.
                        if (readCount != avilableDataLength  - 2) {
                            return returnResolution;
                        }
                        sectionLoopCount++;
                        switch (markerValue) {
                        case CSMARKEREXIF:
                            returnResolution = getEXIFResolution(pSectionData ,
                                    avilableDataLength );
                            break;
                        case CSMARKERJFIF:
                            // getJFIFResolution rereads the file from its start instead of using
                            // pSectionData, so it relies on this APP0 section sitting right after
                            // the start-of-image marker with no fill bytes.
                            returnResolution = getJFIFResolution(fileName);
                            break;
                        // Any other marker ends the loop with 0, which the clamp below turns into
                        // 160.
                        default:
                            returnResolution = 0;
                            break;
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Also maps 0 from an EXIF section without XResolution and -1 left after an
                // IOException; an XResolution of 72/1 stays 72.
                if (returnResolution < 72)
                    returnResolution = 160;
            }
            return returnResolution;
        }

    /**
     * @param fileName as a String
     * @return resolution as Integer
     */
    private int getJFIFResolution(String fileName) {
        // Opens a second stream of its own, closed in the finally block, so the caller's stream is
        // untouched.
        InputStream fInputStream = getDatabasefile(fileName);
        int returnResolution = 72;
        if (fInputStream != null) {
            try {
                if (fInputStream.available() != 0) {
                    int fileSize = fInputStream.available();
                    byte[] pData = new byte[fileSize];
                    // Reads available() bytes in one call; an exception before the density is
                    // stored, such as for a file shorter than 15 bytes, leaves the result at 72.
                    fInputStream.read(pData, 0, fileSize);

                    if (pData != null) {
                        // With APP0 at offset 2, bytes 14 and 15 are the big-endian X density:
                        // 0x00 0x48 gives 72 when byte 13 is 1, and 118 with byte 13 equal to 2
                        // gives round(118 * 2.54) = 300.
                        returnResolution = (pData[14] << 8);
                        returnResolution += pData[15] & 0xff;
                        // Byte 13 holds the density units: 1 is dots per inch, 2 is dots per
                        // centimetre, and 0 is only an aspect ratio, which gives 0 and so 160.
                        if (pData[13] == 2) {
                            returnResolution = (int) Math.round(returnResolution * 2.54);
                        } else if (pData[13] != 1) {
                            returnResolution = 0;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return returnResolution;
    }

    /**
     * @param pSectionData
     *            as a Byte[] value
     * @param avilableDataLength
     *            as a Integer value
     * @return returnValue as a Integer
     */
    private int getEXIFResolution(byte[] pSectionData,
            int avilableDataLength) {
        // Stays 0 when the byte order, the 0x2a check or the first directory offset fails;
        // getResolution then maps 0 to 160.
        int returnValue = 0;

        // The TIFF header begins at offset 6 of the section.
        char w1 = (char) pSectionData[6];
        char w2 = (char) pSectionData[7];

        // Sets the shared byte order before any multi-byte read of this section.
        if (w1 == 'I' && w2 == 'I') {
            _csTIFFHeader = CSTIFFINTELHEADER;
        } else if (w1 == 'M' && w2 == 'M') {
            _csTIFFHeader = CSTIFFMOTOROLAHEADER;
        } else {
            return returnValue;
        }

        // check correct header.
        if (getSixtenBitValue(pSectionData, 8) != 0x2a) {
            return returnValue;
        }

        int firstOffset;
        // The first directory offset is relative to the TIFF header and is accepted only from 8 to
        // 16.
        firstOffset = (int) getThirtyBitValue(pSectionData, 10);

        if (firstOffset < 8 || firstOffset > 16) {
            return returnValue;
        }

        // Parsing always starts at index 14, offset 8 from the TIFF header at 6; offsets in the
        // data are measured from index 6, and the usable length is the section length less those 6
        // bytes.
        returnValue = processExifDirectories(pSectionData, 14, 6,
                avilableDataLength - 6, 0);

        return returnValue;
    }

    /**
     * @param pSectionData as a Byte[] value
     * @param directoryStartPostion as a Integer value
     * @param offsetPosition  as a Integer value
     * @param exifDataLength as a Integer value
     * @param exifLastReferredPostion as a Integer value
     * @return returnValue as a Integer
     */
    private int processExifDirectories(byte[] pSectionData,
            int directoryStartPostion, int offsetPosition, int exifDataLength,
            int exifLastReferredPostion) {
        int returnValue = 0;

        // A directory is a 16-bit entry count followed by 12-byte entries holding tag (2 bytes),
        // field type (2), component count (4) and a value or offset (4).
        int totalNoOfDirectoryEntries = getSixtenBitValue( pSectionData,
                directoryStartPostion);
        int dirStartValue = pSectionData[directoryStartPostion + 2];
        int offsetPosValue = pSectionData[offsetPosition];

        if ((12 * totalNoOfDirectoryEntries
                + dirStartValue) >
                (offsetPosValue
                        + exifDataLength)) {
            return returnValue;
        }

        try {
            for (int i = 0; i < totalNoOfDirectoryEntries; i++)
            {
                // Entry i starts at directoryStartPostion + 2 + 12 * i, so the third entry of the
                // first directory starts at 14 + 2 + 24 = 40.
                int currentDirectorEntryPostion = directoryStartPostion + 2
                        + i * 12;

                int csFormat = getSixtenBitValue(pSectionData,
                        currentDirectorEntryPostion + 2);
                // Type 0 passes this check and indexes the zero placeholder, giving size 0 and an
                // inline value.
                if ((csFormat - 1) >= CSTOTALNUMBEROFFORMATS) {
                    return returnValue;
                }

                int csOffsetTag = getSixtenBitValue(pSectionData,
                        currentDirectorEntryPostion);
                int valueOfComponent = (int) getThirtyBitValue(pSectionData,
                        currentDirectorEntryPostion + 4);

                // Values of up to 4 bytes sit in the entry's last field; larger ones lie at an
                // offset from the TIFF header that must fit within exifDataLength.
                int bytesPerFormat = valueOfComponent
                        * CSBYTESPERFORMATARRAY[csFormat];

                int csOffsetTagValuePostion;
                if (bytesPerFormat > 4) {
                    int OffsetVal = (int) getThirtyBitValue(pSectionData,
                            currentDirectorEntryPostion + 8);

                    if (OffsetVal + bytesPerFormat > exifDataLength) {
                        return returnValue;
                    }

                    csOffsetTagValuePostion = offsetPosition + OffsetVal;
                } else {
                    csOffsetTagValuePostion = currentDirectorEntryPostion + 8;
                }

                if (pSectionData[exifLastReferredPostion] < (byte) (pSectionData[csOffsetTagValuePostion]
                        + bytesPerFormat)) {
                    exifLastReferredPostion = csOffsetTagValuePostion
                            + bytesPerFormat;
                }

                switch (csOffsetTag) {

                // Only XResolution sets the result; a later XResolution in the same directory
                // replaces an earlier one.
                case CSXRESOLUTIONTAG:
                    returnValue = (int) convertFormat(pSectionData,
                            csOffsetTagValuePostion, csFormat);
                    break;
                }

                // A nested directory's offset is relative to the TIFF header and must fall inside
                // the data; the nested call's return value is not assigned, so an XResolution
                // found there does not change this result.
                if (csOffsetTag == CSEXIFOFFSETTAG
                        || csOffsetTag == CSINTEROPERIATEOFFSET) {
                    int subDirectorStartPostion = (int) (offsetPosition + getThirtyBitValue(
                            pSectionData, csOffsetTagValuePostion));

                    if ((subDirectorStartPostion < offsetPosition)
                            || (subDirectorStartPostion > offsetPosition
                                    + exifDataLength)) {
                        return returnValue;
                    }
                    processExifDirectories(pSectionData,
                            subDirectorStartPostion, offsetPosition,
                            exifDataLength, exifLastReferredPostion);
                }

            }

            // The link to the next directory follows the last entry and is read with the 16-bit
            // reader; a nonzero link is followed after the same range check, again without using
            // its result.
            int tempOffset = getSixtenBitValue(pSectionData,
                    (directoryStartPostion + 2 + 12 * totalNoOfDirectoryEntries));
            if (tempOffset > 0) {
                int subDirectorStartPostion = offsetPosition + tempOffset;
                if ((subDirectorStartPostion < offsetPosition)
                        || (subDirectorStartPostion > offsetPosition
                                + exifDataLength)) {
                    return returnValue;
                }
                processExifDirectories(pSectionData, subDirectorStartPostion,
                        offsetPosition, exifDataLength, exifLastReferredPostion);
            }

        } catch (Exception e) {
            // Any exception, such as an index past the array end, stops the walk and returns what
            // was found so far.
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * @param pSectionData as a Byte[] value,must read the data from tiff  header and represent tiff data.
     * @param postion as a Integer value, instructs the position to read data
     * @return Val as a Integer which is sixten bit value
     */
    private int getSixtenBitValue(byte[] pSectionData, int postion) {
        int Val;
        // Any value other than the Motorola order, including the initial 0, reads little-endian:
        // 0x00 0x2a gives 42 big-endian, and 0x2a 0x00 gives 42 little-endian.
        if (_csTIFFHeader == CSTIFFMOTOROLAHEADER) {
            Val = (pSectionData[postion] & 0xff);
            Val <<= 8;
            Val |= (pSectionData[postion + 1] & 0xff);
        } else {
            Val = (pSectionData[postion + 1] & 0xff);
            Val <<= 8;
            Val |= (pSectionData[postion] & 0xff);
        }
        return Val;
    }

    /**
     * @param pSectionData as a Byte[] value, should read the data from the tiff header and represent tiff data.
     * @param postion as a Integer value
     * @return Val As an long which is Thrity bit value
     */
    private long getThirtyBitValue(byte[] pSectionData, int postion) {
        // Masks the signed value to unsigned, so bytes 0xff 0xff 0xff 0xfe give 4294967294 instead
        // of -2.
        return getThirtyBitSValue(pSectionData, postion) & 0xFFFFFFFFL;
    }

    /**
     * @param pSectionData as a Byte[] value
     * @param postion as a Integer value
     * @return Val as a Long which is Thrity bit value
     */
    private long getThirtyBitSValue(byte[] pSectionData, int postion) {
        // Assembles four bytes in the shared order into an int, so the top bit carries the sign
        // when widened to long.
        int Val;
        if (_csTIFFHeader == CSTIFFMOTOROLAHEADER) {
            Val = (pSectionData[postion] & 0xff);
            Val <<= 8;
            Val |= (pSectionData[postion + 1] & 0xff);
            Val <<= 8;
            Val |= (pSectionData[postion + 2] & 0xff);
            Val <<= 8;
            Val |= (pSectionData[postion + 3] & 0xff);
        } else {
            Val = (pSectionData[postion + 3] & 0xff);
            Val <<= 8;
            Val |= (pSectionData[postion + 2] & 0xff);
            Val <<= 8;
            Val |= (pSectionData[postion + 1] & 0xff);
            Val <<= 8;
            Val |= (pSectionData[postion] & 0xff);
        }
        return Val;
    }

    /**
     * @param pSectionData as a Byte[] value
     * @param postion as a Integer value
     * @param csFormat as a Integer value
     * @return returnValue as a double value
     */
    private double convertFormat(byte[] pSectionData, int postion, int csFormat) {
        double returnValue = 0;
        int NUMBER;
        int DENOMINATOR;

        // Convert to numeric
        switch (csFormat) {

        case CSULONGFORMAT:
            returnValue = getThirtyBitValue(pSectionData, postion);
            break;
        case CSUSHORTFORMAT:
            returnValue = getSixtenBitValue(pSectionData, postion);
            break;
        case CSBYTEFORMAT:
            // Byte types keep the sign of the raw byte, so 0xff gives -1.
            returnValue = pSectionData[postion];
            break;
        case CSSBYTEFORMAT:
            returnValue = pSectionData[postion];
            break;

        case CSSSHORTFORMAT:
            // The signed short type uses the same unsigned 16-bit read as the unsigned one.
            returnValue = getSixtenBitValue( pSectionData, postion);
            break;

        case CSSLONGFORMAT:
            returnValue = getThirtyBitSValue( pSectionData, postion);
            break;
        case CSSINGLEFORMAT:
            // Single and double types take only their first byte.
            returnValue = pSectionData[postion];
            break;
        case CSSRATIONALFORMAT:
        case CSURATIONALFORMAT:
            // Divides the signed numerator by the signed denominator stored 4 bytes later, so 300
            // and 1 give 300.0; a zero denominator gives 0, as do type codes with no case here.
            NUMBER = (int) getThirtyBitSValue(pSectionData, postion);
            DENOMINATOR = (int) getThirtyBitSValue( pSectionData, 4
                    + postion);
            if (DENOMINATOR == 0) {
                returnValue = 0;
            } else {
                returnValue = (double) NUMBER / DENOMINATOR;
            }
            break;

        case CSDOUBLEFORMAT:
            returnValue = pSectionData[postion];
            break;

        }
        return returnValue;
    }

    /**
     * @param data
     *            as a string, the path of the file
     * @return an InputStream for the file, or null in
     *         case of any exception.
     */
    private InputStream getDatabasefile(String data) {
        File sFile = new File(data);
        InputStream fInputStream = null;
        // Any failure to open, such as a missing file, is printed and gives null, which
        // getResolution turns into 72; callers close the stream they receive.
        try {
            fInputStream = new FileInputStream(sFile);
        } catch (Exception e) {
            fInputStream = null;
            e.printStackTrace();
        }
        return fInputStream;
    }
}
