package com.pi.sdk.print.renderer.pclsdk.pcl5;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.exception.CSRendererException;
import com.pi.sdk.print.renderer.CSRenderer;
import com.pi.sdk.print.renderer.image.encode.CSJpegDecompress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CSPCL5Renderer implements CSRenderer {

	private ByteArrayOutputStream _byteArrayOutputStream;

	private CSJobDetails _csJobDetails;

	private byte _csCacheControl;
	private byte _currentCSCacheControl;

	public CSPCL5Renderer() {
		_byteArrayOutputStream = new ByteArrayOutputStream();
	}
	public void setJobControlCommands(long lUnitOfMeasure, long lCopies)
			throws IOException {
		if (lCopies <= 0)
			lCopies = 1;
		// The copy count is clamped to 1..32767: zero or negative prints one copy, and 40000
		// prints 32767.
		if (lCopies > 32767) // 15 bit max for copies
			lCopies = 32767;

		// ESC is written as byte 27 before each command
		_byteArrayOutputStream.write(27);
		_byteArrayOutputStream.write("&l".getBytes());
		_byteArrayOutputStream.write(String.valueOf( lCopies ).getBytes());
		_byteArrayOutputStream.write("X".getBytes());

		// Only a duplex value of 1 selects duplex. Any other value prints simplex.
		if (_csJobDetails.getDuplex() == 1) {
			_byteArrayOutputStream.write( 27 );
			_byteArrayOutputStream.write( "&l1S".getBytes() );
		} else {
			_byteArrayOutputStream.write( 27 );
			_byteArrayOutputStream.write( "&l0S".getBytes () );
		}

		// set units of measure
		_byteArrayOutputStream.write( 27 );
		_byteArrayOutputStream.write( "&u".getBytes() );
		_byteArrayOutputStream.write( String.valueOf( lUnitOfMeasure ).getBytes() );
		_byteArrayOutputStream.write( "D".getBytes() );

		_byteArrayOutputStream.write( 27 );
		_byteArrayOutputStream.write( "&l7H".getBytes() );

	}

	private void setPageControlCommands(int mediaSize, int mediaOrientation)
			throws IOException {

		// set orientation
		switch (mediaOrientation) {
		case 0:
			// set portrait
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream
					.write("&l0O".getBytes());
			break;

		case 1:
			// set landscape
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream
					.write("&l1O".getBytes());
			break;

		// Any orientation other than 0 or 1 prints portrait.
		default:
			// set portrait
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream
					.write("&l0O".getBytes());
			break;

		}

		// set media size
		switch (mediaSize) {
		case 0:
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream.write("&l2A"
					.getBytes());
			break;
		case 1:
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream.write("&l26A"
					.getBytes());
			break;
		case 4:
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream.write("&l3A"
					.getBytes());
			break;
		case 5:
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream
					.write("&l6A".getBytes());
			break;
		case 6:
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream
					.write("&l1A".getBytes());
			break;
		case 7:
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream
					.write("&l27A".getBytes());
			break;
		case 8:
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream.write("&l100A"
					.getBytes());
			break;
		case 9:
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream
					.write("&l91A".getBytes());
			break;
		case 10:
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream
					.write("&l90A".getBytes());
			break;
		case 11:
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream
					.write("&l80A".getBytes());
			break;
		case 12:
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream
					.write("&l81A".getBytes());
			break;

		// Sizes 2 and 3 and any unlisted value also fall here.
		default:// default is LETTER
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream.write("&l2A"
					.getBytes());
			break;

		}

	}

	private void setPCLHeaderCommands() throws IOException {

		String sQty;

		// The job opens with the Universal Exit Language sequence and PJL. ESC E follows, so the
		// PCL part starts from printer defaults.
		sQty = "%-12345X@PJL JOB" + "\n" + "@PJL SET QTY=" + _csJobDetails.getCopies()
				+ "\n";
		_byteArrayOutputStream.write(27);
		_byteArrayOutputStream.write(sQty.getBytes());

		// printer reset
		_byteArrayOutputStream.write(27);
		_byteArrayOutputStream.write("E".getBytes());

	}

	private void setPCLFooterCommands() throws IOException {

		// The reset comes before the exit sequence, mirroring the header order.
		_byteArrayOutputStream.write(27);
		_byteArrayOutputStream.write("E".getBytes());
		_byteArrayOutputStream.write(27);
		_byteArrayOutputStream.write("%-12345X".getBytes());
	}

	private void setRasterCommands(int destX, // top left X pos of image
			int destY, // top left Y pos of image
			int destW, int destH, int lSrcWidth, int lSrcHeight,
			byte[] pImgData) throws IOException {

		long lXRes = _csJobDetails.getDotsPerInch();
		long lYRes = lXRes;
		long lBitCount = 24;
		int lWidthInBytes = lSrcWidth * 3;
		// Destination size is in decipoints, 720 per inch: 600 pixels at 300 dpi gives 1440, which
		// is two inches. Integer division truncates any fraction.
		long lDestWidth = (destW * 720) / lXRes;
		long lDestHeight = (destH * 720) / lYRes;

		long lDestX = destX;
		long lDestY = destY;

		// raster init
		_byteArrayOutputStream.write(27);
		_byteArrayOutputStream.write("*r0F".getBytes());

		// set Res
		_byteArrayOutputStream.write(27);
		_byteArrayOutputStream.write("*t".getBytes());
		_byteArrayOutputStream.write(String.valueOf( lXRes ).getBytes());
		_byteArrayOutputStream.write("R".getBytes());

		// set Source width
		_byteArrayOutputStream.write(27);
		_byteArrayOutputStream.write("*r".getBytes());
		_byteArrayOutputStream.write( String.valueOf( lSrcWidth ).getBytes());
		_byteArrayOutputStream.write("S".getBytes());

		// set Source height
		_byteArrayOutputStream.write(27);
		_byteArrayOutputStream.write("*r".getBytes());
		_byteArrayOutputStream.write( String.valueOf( lSrcHeight ).getBytes());
		_byteArrayOutputStream.write("T".getBytes());

		lDestWidth *= _csJobDetails.getScaleX();
		// set Destination width
		_byteArrayOutputStream.write(27);
		_byteArrayOutputStream.write("*t".getBytes());
		_byteArrayOutputStream.write( String.valueOf( lDestWidth ).getBytes());
		_byteArrayOutputStream.write("H".getBytes());

		lDestHeight *= _csJobDetails.getScaleY();
		// set Destination height
		_byteArrayOutputStream.write(27);
		_byteArrayOutputStream.write("*t".getBytes());
		_byteArrayOutputStream.write( String.valueOf( lDestHeight ).getBytes());
		_byteArrayOutputStream.write("V".getBytes());

		lDestX *= _csJobDetails.getScaleX();
		lDestY *= _csJobDetails.getScaleY();

		// set Position
		_byteArrayOutputStream.write(27);
		_byteArrayOutputStream.write("*p".getBytes());
		_byteArrayOutputStream.write( String.valueOf( lDestX ).getBytes());
		_byteArrayOutputStream.write("x".getBytes());
		_byteArrayOutputStream.write( String.valueOf( lDestY ).getBytes());
		_byteArrayOutputStream.write("Y".getBytes());

		if (lBitCount == 1) {
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream.write("*r1U".getBytes());
		} else if (lBitCount == 24 || lBitCount == 32 || lBitCount == 8) {
			_byteArrayOutputStream.write(27);
			_byteArrayOutputStream.write("*r3U".getBytes());

			// configure image data
			_byteArrayOutputStream.write(27);
			// Configure Image Data with six bytes: RGB colour space, direct-by-pixel encoding, and
			// 8 bits for each of the three primaries.
			_byteArrayOutputStream.write("*v6W"
					.getBytes());
			_byteArrayOutputStream.write(0);
			_byteArrayOutputStream.write(3);
			_byteArrayOutputStream.write(0);
			_byteArrayOutputStream.write(8);
			_byteArrayOutputStream.write(8);
			_byteArrayOutputStream.write(8);

		}

		_byteArrayOutputStream.write(27);
		_byteArrayOutputStream.write("*r3A".getBytes());

		// now add the image's raster data
		if ( lBitCount == 1 ) {
			applyDeltaRowCompressionOnBWImage( lWidthInBytes , lSrcHeight , pImgData );
		} else
		if ( lBitCount == 8 ) {
			try {
				_byteArrayOutputStream.write(pImgData, 0, pImgData.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
		if ( lBitCount == 24 ) {
			applyDeltaRowCompressionOn24bitColorImage( lWidthInBytes , lSrcHeight , pImgData );
		} else
		if ( lBitCount == 32 ) {
			applyDeltaRowCompressionOn32bitColorImage( lWidthInBytes , lSrcHeight , pImgData );
		}

		// done with the image
		_byteArrayOutputStream.write(27);
		_byteArrayOutputStream.write("*rC".getBytes());

	}

	private void applyDeltaRowCompressionOn24bitColorImage( int			lWidthInBytes,		// width of the image
														    int			lHeightInPixels,		//in pixels
														    byte[]      pImgData) throws IOException {

		int       lOffset;
		byte[]    pCurRow = new byte[lWidthInBytes];					// the current raster
		// New Java arrays are zero-filled, so the first row is compared against a seed of zeros.
		byte[]    pSeedRow = new byte[lWidthInBytes];				// the previous raster

		// Both branches copy rows top to bottom. A negative height is used by its absolute value.
		if ( lHeightInPixels > 0 ) {

			lOffset = 0;
			for( int i=0; i<lHeightInPixels; i++ )		//one row down!
			{
				System.arraycopy( pImgData , lOffset , pCurRow , 0 , lWidthInBytes );
				lOffset += lWidthInBytes;

				// process the raster
				processRasterRow( pCurRow , pSeedRow , lWidthInBytes );

				// current raster becomes the seed row
				System.arraycopy( pCurRow , 0 , pSeedRow , 0 , lWidthInBytes );

			}
		} else{

			lOffset = 0;
			for( int i=0; i<Math.abs(lHeightInPixels); i++ ) {
				System.arraycopy( pImgData , lOffset , pCurRow , 0 , lWidthInBytes );
				lOffset += lWidthInBytes;

				// process the raster
				processRasterRow(
						pCurRow , 	// current raster row.
						pSeedRow , 	// seed row
						lWidthInBytes );

				// current raster becomes the seed row
				System.arraycopy( pCurRow , 0 , pSeedRow , 0 , lWidthInBytes );
			}
		}
	}
	private void applyDeltaRowCompressionOn32bitColorImage( int			lWidthInBytes,		// width of the image
			int			lHeightInPixels,		//in pixels
			byte[]      pImgData) throws IOException {
		byte[]    pCurRow = new byte[lWidthInBytes];					// the current raster
		byte[]    pSeedRow = new byte[lWidthInBytes];				// the previous raster

		// bottom up
		for( int i= lHeightInPixels - 1 ; i>=0; i-- )
		{
			int indx = 0;
			for(int j = 0; j <lWidthInBytes; j+=4)
			{
				// Rows are read from last to first, and each group of four bytes is reordered as
				// 0, 3, 2, 1.
				int oj = (i*lWidthInBytes+j);
				pCurRow[indx++] = pImgData[oj];
				pCurRow[indx++] = pImgData[oj+3];
				pCurRow[indx++] = pImgData[oj+2];
				pCurRow[indx++] = pImgData[oj+1];
			}
			// process the raster
			processRasterRow( pCurRow , pSeedRow , lWidthInBytes );

			// current raster becomes the seed row
			System.arraycopy( pCurRow , 0 , pSeedRow , 0 , lWidthInBytes );

		}

	}
	private void applyDeltaRowCompressionOnBWImage( int			lWidthInBytes,		// width of the image
			int			lHeightInPixels,		//in pixels
			byte[]      pImgData) throws IOException {
		byte[]    pCurRow = new byte[lWidthInBytes];					// the current raster
		byte[]    pSeedRow = new byte[lWidthInBytes];				// the previous raster

		// bottom up, with inverted bits
		for( int i= lHeightInPixels - 1 ; i>=0; i-- )
		{
			int indx = 0;
			for(int j = 0; j <lWidthInBytes; j++)
			{
				int oj = (i*lWidthInBytes+j);
				pCurRow[indx++] = (byte)~pImgData[oj];
			}
			// process the raster
			processRasterRow( pCurRow , pSeedRow , lWidthInBytes );

			// current raster becomes the seed row
			System.arraycopy( pCurRow , 0 , pSeedRow , 0 , lWidthInBytes );

		}

	}

	private void applyDeltaRowCompressionOnGrayImage( int			lWidthInBytes,		// width of the image
			int			lHeightInPixels,		//in pixels
			byte[]      pImgData) throws IOException {
		byte[]    pCurRow = new byte[lWidthInBytes];					// the current raster
		byte[]    pSeedRow = new byte[lWidthInBytes];				// the previous raster

		// bottom up
		for( int i= lHeightInPixels - 1 ; i>=0; i-- )
		{
			int indx = 0;
			for(int j = 0; j <lWidthInBytes; j++)
			{
				int oj = (i*lWidthInBytes+j);
				pCurRow[indx++] = (byte)(pImgData[oj]);
			}
			// process the raster
			processRasterRow( pCurRow , pSeedRow , lWidthInBytes );

			// current raster becomes the seed row
			System.arraycopy( pCurRow , 0 , pSeedRow , 0 , lWidthInBytes );

		}

	}

	/*
	 * Encodes one raster row against the seed row with delta row compression
	 * and writes the transfer raster row command with the encoded data.
	 */
	private void 
	processRasterRow(
		byte[]	pCurRow,				//current raster
		byte[]	pSeedRow,				//seed raster		
		int		pVarsLength )
		throws IOException
	{
		long 	colLen = pVarsLength; 		//bytes of the line still to scan
		int		diffBytesCount = 0;
		int		colCounter = 0;   			//index into the current and seed rows
		boolean isSeedRow = true;
		int		outdecOffset = 0;		//running offset into the compressed data

		// Twice the row width is enough. Each differing byte costs at most one command byte plus
		// itself, and extra offset bytes only follow matched runs of 31 bytes or more.
		byte[] temp = new byte[pVarsLength + pVarsLength];
		
		while( colLen > 0 ) {
			//length of the run that matches the seed row
			long crl = 0;
			try {
				if ( isSeedRow ) {
					while ( crl < colLen && pSeedRow[colCounter] == pCurRow[colCounter] ) {
						colCounter++;
						crl++;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				break;
			}

			// Either we hit a NON match or we ran out of bytes
			if (crl >= colLen ) {
				// We exhausted all bytes, so the rest of the line matches
				break;	
			}
			colLen -= crl;

			//Now we have a non-matching set of bytes
			byte[] pszCurPtr = pCurRow;
			int pszCurPtrOffset = colCounter;

			try {
				//count the differing bytes, at most 8
				long slrl = 1;
				colCounter++;
				while ( slrl < colLen &&
						slrl < 8 &&
						( pSeedRow[ colCounter ] != pCurRow[ colCounter ] )
				) {
					colCounter++;
					slrl++;
				}
				slrl--;

				if ( crl < 31 )	// Encode the offset in the command byte
				{ 
					// The command byte holds the count of differing bytes minus one in bits 5 to 7
					// (0 to 7) and the offset since the last written byte in bits 0 to 4. Offsets
					// 0 to 30 fit there directly.
					temp[outdecOffset++] = (byte) ((slrl << 5) | crl);
				} else
				{
					// An offset of 31 or more sets all five low bits and continues in extra bytes:
					// 0xFF for each full 255, then the remainder. An offset of 300 becomes 0x1F,
					// 0xFF, 14.
					crl -= 31;
					temp[outdecOffset++] = (byte) ((slrl << 5) | 0x1F);
					// Keep adding beyond 31
					while ( crl >= 255 )
					{
						temp[outdecOffset++] = (byte)0xFF;
						crl -= 255;
					}
					// Add the remaining offset value
					temp[outdecOffset++] = (byte)crl;
				}

				slrl++;
				colLen -= slrl;

				System.arraycopy(pszCurPtr, pszCurPtrOffset, temp, outdecOffset, (int)slrl );
				outdecOffset += (int)slrl;
				diffBytesCount += (int)slrl;
			} catch(Exception e) {
				e.printStackTrace();
				break;
			}
		}
		_byteArrayOutputStream.write(27);
		_byteArrayOutputStream.write("*b3m".getBytes());
		_byteArrayOutputStream.write(String.valueOf( outdecOffset ).getBytes());
		_byteArrayOutputStream.write("W".getBytes());
		// When the row equals the seed row, a zero-length transfer is still sent, so the printer
		// repeats the seed row and the row count stays aligned.
		if ( outdecOffset > 0 ) {
			_byteArrayOutputStream.write( temp, 0, outdecOffset);
		}
	}

	@Override
	public String startJob(CSJobDetails csJobDetails) {
		// The same job ID is returned for every job, and any failure while writing the opening
		// commands is ignored.
		String jobID = "Prn1_123";
		try{
			_csJobDetails = csJobDetails;
			this.setPCLHeaderCommands();
			// Units of measure are the job's dots per inch, so the cursor positions sent later
			// with *p are in dots. The copies are already the header's PJL QTY, so the PCL copy
			// count is 1; the printer would multiply the two.
			this.setJobControlCommands(_csJobDetails.getDotsPerInch(), 1);
			// A failure in page setup does not stop the command that follows.
			try{
				this.setPageControlCommands(_csJobDetails.getMediaType(), _csJobDetails.getPageOrientation());
			}catch(Exception e){
				
			}
			if(_csJobDetails.getJpegNumComponents() == 255){
				_byteArrayOutputStream.write(27);
				_byteArrayOutputStream.write("&b".getBytes());
				_byteArrayOutputStream.write(String.valueOf( 1 ).getBytes());
				_byteArrayOutputStream.write("M".getBytes());
			}
		}catch(Exception e ){
			
		}
		return jobID;
	}

	@Override
	public void startPage() {
	}

	public boolean addImage(int lDestX,			// top left X pos of image
			int		lDestY,				// top left Y pos of image
			int			 	lDestWidth,			// Destination image width,      in Pixels
			int			 	lDestHeight,		// Destination image Height,     in Pixels
			int				lSrcWidth,			// source image width,           in Pixels
			int				lSrcHeight,			// source image height           in Pixels
			byte[]	pImgData
	) throws IOException {
		// Both offsets are shifted by 40 before placement, and the cast back to int drops any
		// fraction.
		double fdestx = (double)lDestX + 40;
		double fdesty = (double)lDestY + 40;
		double fdestWidth = (double)lDestWidth;
		double fdestHeight =(double)lDestHeight;
		
		setRasterCommands((int)fdestx,(int)fdesty,(int)fdestWidth,(int)fdestHeight, lSrcWidth,lSrcHeight,pImgData);
		return true;
	}
	
	@Override
	public void endPage() {
		_currentCSCacheControl = 1;

		// Byte 12 is a form feed, which ejects the page. The line above marks level 1 for getData.
		try{
		// form feed
		_byteArrayOutputStream.write(12);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void endJob() {
		// This marks level 2 for getData before the footer is written.
		_currentCSCacheControl = 2;
		try{
			this.setPCLFooterCommands();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void freeData() throws CSRendererException {
		try {
			_byteArrayOutputStream.flush();
			// The buffer is emptied for reuse, so getData returns only commands written after
			// this.
			_byteArrayOutputStream.reset();
		} catch (Exception _ioException) {
			_ioException.printStackTrace();
		}
	}

	@Override
	public byte[] getData() {

		byte[] data;
		// getData returns null until the counter reaches the level set by cacheTill. With
		// cacheTill(2), data is withheld after endPage (level 1) and returned after endJob (level
		// 2).
		if (_currentCSCacheControl < _csCacheControl) {

			data = null;
		} else {

			// This resets the counter but not the buffer. Bytes stay until freeData, so each call
			// returns everything written so far.
			_currentCSCacheControl = 0;
			data = _byteArrayOutputStream.toByteArray();
		}

		return data;
	}

	@Override
	public void cacheTill(byte cache) {

		// A zero or negative level means getData always returns the buffer.
		_csCacheControl = 0;
		if (cache > _csCacheControl) {
			_csCacheControl = cache;
		}

		_currentCSCacheControl = 0;
	}
	public boolean openPrinter(){
		return true;
	}
	public int closePrinter(){
		return 0;
	}
	@Override
	public String getPDL(){
		return "application/vnd.hp-PCL";
	}

	@Override
	public void drawImage(Bitmap image, float xPosition, float yPosition) throws CSRendererException {
		int iWidth = image.getWidth();
		int iHeight = image.getHeight();
		int [] imageData = new int[iWidth * iHeight];
		byte[] imageByteData;
		
		image.getPixels(imageData, 0, iWidth, 0,0, iWidth, iHeight);
		imageByteData = new byte[iWidth * iHeight * 3];
		
		int arrayIndex = 0;
		for(int index = 0; index < imageData.length; index++){
			int pixel = imageData[index]; 
			// getPixels gives ARGB ints and the bytes are taken high to low, so 0xFF112233 becomes
			// 0x11, 0x22, 0x33 (red, green, blue). Alpha is dropped.
			imageByteData[arrayIndex++] = (byte)((pixel >> 16) & 0xFF );
			imageByteData[arrayIndex++] = (byte)((pixel >> 8) & 0xFF );
			imageByteData[arrayIndex++] = (byte)(pixel & 0xFF );
		}
		int xInt = (int)xPosition;
		int yInt = (int)yPosition;
		int widthInt = iWidth;
		int heightInt = iHeight;

		try {
			this.addImage(xInt,yInt,iWidth,iHeight,widthInt,heightInt, imageByteData);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void drawImageFromFile(String path) throws CSRendererException {
		BitmapFactory.Options lOptions = new BitmapFactory.Options();
		// Only width and height are read here. The pixels are decoded by CSJpegDecompress.
		lOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile( path , lOptions );
		
		int origHeight = lOptions.outHeight;
		int origWidth = lOptions.outWidth;
		int numComponents = 3;
		int sizeRGBData = origWidth * origHeight * numComponents;
		// the image is decoded and sent in chunks of at most this many bytes
		int maxHeapAllocation = 5000000;
		if(sizeRGBData < maxHeapAllocation){
			maxHeapAllocation = sizeRGBData;
		}
		// Under 5,000,000 bytes the whole image is one chunk. A 3000x2000 image is 18,000,000
		// bytes, which gives 3 chunks by division and a chunkHeight of 666. Each chunk then holds
		// 3,996,000 bytes, so the loop below runs five times and the last chunk has 2,016,000
		// bytes. A zero width or height makes both sizes zero, and this division throws
		// ArithmeticException.
		int nChunks = sizeRGBData/maxHeapAllocation;
		int chunkHeight = origHeight/nChunks;
		byte[] imageData;
		int curYPOS = 0;
		CSJpegDecompress jd = new CSJpegDecompress(path);
		if(jd.DecodeJpeg() != -1){
			int rSize = chunkHeight * origWidth * numComponents; //RGB
			for(int curOffset = 0; curOffset < sizeRGBData; curOffset+= rSize){
				//if last chunk..
				if((curOffset+rSize) > sizeRGBData){
					rSize = sizeRGBData - curOffset;
				}
				// Single-component JPEGs are fetched as grayscale, all others as RGB.
				if(_csJobDetails.getJpegNumComponents() == 1){
					imageData = jd.getRawImageGS(curOffset,rSize); // GS
				}else{
					imageData = jd.getRawImageData(curOffset,rSize); // RGB
				}
				try {
					this.addImage(0,curYPOS,origWidth,rSize/(origWidth*numComponents),origWidth,rSize/(origWidth*numComponents),imageData);
					System.gc();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Each chunk is placed directly below the previous one.
				curYPOS += chunkHeight;
			}
			jd.freeData(); 
		}
	}}
