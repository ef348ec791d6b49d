package com.pi.sdk.print.common.constants;

import java.util.Vector;

/**
 * This class defines already supported page sizes by the SDK
 * like Letter,A4,Photo (4x6),Photo (5x7).
 * Based on the print file type the list of sizes would change.
 */
public class CSPageSizes {

    /**
     * Shared by all callers and rebuilt by every getMediaNames call. The index and size lookups
     * below read whatever list the last such call built, and it is empty before then.
     */
    private  static Vector pageSizesVector = new Vector();

    /**
     * One media entry holds its CSMediaType code, its width and height in inches (Letter is 8.5 x
     * 11), and its display name.
     */
    private static class CSPageValue {
        private int _pageSize;
        private float _pageWidth;
        private float _pageHeight;
        private String _pageName;

        /**
         * Constructor for the Package Size Details.
         * @param pageSize Page Size.
         * @param pageWidth Page Width.
         * @param pageHeight Page Height.
         * @param pageName Name of the Page.
         */
        public CSPageValue(int pageSize, float pageWidth, float pageHeight, String pageName) {
            _pageSize = pageSize;
            _pageWidth = pageWidth;
            _pageHeight = pageHeight;
            _pageName = pageName;
        }
    }
    /**
     * PDF Unit Size.
     */
    public static final int PDF_UNIT = 72;
    /**
     * Maximum Number of Copies to be Printed.
     */
    public static final int MAXIMUMCOPIES=9;

    /**
     * @param  index int for Media Name.
     * @return pageSizesVector String - which media name result
     */
    public static String getMediaName(int index)
    {
          // index is a position in the current list, not a CSMediaType code.
          return ((CSPageValue)pageSizesVector.elementAt(index))._pageName;
    }

    /**
     * @param  index int for Media Value.
     * @return pageSizesVector int - which media value result
     */
    public static int getMediaSize(int index)
    {
        return ((CSPageValue)pageSizesVector.elementAt(index))._pageSize;
    }

    /**
     * @param  numMedia int for the print file type.
     * @return String[] - which media name result
     */
    public static String[] getMediaNames(int numMedia)
    {
    	 // The list is replaced rather than appended to, so repeated calls never hold duplicate
    	 // entries.
    	 pageSizesVector = new Vector();
    	 setPageSizeList(numMedia);
    	
    	 String[] mediaNamesArray = new String[pageSizesVector.size()];
   	 	 for(int count=0;count < pageSizesVector.size();count++)
       	 {
   	 	    mediaNamesArray[count]=((CSPageSizes.CSPageValue)pageSizesVector.elementAt(count))._pageName;
       	 }
    	 
        return mediaNamesArray;
    }

    private static void setPageSizeList(int mediaType) 
    {
    	   
	    pageSizesVector.addElement( new CSPageValue(CSMediaType.CSLETTER, 8.5f, 11.0f, "Letter"));
	    pageSizesVector.addElement(new CSPageValue(CSMediaType.CSA4, 8.26f, 11.69f, "A4"));
	    
		// Only type 0 adds the photo sizes. Any other value gives just Letter and A4, so 2 names
		// instead of 4.
		if (mediaType == 0)
		{
	        pageSizesVector.addElement(new CSPageValue(CSMediaType.CSPHOTO4X6, 4.0f, 6.0f, "4x6"));
	        pageSizesVector.addElement(new CSPageValue(CSMediaType.CSPHOTO5X7, 5.0f, 7.0f, "5x7"));
    	}
    }
    /**
     * @return numCopies String[] for Number of Copies to be Printed.
     */
    public static String[] getNoOfoCopies()
    {
        // Gives "1" through "9", one entry per allowed copy count.
        String[] numCopies = new String[MAXIMUMCOPIES];
		for(int count=0;count < MAXIMUMCOPIES;count++) {
			numCopies[count] = (count + 1) + "";
        }
        return numCopies;
    }

    /**
     * @param  size int for Page Size.
     * @return width float    - Which Page Width
     */
    public static float getWidthForPageSize(int size)
    {
        // Stays 0.0f when size is not in the current list, including before getMediaNames has run.
        float width=0.0f;
        for(int count=0;count < pageSizesVector.size();count++)
   	 	{
             if(((CSPageSizes.CSPageValue)pageSizesVector.elementAt(count))._pageSize == size)
             {
                 width  = ((CSPageSizes.CSPageValue)pageSizesVector.elementAt(count))._pageWidth ;
                 break;
             }
        }
        return width;
    }

    /**
     * @param  size int for Page Size.
     * @return height float    - Which Page height
     */
    public static float getHeightForPageSize(int size)
    {
        // Uses the same lookup as getWidthForPageSize and gives 0.0f when the size is not found.
        float height=0.0f;
        for(int count=0;count < pageSizesVector.size();count++)
   	 	{
             if(((CSPageSizes.CSPageValue)pageSizesVector.elementAt(count))._pageSize == size)
             {
                 height  = ((CSPageSizes.CSPageValue)pageSizesVector.elementAt(count))._pageHeight ;
                 break;
             }
        }
        return height;
    }
}
