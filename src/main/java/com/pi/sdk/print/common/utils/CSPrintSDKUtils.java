package com.pi.sdk.print.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*******************************************************************************
 * File Name :  CSPrintSDKUtils.java
 *
 * Description : This class define the functions common for all other classes
 *******************************************************************************/
public class CSPrintSDKUtils {

    /*******************************************************************************
     * Description : This function converts Integer value given by the user to char
     * array
     *
     * @param value Integer value for conversion.
     * @return containing the char array of Integer value.
     *******************************************************************************/
    public static char[] intToCharArray(int value) {
        // Only the low 16 bits survive, and the chars are not masked to a byte. For example,
        // 0x1234 gives {0x0012, 0x1234}. Readers must mask each char with 0xff, as charArrayToInt
        // does.
        return new char[]{(char) (value >>> 8), (char) value};
    }

    /*******************************************************************************
     * Description : This function converts the value in char array from hex to decimal
     *
     * @param _value Char array for conversion
     * @param _index index from that element it has been converted
     * @return returns Returns the interger value obtained from the char array from hex to decimal
     *******************************************************************************/
    public static int charArrayToInt(char[] _value, int _index) {
        // The mask drops the high bits that intToCharArray leaves in each char.
        int byte1 = _value[_index + 1] & 0xff;
        int byte2 = _value[_index + 2] & 0xff;
        int result = byte1 << 8 | byte2;

        return result;
    }

    /*******************************************************************************
     * Description : This function converts long value given by the user to char
     * array
     *
     * @param longvalue value to be converted
     * @return the value of char array of longvalue passed through hex.
     *******************************************************************************/
    public static char[] longToCharArray(long longvalue) {
        return new char[]{(char) (longvalue >>> 24), (char) (longvalue >>> 16),
                (char) (longvalue >>> 8), (char) (longvalue)};
    }

    /*******************************************************************************
     * Description : This function converts the value in char array from hex to decimal
     *
     * @param _value Char [] array for conversion.
     * @param _index index from that element it has been converted
     * @return returns the decimal equivalent of char array value
     *******************************************************************************/
    public static long charArrayToLong(char[] _value, int _index) {
        int byte1 = _value[_index + 1] & 0xff;
        int byte2 = _value[_index + 2] & 0xff;
        int byte3 = _value[_index + 3] & 0xff;
        int byte4 = _value[_index + 4] & 0xff;
        // Each byte is widened to long before it is shifted.
        long result = (long) byte1 << 24 | (long) byte2 << 16 | (long) byte3 << 8 | byte4;
        return result;
    }

    /*******************************************************************************
     * Description : This function helps to read the string from the 'Char[] array
     * at position passed and for the length of value passed.
     *
     * @param _value  Char [] array for string conversion
     * @param _offset Position counter
     * @param _length Length of the string tobe retrived.
     * @return returns substring of the character array starting from the offsert element till the length of offset+length
     *******************************************************************************/
    public static String readChars(char[] _value, int _offset, int _length) {
        char[] result = new char[_length];
        for (int i = 1; i <= _length; i++) {
            result[i - 1] = _value[_offset + i];
        }
        return new String(result);
    }

    /*******************************************************************************
     * Description : This function checks whether the vaue is number or not
     *
     * @param _valueString String for checking the numeric value
     * @return Return true if the string passed is a numeric value else returns false
     *******************************************************************************/
    public static boolean isNumeric(String _valueString) {
        char[] strChars = _valueString.toCharArray();
        boolean hasNumeric = true;
        for (int i = 0; i < strChars.length; i++) {
            if (((strChars[i] >= 'A') && (strChars[i] <= 'Z'))
                    || ((strChars[i] >= 'a') && (strChars[i] <= 'z'))) {
                hasNumeric = false;
                break;
            }

        }

        return hasNumeric;
    }

    /*******************************************************************************
     * Description : This function split the string given by the user with a specific
     * character 'Delimiter' given by the user.
     *
     * @param strString    Input string given by the user.
     * @param strDelimiter Delimiter to check for splitting.
     * @return returns A String array contains tokens of the input string seperated by the delimiter passed.
     *******************************************************************************/
    public static String[] split(String strString, String strDelimiter) {
        int iOccurrences = 0;
        int iIndexOfInnerString = 0;
        int iIndexOfDelimiter = 0;
        int iCounter = 0;

        //Check for null input strings.

        if (strString == null) {
            throw new IllegalArgumentException("Input string cannot be null.");
        }

        //Check for null or empty delimeter strings.
        if ((strDelimiter == null)
                || (!(strDelimiter.length() > 0))) {
            throw new IllegalArgumentException("Delimeter cannot be null or empty.");
        }

        // Only one leading delimiter is removed. For example, ",a,b" becomes "a,b".
        if (strString.startsWith(strDelimiter)) {
            strString = strString.substring(strDelimiter.length());
        }

        // Appending a final delimiter lets both loops treat the last token like any other, so
        // "a,b" is handled as "a,b,".
        if (!(strString.endsWith(strDelimiter))) {
            strString += strDelimiter;
        }

        //Count occurrences of the delimeter in the string.
        //Occurrences should be the same amount of inner strings.
        while ((iIndexOfDelimiter = strString.indexOf(strDelimiter, iIndexOfInnerString)) != -1) {
            iOccurrences += 1;
            iIndexOfInnerString = iIndexOfDelimiter + strDelimiter.length();
        }
        // Consecutive delimiters give empty tokens. "a,,b" gives {"a", "", "b"}, and an empty
        // input gives {""}.
        String[] strArray = new String[iOccurrences];
        iIndexOfInnerString = 0;
        iIndexOfDelimiter = 0;
        while ((iIndexOfDelimiter = strString.indexOf(strDelimiter, iIndexOfInnerString)) != -1) {

            strArray[iCounter] = strString.substring(iIndexOfInnerString, iIndexOfDelimiter);
            iIndexOfInnerString = iIndexOfDelimiter + strDelimiter.length();
            iCounter++;
        }
        return strArray;
    }

    /*******************************************************************************
     * Description : This function creates an array of bytes from the file path passed
     *
     * @param _filePath Path of the file tobe converted.
     * @return returns if the file exits returns byte[] of the passed file else returns null
     *******************************************************************************/
    public static byte[] getBytesFromFilePath(String _filePath) {
        byte[] imgBytes = null;
        try {
            File file = new File(_filePath);
            if (!file.exists()) {
                return null;
            }
            InputStream inputStream = new FileInputStream(file);
            int length = (int) file.length();
            imgBytes = new byte[length];
            // A single read call is made, and its count is not checked. The file length is cast to
            // int.
            try {
                inputStream.read(imgBytes, 0, length);
            } finally {
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            imgBytes = null;
        }
        return imgBytes;
    }

    /*******************************************************************************
     * Description : This function writes the data to file using file name and data to be written
     *
     * @param fileName String name of the file in which data tobe written.
     * @param data     Byte array tobe written
     *******************************************************************************/
    public static void writeDataToFile(String fileName, byte[] data) {
        // The path is relative to the working directory. Data is appended to the file, not written
        // over it. All exceptions are only printed.
        try {
            String outFilePath = "sdcard/" + fileName;
            File writeFile = new File(outFilePath);
            if (!writeFile.exists())
                writeFile.createNewFile();
            OutputStream osStream;
            osStream = new FileOutputStream(writeFile, true);
            try {
                osStream.write(data);
            } finally {
                osStream.close();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
