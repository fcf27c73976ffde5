package COM.garveren.HGUI;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a Windows BitMaP (.BMP) file.
 */
public class BMPFile extends Component 
{
    /** Length of BITMAPFILEHEADER structure is 14 bytes */
    private static final int     BITMAPFILEHEADER_SIZE = 14;
    /** Length of BITMAPINFOHEADER structure is 40 bytes */
    private static final int     BITMAPINFOHEADER_SIZE = 40;


    /* BITMAPFILEHEADER Structure */
    private byte[]      bitmapFileHeader = 
                        new byte[BITMAPFILEHEADER_SIZE];
    /** Filetype ("BM") */
    private byte[]      bfType           = {0x42, 0x4d};
    /** Filesize in bytes. */
    private int         bfSize           = 0;
    /** Reserved word. */
    private int         bfReserved1      = 0;
    /** Reserved word. */
    private int         bfReserved2      = 0;
    /** Offset from beginning of file to bitmap data. */
    private int         bfOffBits        = BITMAPFILEHEADER_SIZE + 
                                           BITMAPINFOHEADER_SIZE;

    /* BITMAPINFO Structure */
    private byte[]      bitmapInfoHeader = 
			new byte[BITMAPINFOHEADER_SIZE];
    /** Size of BITMAPINFO structure (40 bytes). */
    private int         biSize           = 0x00000028;
    /** Width of bitmap in pixels. */
    private int         biWidth          = 0;
    /** Height of bitmap in pixels. */
    private int         biHeight         = 0;
    /** Number of planes. */
    private int         biPlanes         = 1;
    /** Number of bits per pixel. */
    private int         biBitCount       = 24;
    /** Compression scheme (0 = none). */
    private int         biCompression    = 0;
    /** Size of bitmap in bytes. */
    private int         biSizeImage      = 0x00030000;
    /** Horizontal Resolution in pixels/meter. */
    private int         biXPelsPerMeter  = 0;
    /** Vertical Resolution in pixels/meter. */
    private int         biYPelsPerMeter  = 0;
    /** Number of colors used by the bitmap. */
    private int         biClrUsed        = 0;
    /** Important colors. */
    private int         biClrImportant   = 0;

    /* Remaining data */

    /** 
     * Array contains pixel data packed as integers.
     * The following code snippet shows how to extract the color of a single pixel
     * whose coordinates are given by (x, y):<br>
     * <pre>
     * // Get color data of pixel the (x, y) pixel.
     * int col           = bitmap[x+(y*biWidth)]; 
     * // Extract blue component of color.
     * int blue          = col & 0x000000ff;
     * // Extract green component of color.
     * int green         = (col >> 8) & 0x000000ff;
     * // Extract red component of color.
     * int red           = (col >> 16) & 0x000000ff;
     * </pre>
     * see convertImage() which generates the array.
     */
    private int[]           bitmap;

    /**
     *  Stream of byte data flowing to the output file.
     */
    private BufferedOutputStream fo;

    /** The name of the file the bitmap image should be written to */
    String fileName;

    /** The bitmap image that should be written to file */
    Image image;

    /** The image exporter */
    ImageExporter exporter;

    /** Flag set to true when exporting is to be cancelled */
    volatile boolean cancelled = false;


   /**
    *  Standard constructor, creates a BMPFile object, not associated with any file name
    */
    public BMPFile(){
        // With both fields null, saveBitmap() returns without writing anything.
        this.fileName = null;
        this.image = null;
    }

    /**
     * Creates a BMPFile object. 
     *
     * @param bitmapFileName - filename for the image
     * @param image - the image to be saved
     */
    public BMPFile(String bitmapFileName, Image image) {
        this(bitmapFileName, image, null);
    }

    /**
     * Creates a BMPFile object. 
     *
     * @param bitmapFileName - filename for the image
     * @param image - the image to be saved
     * @param exporter - the ImageExporter
     */
    public BMPFile(String bitmapFileName, Image image, ImageExporter exporter) {
        this.fileName = bitmapFileName;
        this.image = image;
        this.exporter = exporter;
    }

    /**
     * Saves the Image as a Bitmap to the specified file name
     *
     */
    public void saveBitmap() throws IOException {
        // A missing target is a silent no-op rather than an error.
        if (fileName == null || image == null) {
            // File should be specified with one of constructors
            return;
        }

        // This component is the ImageObserver. The image must already be loaded, since getWidth
        // and getHeight return -1 while the size is unknown.
        saveBitmap(fileName, image, image.getWidth(this), 
                                image.getHeight(this));
    }


    /**
     * Saves the Image as a Bitmap
     *
     * @param newBitmapFileName the file name of the new bitmap.
     */
    public void saveBitmapAs(String newBitmapFileName) 
    throws IOException {
        if (image == null) {
            // image should be set with one of constructors
            return;
        }

        fileName = newBitmapFileName;
        saveBitmap(fileName, image, image.getWidth(this), 
                                image.getHeight(this));
    }

    /**
     * Saves the Image as a Bitmap
     *
     * @param newBitmapFileName the file name of the new bitmap.
     */
    public void saveBitmap(String newBitmapFileName, Image image,
                        int imageWidth, int imageHeight) 
                        throws IOException {
 
        // Each call opens a new stream into fo. Only exceptions from opening and closing reach the
        // caller, because the write steps catch their own.
        fo = new BufferedOutputStream(new FileOutputStream(newBitmapFileName));

        try {
            save(image, imageWidth, imageHeight);
        } finally {
            fo.close();
        }
    }


    /**
     *   Renders an image to a BitMaP (.BMP) file.
     *
     * @param imageToSave the Image to be used for rendering.
     * @param imageWidth  the width of the image.
     * @param imageHeight the height of the image.
     *
     */

    private void save(Image imageToSave, int imageWidth, int imageHeight){

	// Render image to BMP file. 
        if (!convertImage(imageToSave, imageWidth, imageHeight)) {
            return;
        }
        // The order matches the file layout: a 14-byte file header, a 40-byte info header, then
        // pixels at offset 54 (bfOffBits). Both headers carry the sizes set in convertImage, and
        // later changes to those fields in writeBitmap do not reach the file.
        writeBitmapFileHeader();
        writeBitmapInfoHeader();
        writeBitmap();

    }

    /**
     * This method extracts the pixels from the source image and transfers the data to a new array.
     *
     *
     * @param image the Image to be used as source data.
     */
    private boolean convertImage(Image image, int imageWidth, int imageHeight) {

        // Filled row-major, top row first, with a stride of imageWidth.
        bitmap = new int[imageWidth*imageHeight];

        // define a PixelGrabber... a java image-observer (class) for a Image and it's pixels.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, 
                                 imageWidth, imageHeight, bitmap, 0, 
                                 imageWidth); 
        try {
            grabber.grabPixels();
        } catch(InterruptedException e) {
            // On interrupt the size fields keep their previous values.
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return false;
        }


        // set the WIDTH and HEIGHT of the image, 
        // as well as the bfSize of the datafile in bytes

	int padBytes = (imageWidth*3)%4;
	// Rows are padded to a multiple of 4 bytes. A remainder of 1, 2 or 3 for width*3 needs 3, 2 or
	// 1 pad bytes per row, times the row count.
	if(padBytes == 0) {											padBytes = 0;
	} else if(padBytes == 1) {
	    padBytes = imageHeight*3;
	} else if(padBytes == 2) {
	    padBytes = imageHeight*2;
	} else {
	    padBytes = imageHeight*1;
	}

        // Example: width 5 and height 10 give 15 % 4 = 3, so 1 pad byte per row and 10 in all.
        // That makes 50*3 + 10 = 160 bytes of pixel data.
        biSizeImage = (imageWidth * imageHeight) * 3 + padBytes;

	// For the example above, 160 + 14 + 40 = 214.
	bfSize = biSizeImage + BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE;
        biWidth = imageWidth;
        biHeight = imageHeight;

	return true;
    }

    /**
     * Writes the pixel data of the array (bitmap) to file, bottom row first,
     * padding each row to a multiple of 4 bytes.
     *
     * The following code snippet shows how to extract the color of a
     * single pixel whose coordinates are given by (x, y):<br> 
     * <pre>
     * 
     * // Get color data of pixel the (x, y) pixel.
     * int col           = bitmap[x+(y*biWidth)]; 
     * 
     * // Extract blue component of color.
     * int blue          = col & 0x000000ff;
     * 
     * // Extract green component of color.
     * int green         = (col >> 8) & 0x000000ff;
     * 
     * // Extract red component of color.
     * int red           = (col >> 16) & 0x000000ff;
     *
     * </pre>
     */
    private void writeBitmap(){

	byte[] pixel = new byte[3];        /* Block of data to write to file. */
	int    col;                       /* Color data of a pixel. */
	int    blue;                      /* (Blue) Component of pixel color. */
	int    green;                     /* (Green) Component of pixel color. */
	int    red;                       /* (Red) Component of pixel color. */
	int    count = biWidth*biHeight; /* Total number of pixels to store. */
	// A positive biHeight means the rows are stored bottom-up, so writing starts at the bottom
	// row. Width 5 and height 10 start at index 45.
	int    pos   = count - biWidth;        /* array position of the bitmap data */
	int    row_j = pos;                    /* pointer to the begin of current row */
	int    pixlRow=1;
	// Pad bytes per row. Width 5 gives 4 - 15 % 4 = 1, while a row already a multiple of 4 bytes
	// gives 4, which is reset to 0 below.
	int    rowMod = 4 - (biWidth*3)%4;

	int extrabytes=0;
	if(rowMod == 4) {
	    rowMod = 0;
	}


	try {
	    // cancelled is checked for every pixel. Stopping early leaves a file shorter than its
	    // header states.
	    for (int j=0; j < count && !cancelled; j++) {

		// Bits 24 to 31 hold alpha and are dropped. The format stores 3 bytes per pixel in blue,
		// green, red order.
		col   = bitmap[pos]; // color = Blue + (Green*256) + (Red*256^2).
		
		blue  = col & 0x000000ff;
		green = (col >> 8) & 0x000000ff;
		red   = (col >> 16) & 0x000000ff;
		
		pixel[0] = (byte) blue;      /* Least significant byte. */
		pixel[1] = (byte) green;
		pixel[2] = (byte) red;       /* Most significant byte. */
		fo.write(pixel);

		// At the end of a row, pad it to a 4-byte boundary and move to the row above.
		if (pixlRow == biWidth) {
		    extrabytes += rowMod;
		    for (int n=1; n <= rowMod; n++) {
			fo.write(0);
		    }
		    pixlRow=1;
                    row_j = row_j - biWidth;
                    pos = row_j - 1;
		} else {
		    pixlRow++;
		} 


		pos++;

                // Progress is reported about every 1% of pixels. Requiring count >= 100 keeps
                // count/100 from being 0 in the modulo. Width 100 and height 100 report every 100
                // pixels, with values 0 to 99.
                if(exporter != null && count >= 100 && j % (count/100) == 0)
                    exporter.setProgress(j / (count/100));
	    }

	    bfSize += extrabytes - rowMod;
	    biSizeImage += extrabytes - rowMod;


	} catch (Exception e) {
	    // Write errors are only printed. saveBitmap still closes the stream and returns normally.
	    e.printStackTrace();
	}
    }

    /**
     *  Renders the BITMAPFILEHEADER structure to file.
     *
     * <pre>
     * struct BITMAPFILEHEADER 
     * {
     *    WORD    bfType; 
     *    DWORD   bfSize; 
     *    WORD    bfReserved1; 
     *    WORD    bfReserved2; 
     *    DWORD   bfOffBits; 
     * } BITMAPFILEHEADER; 
     * </pre>
     */
    private void writeBitmapFileHeader(){



	try{
	    /* Write WORD bfType - 0x424d.  [42 = B, 4d = M] */
	    fo.write(bfType);

	    /* Write DWORD bfSize */
	    fo.write(intToDWord(bfSize));

	    /* Write WORD bfReserved1 - 0x0000 */
	    fo.write(intToWord(bfReserved1));

	    /* Write WORD bfReserved2 - 0x0000 */
	    fo.write(intToWord(bfReserved2));

	    /* Write DWORD bfOffBits - 0x36 */
	    fo.write(intToDWord(bfOffBits));

	} catch(Exception e) {
	    e.printStackTrace();
	}	
    }

    /*
     *  Renders the BITMAPINFO structure to file.
     *
     * <pre>
     * struct BITMAPINFOHEADER
     * { 
     *   DWORD  biSize; 
     *   LONG   biWidth; 
     *   LONG   biHeight; 
     *   WORD   biPlanes; 
     *   WORD   biBitCount 
     *   DWORD  biCompression; 
     *   DWORD  biSizeImage;
     *   LONG   biXPelsPerMeter;
     *   LONG   biYPelsPerMeter;
     *   DWORD  biClrUsed;
     *   DWORD  biClrImportant;
     * } BITMAPINFOHEADER;
     * </pre>
     */
    private void writeBitmapInfoHeader() {
	try {
	    /* Size of structure is 40 bytes. */
	    fo.write(intToDWord(biSize));
	    
	    /* Width of image in pixels. */
	    fo.write(intToDWord(biWidth));

	    /* Height of image in pixels. */
	    fo.write(intToDWord(biHeight));

	    /* Planes always 1 */
	    fo.write(intToWord(biPlanes));

	    /* number of bits per pixel (1,4,8,16,24,32) */
	    fo.write(intToWord(biBitCount));

	    /* compression scheme (0 = none) */
	    fo.write(intToDWord(biCompression));

	    fo.write(intToDWord(biSizeImage));

	    fo.write(intToDWord(biXPelsPerMeter));
	    fo.write(intToDWord(biYPelsPerMeter));

	    fo.write(intToDWord(biClrUsed));
	    fo.write(intToDWord(biClrImportant));
	    
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /*
     *  Converts an INTEGER into 2 bytes, least significant (right) byte first.
     *
     * @return an array of 2 bytes.
     */
    private byte[] intToWord(int parValue){

	byte[] retValue = new byte[2];
	// Little-endian, as the BMP format requires: 54 becomes {0x36, 0x00}.
	retValue[0] = (byte) (parValue & 0x00FF);
	retValue[1] = (byte) ((parValue >> 8) & 0x00FF);
	return(retValue);
    }

    /*
     *  Converts an INTEGER into 4 byte, least significant (right) byte first.
     *
     * @return an array of 4 bytes.
     */
    private byte[] intToDWord(int parValue){

	byte[] retValue = new byte[4];
	// Example: 214 becomes {0xD6, 0x00, 0x00, 0x00}.
	retValue[0] = (byte) (parValue & 0x00FF);
	retValue[1] = (byte) ((parValue >> 8)  & 0x00FF);
	retValue[2] = (byte) ((parValue >> 16) & 0x00FF);
	retValue[3] = (byte) ((parValue >> 24) & 0x00FF);
	return (retValue);
    }



  protected void close() {
    // Only raises the flag polled by writeBitmap. The output stream stays open until saveBitmap
    // closes it.
    cancelled = true;
  }

}
