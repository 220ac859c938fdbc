/*
 * Loads sprite geometry from a resource: part rectangles, frames built from part entries with a
 * base point, animation sequences and, in some formats, one interval per animation. The first byte
 * picks the layout. Formats 1 to 3 read everything as shorts, and format 4 reads a header of type
 * tags that sets each array's element width. Any failure, including a short or malformed stream,
 * becomes a RuntimeException naming the file.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import phone.Midlet;

public final class SpriteData
{
	/**
	 * Each Object field holds an array whose element type is set by its matching Type byte: 1
	 * byte[], 2 short[], 3 int[]. Callers must cast by that tag.
	 */
	public Object partsX;
	public byte partsXType;
	public Object partsY;
	public byte partsYType;
	public Object partsW;
	public byte partsWType;
	public Object partsH;
	public byte partsHType;
	/**
	 * One inner array per frame with four values per entry, stored flat, so entry 2 uses indices 8
	 * to 11. With type 4 it instead holds one int per entry.
	 */
	public Object framesInfo;
	public byte framesInfoType;
	public Object framesPointBaseX;
	public byte framesPointBaseXType;
	public Object framesPointBaseY;
	public byte framesPointBaseYType;
	/**
	 * One inner array per animation, its length read from the stream.
	 */
	public Object animationsInfo;
	public byte animationsInfoType;
	/**
	 * One value per animation; it stays null for format 1.
	 */
	public Object animationsTimeFrameInterval;
	public byte animationsTimeFrameIntervalType;

	/**
	 * Leaves every array null and every type tag 0.
	 */
	public SpriteData() {}
    
	public SpriteData(String filename) {
		DataInputStream is = null;
		InputStream is2 = null;
		try {
			final InputStream openResource = Midlet.openResource(filename);
			is2 = openResource;
			// the first byte selects the data format
			byte format;
			// A first byte other than 1 to 4 reads nothing more, so all arrays stay null with no
			// error.
			if ((format = (is = new DataInputStream(openResource)).readByte()) == 1) {
				this.readShortData(is);
			}
			else if (format == 2) {
				// Formats 2 and 3 are read the same way.
				this.readShortDataWithIntervals(is);
			}
			else if (format == 3) {
				this.readShortDataWithIntervals(is);
			}
			else if (format == 4) {
				this.readTypedData(is);
			}
		}
		catch (Exception ex) {
			// Wrapping the cause with the file name reports IO errors, NegativeArraySizeException
			// from a negative count, and unsupported type tags in one form.
			throw new RuntimeException("SpriteData failed: " + ex + " " + filename);
		} finally {
    		// Both streams are closed, each in its own try, so a failure closing one still lets
    		// the other close.
    		try {
        		if (is != null) {
        			is.close();
        		}
    		}
    		catch (Exception ignored) {}
    		try {
        		if (is2 != null) {
        			is2.close();
        		}
    		}
    		catch (Exception ignored) {}
		}
	}
    
	private void readShortData(DataInputStream dataInputStream) throws IOException {
		// All tags are 2 because this layout stores every value as a signed short.
		this.partsXType = (this.partsYType = (this.partsWType = (this.partsHType = (this.framesInfoType = (this.animationsTimeFrameIntervalType = (this.framesPointBaseXType = (this.framesPointBaseYType = (this.animationsInfoType = 2))))))));
		// Counts are signed shorts, so a count above 32767 reads as negative and the allocation
		// fails.
		final int partCount = dataInputStream.readShort();
		this.partsX = new short[partCount];
		this.partsY = new short[partCount];
		this.partsW = new short[partCount];
		this.partsH = new short[partCount];
		// Part values come interleaved as x, y, w, h for each part, not as four separate blocks.
		for (int i = 0; i < partCount; ++i) {
			((short[])this.partsX)[i] = dataInputStream.readShort();
			((short[])this.partsY)[i] = dataInputStream.readShort();
			((short[])this.partsW)[i] = dataInputStream.readShort();
			((short[])this.partsH)[i] = dataInputStream.readShort();
		}
		final int frameCount = dataInputStream.readShort();
		this.framesInfo = new short[frameCount][];
		this.framesPointBaseX = new short[frameCount];
		this.framesPointBaseY = new short[frameCount];
		for (int j = 0; j < frameCount; ++j) {
			((short[])this.framesPointBaseX)[j] = dataInputStream.readShort();
			((short[])this.framesPointBaseY)[j] = dataInputStream.readShort();
			// Each frame record is base x, base y, an entry count, then four shorts per entry.
			final int entryCount;
			((short[][])this.framesInfo)[j] = new short[(entryCount = dataInputStream.readShort()) << 2];
			for (int k = 0; k < entryCount; ++k) {
				((short[][])this.framesInfo)[j][k << 2] = dataInputStream.readShort();
				((short[][])this.framesInfo)[j][(k << 2) + 1] = dataInputStream.readShort();
				((short[][])this.framesInfo)[j][(k << 2) + 2] = dataInputStream.readShort();
				((short[][])this.framesInfo)[j][(k << 2) + 3] = dataInputStream.readShort();
			}
		}
		// Each animation is a length followed by that many shorts.
		final int animationCount = dataInputStream.readShort();
		this.animationsInfo = new short[animationCount][];
		for (int l = 0; l < animationCount; ++l) {
			final int animationLength = dataInputStream.readShort();
			((short[][])this.animationsInfo)[l] = new short[animationLength];
			for (int m = 0; m < animationLength; ++m) {
				((short[][])this.animationsInfo)[l][m] = dataInputStream.readShort();
			}
		}
	}
    
	private void readShortDataWithIntervals(final DataInputStream dataInputStream) throws IOException {
		this.readShortData(dataInputStream);
		// The interval block follows the animations and has exactly one short per animation, so it
		// can only be read after animationsInfo is filled.
		this.animationsTimeFrameInterval = new short[((short[][])this.animationsInfo).length];
		for (int i = 0; i < ((short[][])this.animationsInfo).length; ++i) {
			((short[])this.animationsTimeFrameInterval)[i] = dataInputStream.readShort();
		}
	}
    
	/**
	 * Reads the same three sections as readShortData in the same order, but the width of each
	 * value is given by nine tag bytes read first. Each array is allocated from its tag before any
	 * value is read.
	 */
	private void readTypedData(final DataInputStream dataInputStream) {
		try {
			this.partsXType = dataInputStream.readByte();
			this.partsYType = dataInputStream.readByte();
			this.partsWType = dataInputStream.readByte();
			this.partsHType = dataInputStream.readByte();
			this.framesInfoType = dataInputStream.readByte();
			this.framesPointBaseXType = dataInputStream.readByte();
			this.framesPointBaseYType = dataInputStream.readByte();
			this.animationsInfoType = dataInputStream.readByte();
			// The nine tags always come in this order, even though the interval block is last in
			// the stream.
			this.animationsTimeFrameIntervalType = dataInputStream.readByte();
			final int partCount = dataInputStream.readShort();
			if (this.partsXType == 1) {
				this.partsX = new byte[partCount];
			}
			else if (this.partsXType == 2) {
				this.partsX = new short[partCount];
			}
			else {
				if (this.partsXType != 3) {
					// An unknown tag stops the load here, before any value for that array is read.
					throw new Exception("Data type partsXType " + this.partsXType + " not supported.");
				}
				this.partsX = new int[partCount];
			}
			if (this.partsYType == 1) {
				this.partsY = new byte[partCount];
			}
			else if (this.partsYType == 2) {
				this.partsY = new short[partCount];
			}
			else {
				if (this.partsYType != 3) {
					throw new Exception("Data type partsYType " + this.partsYType + " not supported.");
				}
				this.partsY = new int[partCount];
			}
			if (this.partsWType == 1) {
				this.partsW = new byte[partCount];
			}
			else if (this.partsWType == 2) {
				this.partsW = new short[partCount];
			}
			else {
				if (this.partsWType != 3) {
					throw new Exception("Data type partsWType " + this.partsWType + " not supported.");
				}
				this.partsW = new int[partCount];
			}
			if (this.partsHType == 1) {
				this.partsH = new byte[partCount];
			}
			else if (this.partsHType == 2) {
				this.partsH = new short[partCount];
			}
			else {
				if (this.partsHType != 3) {
					throw new Exception("Data type partsHType " + this.partsHType + " not supported.");
				}
				this.partsH = new int[partCount];
			}
			// Values are still interleaved per part: x, y, w, h, each at its own width.
			for (int i = 0; i < partCount; ++i) {
				if (this.partsXType == 1) {
					((byte[])this.partsX)[i] = dataInputStream.readByte();
				}
				else if (this.partsXType == 2) {
					((short[])this.partsX)[i] = dataInputStream.readShort();
				}
				else {
					if (this.partsXType != 3) {
						throw new Exception("Data type partsXType " + this.partsXType + " not supported.");
					}
					((int[])this.partsX)[i] = dataInputStream.readInt();
				}
				if (this.partsYType == 1) {
					((byte[])this.partsY)[i] = dataInputStream.readByte();
				}
				else if (this.partsYType == 2) {
					((short[])this.partsY)[i] = dataInputStream.readShort();
				}
				else {
					if (this.partsYType != 3) {
						throw new Exception("Data type partsYType " + this.partsYType + " not supported.");
					}
					((int[])this.partsY)[i] = dataInputStream.readInt();
				}
				if (this.partsWType == 1) {
					((byte[])this.partsW)[i] = dataInputStream.readByte();
				}
				else if (this.partsWType == 2) {
					((short[])this.partsW)[i] = dataInputStream.readShort();
				}
				else {
					if (this.partsWType != 3) {
						throw new Exception("Data type partsWType " + this.partsWType + " not supported.");
					}
					((int[])this.partsW)[i] = dataInputStream.readInt();
				}
				if (this.partsHType == 1) {
					((byte[])this.partsH)[i] = dataInputStream.readByte();
				}
				else if (this.partsHType == 2) {
					((short[])this.partsH)[i] = dataInputStream.readShort();
				}
				else {
					if (this.partsHType != 3) {
						throw new Exception("Data type partsHType " + this.partsHType + " not supported.");
					}
					((int[])this.partsH)[i] = dataInputStream.readInt();
				}
			}
			final int frameCount = dataInputStream.readShort();
			if (this.framesInfoType == 1) {
				this.framesInfo = new byte[frameCount][];
			}
			else if (this.framesInfoType == 2) {
				this.framesInfo = new short[frameCount][];
			}
			else if (this.framesInfoType == 3) {
				this.framesInfo = new int[frameCount][];
			}
			else {
				if (this.framesInfoType != 4) {
					throw new Exception("Data type framesInfoType " + this.framesInfoType + " not supported.");
				}
				// Tag 4 shares int storage with tag 3 but uses a different entry layout below.
				this.framesInfo = new int[frameCount][];
			}
			if (this.framesPointBaseXType == 1) {
				this.framesPointBaseX = new byte[frameCount];
			}
			else if (this.framesPointBaseXType == 2) {
				this.framesPointBaseX = new short[frameCount];
			}
			else {
				if (this.framesPointBaseXType != 3) {
					throw new Exception("Data type framesPointBaseXType " + this.framesPointBaseXType + " not supported.");
				}
				this.framesPointBaseX = new int[frameCount];
			}
			if (this.framesPointBaseYType == 1) {
				this.framesPointBaseY = new byte[frameCount];
			}
			else if (this.framesPointBaseYType == 2) {
				this.framesPointBaseY = new short[frameCount];
			}
			else {
				if (this.framesPointBaseYType != 3) {
					throw new Exception("Data type framesPointBaseYType " + this.framesPointBaseYType + " not supported.");
				}
				this.framesPointBaseY = new int[frameCount];
			}
			for (int j = 0; j < frameCount; ++j) {
				if (this.framesPointBaseXType == 1) {
					((byte[])this.framesPointBaseX)[j] = dataInputStream.readByte();
				}
				else if (this.framesPointBaseXType == 2) {
					((short[])this.framesPointBaseX)[j] = dataInputStream.readShort();
				}
				else {
					if (this.framesPointBaseXType != 3) {
						throw new Exception("Data type framesPointBaseXType " + this.framesPointBaseXType + " not supported.");
					}
					((int[])this.framesPointBaseX)[j] = dataInputStream.readInt();
				}
				if (this.framesPointBaseYType == 1) {
					((byte[])this.framesPointBaseY)[j] = dataInputStream.readByte();
				}
				else if (this.framesPointBaseYType == 2) {
					((short[])this.framesPointBaseY)[j] = dataInputStream.readShort();
				}
				else {
					if (this.framesPointBaseYType != 3) {
						throw new Exception("Data type framesPointBaseYType " + this.framesPointBaseYType + " not supported.");
					}
					((int[])this.framesPointBaseY)[j] = dataInputStream.readInt();
				}
				final int entryCount = dataInputStream.readShort();
				if (this.framesInfoType == 1) {
					((byte[][])this.framesInfo)[j] = new byte[entryCount << 2];
				}
				else if (this.framesInfoType == 2) {
					((short[][])this.framesInfo)[j] = new short[entryCount << 2];
				}
				else if (this.framesInfoType == 3) {
					((int[][])this.framesInfo)[j] = new int[entryCount << 2];
				}
				else {
					if (this.framesInfoType != 4) {
						throw new Exception("Data type framesInfoType " + this.framesInfoType + " not supported.");
					}
					((int[][])this.framesInfo)[j] = new int[entryCount];
				}
				for (int k = 0; k < entryCount; ++k) {
					if (this.framesInfoType == 1) {
						((byte[][])this.framesInfo)[j][k << 2] = dataInputStream.readByte();
						((byte[][])this.framesInfo)[j][(k << 2) + 1] = dataInputStream.readByte();
						((byte[][])this.framesInfo)[j][(k << 2) + 2] = dataInputStream.readByte();
						((byte[][])this.framesInfo)[j][(k << 2) + 3] = dataInputStream.readByte();
					}
					else if (this.framesInfoType == 2) {
						((short[][])this.framesInfo)[j][k << 2] = dataInputStream.readShort();
						((short[][])this.framesInfo)[j][(k << 2) + 1] = dataInputStream.readShort();
						((short[][])this.framesInfo)[j][(k << 2) + 2] = dataInputStream.readShort();
						((short[][])this.framesInfo)[j][(k << 2) + 3] = dataInputStream.readShort();
					}
					else if (this.framesInfoType == 3) {
						((int[][])this.framesInfo)[j][k << 2] = dataInputStream.readInt();
						((int[][])this.framesInfo)[j][(k << 2) + 1] = dataInputStream.readInt();
						((int[][])this.framesInfo)[j][(k << 2) + 2] = dataInputStream.readInt();
						((int[][])this.framesInfo)[j][(k << 2) + 3] = dataInputStream.readInt();
					}
					else {
						if (this.framesInfoType != 4) {
							throw new Exception("Data type framesInfoType " + this.framesInfoType + " not supported.");
						}
						((int[][])this.framesInfo)[j][k] = dataInputStream.readInt();
					}
				}
			}
			final int animationCount = dataInputStream.readShort();
			if (this.animationsInfoType == 1) {
				this.animationsInfo = new byte[animationCount][];
			}
			else if (this.animationsInfoType == 2) {
				this.animationsInfo = new short[animationCount][];
			}
			else {
				if (this.animationsInfoType != 3) {
					throw new Exception("Data type animationsInfoType " + this.animationsInfoType + " not supported.");
				}
				this.animationsInfo = new int[animationCount][];
			}
			for (int l = 0; l < animationCount; ++l) {
				final int animationLength = dataInputStream.readShort();
				if (this.animationsInfoType == 1) {
					((byte[][])this.animationsInfo)[l] = new byte[animationLength];
				}
				else if (this.animationsInfoType == 2) {
					((short[][])this.animationsInfo)[l] = new short[animationLength];
				}
				else {
					if (this.animationsInfoType != 3) {
						throw new Exception("Data type animationsInfoType " + this.animationsInfoType + " not supported.");
					}
					((int[][])this.animationsInfo)[l] = new int[animationLength];
				}
				for (int m = 0; m < animationLength; ++m) {
					if (this.animationsInfoType == 1) {
						((byte[][])this.animationsInfo)[l][m] = dataInputStream.readByte();
					}
					else if (this.animationsInfoType == 2) {
						((short[][])this.animationsInfo)[l][m] = dataInputStream.readShort();
					}
					else {
						if (this.animationsInfoType != 3) {
							throw new Exception("Data type animationsInfoType " + this.animationsInfoType + " not supported.");
						}
						((int[][])this.animationsInfo)[l][m] = dataInputStream.readInt();
					}
				}
			}
			// The interval array is sized by animationCount, so it always matches animationsInfo.
			if (this.animationsTimeFrameIntervalType == 1) {
				this.animationsTimeFrameInterval = new byte[animationCount];
			}
			else if (this.animationsTimeFrameIntervalType == 2) {
				this.animationsTimeFrameInterval = new short[animationCount];
			}
			else {
				if (this.animationsTimeFrameIntervalType != 3) {
					throw new Exception("Data type animationsTimeFrameIntervalType " + this.animationsTimeFrameIntervalType + " not supported.");
				}
				this.animationsTimeFrameInterval = new int[animationCount];
			}
			for (int i = 0; i < animationCount; ++i) {
				if (this.animationsTimeFrameIntervalType == 1) {
					((byte[])this.animationsTimeFrameInterval)[i] = dataInputStream.readByte();
				}
				else if (this.animationsTimeFrameIntervalType == 2) {
					((short[])this.animationsTimeFrameInterval)[i] = dataInputStream.readShort();
				}
				else {
					if (this.animationsTimeFrameIntervalType != 3) {
						throw new Exception("Data type animationsTimeFrameIntervalType " + this.animationsTimeFrameIntervalType + " not supported.");
					}
					((int[])this.animationsTimeFrameInterval)[i] = dataInputStream.readInt();
				}
			}
		}
		catch (Throwable t) {
			// Any Throwable, including the checked IOException and the Exceptions above, passes
			// out unchanged to the constructor's catch.
			throw rethrow(t);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased and does no check, so the original throwable is thrown as is.
		// The RuntimeException return type only lets callers write throw rethrow(t); the method
		// never returns.
		throw (T) thrown;
	}
}
