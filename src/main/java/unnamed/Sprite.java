/*
 * Draws and animates a sprite built from rectangular regions of one image. Its frame, part and
 * animation tables live in a SpriteData whose arrays are byte, short or int arrays, chosen by type
 * codes. A caller picks an animation with playAnimation and advances it with update, which turns
 * accumulated time into the current frame index. draw then places each part of that frame relative
 * to position and the frame's base point, adjusted by the sprite's transform. The SpriteData and
 * Image are fetched from ResourceCache on first need, by name and imagePath, and animation bounds
 * are cached per name in a static list shared by all instances. readFrom and writeTo save and
 * restore playback state and the resource keys, but not the loaded resources.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	/**
	 * Static cache keyed by sprite name, holding one Rect array per name with a slot per
	 * animation; every Sprite with the same name shares these entries, so bounds are computed once
	 * per name rather than once per instance.
	 */
	private static ObjectList cache = new ObjectList((byte) 5, (byte) 5, 10);

	/**
	 * Combines the sprite's transform (row) with a part's own transform (column) into the
	 * transform passed to drawImageRegion. Row 0 is the identity and each row is a permutation of
	 * 0 to 7; for example transform 2 with part transform 2 gives 0, so the two cancel, while
	 * transform 2 with part transform 0 stays 2.
	 */
	private static byte[][] transformTable = { { 0, 1, 2, 3, 4, 5, 6, 7 },
			{ 1, 0, 3, 2, 6, 7, 4, 5 }, { 2, 3, 0, 1, 5, 4, 7, 6 },
			{ 3, 2, 1, 0, 7, 6, 5, 4 }, { 4, 5, 6, 7, 0, 1, 2, 3 },
			{ 5, 4, 7, 6, 2, 3, 0, 1 }, { 6, 7, 4, 5, 1, 0, 3, 2 },
			{ 7, 6, 5, 4, 3, 2, 1, 0 } };

	/**
	 * Serves as the row into transformTable and selects the offset formula in draw; draw throws
	 * for any value without a formula, which leaves 0, 2, 3, 5 and 6 for part transform 0, adds 3
	 * to 0 and 2 for part transform 5, and allows only 0 and 2 for the rest.
	 */
	public byte transform = 0;
	/**
	 * Index into the frame tables, set by update; -1 makes draw return without drawing anything.
	 */
	public int frameIndex = -1;
	public Vector2i position = new Vector2i(0, 0);
	/**
	 * -1 means no animation is selected, and update then only accumulates time.
	 */
	public int animationIndex = -1;

	/**
	 * Starts true, so a new sprite reports isFinished as false until playAnimation clears it;
	 * update also reads it to choose between wrapping and holding the last step.
	 */
	private boolean stopped = true;
	/**
	 * Time accumulated since the last playAnimation, in the same unit as the per-animation frame
	 * intervals that update divides it by.
	 */
	private long elapsedTime = 0;
	private boolean finished = false;
	public String name;
	public String imagePath;
	public Image image;
	public SpriteData data;

	/**
	 * Leaves data and image null; data is loaded from ResourceCache by update, draw or the bounds
	 * methods, and image by draw, on first use.
	 */
	public Sprite(String name, String imagePath) {
		this.name = name;
		this.imagePath = imagePath;
		ResourceCache.addHolder(this);
	}

	/**
	 * Fails at construction with a RuntimeException naming the sprite when either resource is
	 * missing, instead of failing later while drawing.
	 */
	public Sprite(SpriteData data, Image image, String name, String imagePath) {
		this.name = name;
		this.imagePath = imagePath;
		this.data = data;
		this.image = image;
		if (this.image == null)
			throw new RuntimeException(name + ", " + "Sprite image is null.");
		if (this.data == null)
			throw new RuntimeException(name + ", " + "Sprite data is null.");
		ResourceCache.addHolder(this);
	}

	/**
	 * Must run only while data is null, so every caller in this class checks that first and a
	 * second call throws. A lookup by name that finds nothing also throws, naming both name and
	 * imagePath.
	 */
	public final void initData() {
		if (data != null)
			throw new RuntimeException("initSpriteData() invoke error.");
		data = (SpriteData) ResourceCache.getFile(name);
		if (data == null)
			throw new RuntimeException("Sprite <" + name + ", " + imagePath
					+ "> data is null.");
		ResourceCache.addHolder(this);
	}

	/**
	 * Resets the timer and finished flag, clears stopped, and calls update(0) at once so
	 * frameIndex already points at the animation's first frame before the next draw.
	 */
	public final void playAnimation(int animationIndex) {
		this.animationIndex = animationIndex;
		this.stopped = false;
		this.elapsedTime = 0;
		this.finished = false;
		this.update(0);
	}

	/**
	 * Only sets the flag; frameIndex and elapsedTime are kept, and later update calls still move
	 * the frame.
	 */
	public final void stop() {
		stopped = true;
	}

	public final boolean isStopped() {
		return stopped;
	}

	/**
	 * A stopped sprite reports false whatever the stored flag holds, so finished is only seen for
	 * an animation still marked as playing.
	 */
	public final boolean isFinished() {
		if (stopped)
			return false;
		return finished;
	}

	/**
	 * Time is added before the animationIndex check, so it keeps accumulating with no animation
	 * selected. The frame interval and frame list are read from arrays typed by codes 1, 2 and 3
	 * (byte, short, int); any other code throws.
	 */
	public final void update(long time) {
		elapsedTime += time;
		if (animationIndex == -1)
			return;
		if (data == null)
			initData();
		int timePerFrame;
		if (data.animationsTimeFrameIntervalType == 1)
			timePerFrame = ((byte[]) data.animationsTimeFrameInterval)[animationIndex];
		else if (data.animationsTimeFrameIntervalType == 2)
			timePerFrame = ((short[]) data.animationsTimeFrameInterval)[animationIndex];
		else if (data.animationsTimeFrameIntervalType == 3)
			timePerFrame = ((int[]) data.animationsTimeFrameInterval)[animationIndex];
		else
			throw new RuntimeException(name + ", "
					+ "animationsTimeFrameIntervalType "
					+ data.animationsTimeFrameIntervalType + " not supported.");
		// Integer division picks the animation step: with an interval of 100 and 350 elapsed, the
		// step is 3.
		int animationFrameIndex = (int) (elapsedTime / timePerFrame);
		int animationFrameCount;
		if (data.animationsInfoType == 1)
			animationFrameCount = ((byte[][]) data.animationsInfo)[animationIndex].length;
		else if (data.animationsInfoType == 2)
			animationFrameCount = ((short[][]) data.animationsInfo)[animationIndex].length;
		else if (data.animationsInfoType == 3)
			animationFrameCount = ((int[][]) data.animationsInfo)[animationIndex].length;
		else
			throw new RuntimeException(name + ", " + "animationsInfoType "
					+ data.animationsInfoType + " not supported.");
		// Past the end, a stopped sprite wraps with modulo while a playing one sets finished and
		// holds the last step; with 3 steps and step 3, wrapping gives 0 and holding gives 2.
		if (animationFrameIndex >= animationFrameCount) {
			if (stopped)
				// loop.
				animationFrameIndex = animationFrameIndex % animationFrameCount;
			else {
				finished = true;
				animationFrameIndex = animationFrameCount - 1;
			}
		}
		// The chosen entry of the animation list is a frame index into the tables that draw and
		// getFrameBounds read.
		if (data.animationsInfoType == 1)
			frameIndex = ((byte[][]) data.animationsInfo)[animationIndex][animationFrameIndex];
		else if (data.animationsInfoType == 2)
			frameIndex = ((short[][]) data.animationsInfo)[animationIndex][animationFrameIndex];
		else if (data.animationsInfoType == 3)
			frameIndex = ((int[][]) data.animationsInfo)[animationIndex][animationFrameIndex];
		else
			throw new RuntimeException(name + ", " + "animationsInfoType "
					+ data.animationsInfoType + " not supported.");
	}

	/**
	 * Loads the image by imagePath on the first draw and data by name if still null, then reads
	 * the frame's base point and part list and, for each part, works out the source rectangle,
	 * combined transform and screen position.
	 */
	public final void draw(Graphics graphics) {
		try {
			if (frameIndex == -1)
				return;
			if (image == null) {
				if (image != null)
					throw new RuntimeException("initImage() invoke error.");
				image = (Image) ResourceCache.getFile(imagePath);
				if (image == null)
					throw new RuntimeException("Sprite <" + name + ", "
							+ imagePath + "> image is null.");
				ResourceCache.addHolder(this);
			}
			if (data == null)
				initData();
			// Part offsets are measured from the frame's origin; subtracting the base point makes
			// position coincide with that point of the frame.
			int pointBaseX;
			if (data.framesPointBaseXType == 1)
				pointBaseX = ((byte[]) data.framesPointBaseX)[frameIndex];
			else if (data.framesPointBaseXType == 2)
				pointBaseX = ((short[]) data.framesPointBaseX)[frameIndex];
			else if (data.framesPointBaseXType == 3)
				pointBaseX = ((int[]) data.framesPointBaseX)[frameIndex];
			else
				throw new RuntimeException(name + ", "
						+ "framesPointBaseXType " + data.framesPointBaseXType
						+ " not supported.");
			int pointBaseY;
			if (data.framesPointBaseYType == 1)
				pointBaseY = ((byte[]) data.framesPointBaseY)[frameIndex];
			else if (data.framesPointBaseYType == 2)
				pointBaseY = ((short[]) data.framesPointBaseY)[frameIndex];
			else if (data.framesPointBaseYType == 3)
				pointBaseY = ((int[]) data.framesPointBaseY)[frameIndex];
			else
				throw new RuntimeException(name + ", "
						+ "framesPointBaseYType " + data.framesPointBaseYType
						+ " not supported.");

			// Only the array matching framesInfoType is set; type 4 reuses the int array but packs
			// each part into one int instead of four entries.
			byte[] framesInfo_array1 = null;
			short[] framesInfo_array2 = null;
			int[] framesInfo_array3 = null;
			int framesInfoCount;
			if (data.framesInfoType == 1) {
				framesInfo_array1 = ((byte[][]) data.framesInfo)[frameIndex];
				framesInfoCount = ((byte[][]) data.framesInfo)[frameIndex].length;
			} else if (data.framesInfoType == 4) {
				framesInfo_array3 = ((int[][]) data.framesInfo)[frameIndex];
				framesInfoCount = ((int[][]) data.framesInfo)[frameIndex].length;
			} else if (data.framesInfoType == 2) {
				framesInfo_array2 = ((short[][]) data.framesInfo)[frameIndex];
				framesInfoCount = ((short[][]) data.framesInfo)[frameIndex].length;
			} else if (data.framesInfoType == 3) {
				framesInfo_array3 = ((int[][]) data.framesInfo)[frameIndex];
				framesInfoCount = ((int[][]) data.framesInfo)[frameIndex].length;
			} else
				throw new RuntimeException(name + ", " + "framesInfoType "
						+ data.framesInfoType + " not supported.");

			int partIndex;
			int partTransform;
			int partX, partY;
			int sourceX, sourceY;
			int partW, partH;
			int drawTransform;
			int drawX, drawY;
			int i = 0;
			// For types 1 to 3 each part takes four consecutive entries (part index, part
			// transform, x, y), so i advances by four per part; for type 4 it advances by one.
			while (i < framesInfoCount) {
				if (data.framesInfoType == 1) {
					partIndex = framesInfo_array1[i++]; // -128 ~ +127
					partTransform = framesInfo_array1[i++];
					partX = framesInfo_array1[i++];
					partY = framesInfo_array1[i++];
				} else if (data.framesInfoType == 4) {
					// Packed: 10-bit part index, 4-bit transform, 9-bit x, 9-bit y.
					int value = framesInfo_array3[i++];
					partIndex = (int) ((value >>> 22) & 0x3FF); // 0 ~ 1023
					partTransform = (int) ((value >>> 18) & 0xF); // 0 ~ 15
					partX = (int) ((value >>> 9) & 0x1FF); // 0 ~ 511
					partY = (int) (value & 0x1FF); // 0 ~ 511
				} else if (data.framesInfoType == 2) {
					partIndex = framesInfo_array2[i++];
					partTransform = framesInfo_array2[i++];
					partX = framesInfo_array2[i++];
					partY = framesInfo_array2[i++];
				} else if (data.framesInfoType == 3) {
					partIndex = framesInfo_array3[i++];
					partTransform = framesInfo_array3[i++];
					partX = framesInfo_array3[i++];
					partY = framesInfo_array3[i++];
				} else
					throw new RuntimeException(name + ", " + "framesInfoType "
							+ data.framesInfoType + " not supported.");
				// The part index selects the part's source rectangle from four parallel tables,
				// each with its own element type code.
				if (data.partsXType == 1)
					sourceX = ((byte[]) data.partsX)[partIndex];
				else if (data.partsXType == 2)
					sourceX = ((short[]) data.partsX)[partIndex];
				else if (data.partsXType == 3)
					sourceX = ((int[]) data.partsX)[partIndex];
				else
					throw new RuntimeException(name + ", " + "partsXType "
							+ data.partsXType + " not supported.");
				if (data.partsYType == 1)
					sourceY = ((byte[]) data.partsY)[partIndex];
				else if (data.partsYType == 2)
					sourceY = ((short[]) data.partsY)[partIndex];
				else if (data.partsYType == 3)
					sourceY = ((int[]) data.partsY)[partIndex];
				else
					throw new RuntimeException(name + ", " + "partsYType "
							+ data.partsYType + " not supported.");
				if (data.partsWType == 1)
					partW = ((byte[]) data.partsW)[partIndex];
				else if (data.partsWType == 2)
					partW = ((short[]) data.partsW)[partIndex];
				else if (data.partsWType == 3)
					partW = ((int[]) data.partsW)[partIndex];
				else
					throw new RuntimeException(name + ", " + "partsWType "
							+ data.partsWType + " not supported.");
				if (data.partsHType == 1)
					partH = ((byte[]) data.partsH)[partIndex];
				else if (data.partsHType == 2)
					partH = ((short[]) data.partsH)[partIndex];
				else if (data.partsHType == 3)
					partH = ((int[]) data.partsH)[partIndex];
				else
					throw new RuntimeException(name + ", " + "partsHType "
							+ data.partsHType + " not supported.");
				// The source pixels are drawn with this combined transform, while the branches
				// below only decide where the part's box goes.
				drawTransform = transformTable[transform][partTransform];
				// With transform 0 the corner is position plus the offset from the base point;
				// with 2 the offset is mirrored about position.x and partW - 1 subtracted so the
				// far edge lands where the near edge was. Example: position.x 100, partX 10,
				// pointBaseX 4, partW 8 gives 106..113 unmirrored and 87..94 mirrored.
				if (partTransform == 0) {
					if (transform == 0) {
						drawX = position.x + partX - pointBaseX;
						drawY = position.y + partY - pointBaseY;
					} else if (transform == 2) {
						drawX = position.x - partX + pointBaseX - partW + 1;
						drawY = position.y + partY - pointBaseY;
					} else if (transform == 3) {
						// Rotation by 180 degrees about position mirrors both axes.
						drawX = position.x - partX + pointBaseX - partW + 1;
						drawY = position.y - partY + pointBaseY - partH + 1;
					} else if (transform == 5) {
						// Transform 5 subtracts partH - 1 from x and transform 6 subtracts partW -
						// 1 from y, while the part offsets themselves keep their axes.
						drawX = position.x + partX - pointBaseX - partH + 1;
						drawY = position.y + partY - pointBaseY;
					} else if (transform == 6) {
						drawX = position.x + partX - pointBaseX;
						drawY = position.y + partY - pointBaseY - partW + 1;
					} else
						throw new RuntimeException(name + ", " + "Transform "
								+ transform + " not supported.");
				} else if (partTransform == 1) {
					if (transform == 0) {
						drawX = position.x + partX - pointBaseX;
						drawY = position.y + partY - pointBaseY;
					} else if (transform == 2) {
						drawX = position.x - partX + pointBaseX - partW + 1;
						drawY = position.y + partY - pointBaseY;
					} else
						throw new RuntimeException(name + ", " + "Transform "
								+ transform + " not supported.");
				} else if (partTransform == 2) {
					if (transform == 0) {
						drawX = position.x + partX - pointBaseX;
						drawY = position.y + partY - pointBaseY;
					} else if (transform == 2) {
						drawX = position.x - partX + pointBaseX - partW + 1;
						drawY = position.y + partY - pointBaseY;
					} else
						throw new RuntimeException(name + ", " + "Transform "
								+ transform + " not supported.");
				} else if (partTransform == 3) {
					if (transform == 0) {
						drawX = position.x + partX - pointBaseX;
						drawY = position.y + partY - pointBaseY;
					} else if (transform == 2) {
						drawX = position.x - partX + pointBaseX - partW + 1;
						drawY = position.y + partY - pointBaseY;
					} else
						throw new RuntimeException(name + ", " + "Transform "
								+ transform + " not supported.");
				} else if (partTransform == 4) {
					if (transform == 0) {
						drawX = position.x + partX - pointBaseX;
						drawY = position.y + partY - pointBaseY;
					} else if (transform == 2) {
						// For part transforms 4 to 7 the mirrored case subtracts partH rather than
						// partW, treating the part's on-screen width as its stored height.
						drawX = position.x - partX + pointBaseX - partH + 1;
						drawY = position.y + partY - pointBaseY;
					} else
						throw new RuntimeException(name + ", " + "Transform "
								+ transform + " not supported.");
				} else if (partTransform == 5) {
					if (transform == 0) {
						drawX = position.x + partX - pointBaseX;
						drawY = position.y + partY - pointBaseY;
					} else if (transform == 2) {
						drawX = position.x - partX + pointBaseX - partH + 1;
						drawY = position.y + partY - pointBaseY;
					} else if (transform == 3) {
						drawX = position.x - partX + pointBaseX - partH + 1;
						drawY = position.y - partY + pointBaseY - partW + 1;
					} else
						throw new RuntimeException(name + ", " + "Transform "
								+ transform + " not supported.");
				} else if (partTransform == 6) {
					if (transform == 0) {
						drawX = position.x + partX - pointBaseX;
						drawY = position.y + partY - pointBaseY;
					} else if (transform == 2) {
						drawX = position.x - partX + pointBaseX - partH + 1;
						drawY = position.y + partY - pointBaseY;
					} else
						throw new RuntimeException(name + ", " + "Transform "
								+ transform + " not supported.");
				} else if (partTransform == 7) {
					if (transform == 0) {
						drawX = position.x + partX - pointBaseX;
						drawY = position.y + partY - pointBaseY;
					} else if (transform == 2) {
						drawX = position.x - partX + pointBaseX - partH + 1;
						drawY = position.y + partY - pointBaseY;
					} else
						throw new RuntimeException(name + ", " + "Transform "
								+ transform + " not supported.");
				} else
					throw new RuntimeException(name + ", " + "Transform "
							+ partTransform + " not supported.");
				GameCanvas2.drawImageRegion(graphics, image, sourceX, sourceY,
						partW, partH, drawTransform, drawX, drawY, 0);
			}
		} catch (Exception e) {
			// Any failure while drawing, including a bad index or unsupported code, is printed and
			// rethrown as a RuntimeException naming the sprite and image path; the original
			// exception is only printed, not attached.
			e.printStackTrace();
			throw new RuntimeException("Problem <" + name + ", " + imagePath
					+ ">");
		}
	}

	// Frame bounds are based on frame's pointBase.
	public final Rect getFrameBounds(int frameIndex) {
		// Only data is needed, not the image, so bounds are available before anything has been
		// drawn.
		if (data == null)
			initData();
		int left = 0, right = 0;
		int top = 0, bottom = 0;
		boolean first = false;
		byte[] framesInfo_array1 = null;
		short[] framesInfo_array2 = null;
		int[] framesInfo_array3 = null;
		int framesInfoCount;
		if (data.framesInfoType == 1) {
			framesInfo_array1 = ((byte[][]) data.framesInfo)[frameIndex];
			framesInfoCount = ((byte[][]) data.framesInfo)[frameIndex].length;
		} else if (data.framesInfoType == 4) {
			framesInfo_array3 = ((int[][]) data.framesInfo)[frameIndex];
			framesInfoCount = ((int[][]) data.framesInfo)[frameIndex].length;
		} else if (data.framesInfoType == 2) {
			framesInfo_array2 = ((short[][]) data.framesInfo)[frameIndex];
			framesInfoCount = ((short[][]) data.framesInfo)[frameIndex].length;
		} else if (data.framesInfoType == 3) {
			framesInfo_array3 = ((int[][]) data.framesInfo)[frameIndex];
			framesInfoCount = ((int[][]) data.framesInfo)[frameIndex].length;
		} else
			throw new RuntimeException(name + ", " + "framesInfoType "
					+ data.framesInfoType + " not supported.");
		int pointBaseX;
		if (data.framesPointBaseXType == 1)
			pointBaseX = ((byte[]) data.framesPointBaseX)[frameIndex];
		else if (data.framesPointBaseXType == 2)
			pointBaseX = ((short[]) data.framesPointBaseX)[frameIndex];
		else if (data.framesPointBaseXType == 3)
			pointBaseX = ((int[]) data.framesPointBaseX)[frameIndex];
		else
			throw new RuntimeException(name + ", " + "framesPointBaseXType "
					+ data.framesPointBaseXType + " not supported.");
		int pointBaseY;
		if (data.framesPointBaseYType == 1)
			pointBaseY = ((byte[]) data.framesPointBaseY)[frameIndex];
		else if (data.framesPointBaseYType == 2)
			pointBaseY = ((short[]) data.framesPointBaseY)[frameIndex];
		else if (data.framesPointBaseYType == 3)
			pointBaseY = ((int[]) data.framesPointBaseY)[frameIndex];
		else
			throw new RuntimeException(name + ", " + "framesPointBaseYType "
					+ data.framesPointBaseYType + " not supported.");
		int partIndex;
		int partX, partY;
		int partW, partH;
		int i = 0;
		// The part transform entry is skipped, so each part counts with its stored width and
		// height whatever its transform.
		while (i < framesInfoCount) {
			if (data.framesInfoType == 1) {
				partIndex = framesInfo_array1[i++]; // -128 ~ +127
				i++;
				partX = framesInfo_array1[i++];
				partY = framesInfo_array1[i++];
			} else if (data.framesInfoType == 4) {
				int value = framesInfo_array3[i++];
				partIndex = (int) ((value >>> 22) & 0x3FF); // 0 ~ 1023
				partX = (int) ((value >>> 9) & 0x1FF); // 0 ~ 511
				partY = (int) (value & 0x1FF); // 0 ~ 511
			} else if (data.framesInfoType == 2) {
				partIndex = framesInfo_array2[i++];
				i++;
				partX = framesInfo_array2[i++];
				partY = framesInfo_array2[i++];
			} else if (data.framesInfoType == 3) {
				partIndex = framesInfo_array3[i++];
				i++;
				partX = framesInfo_array3[i++];
				partY = framesInfo_array3[i++];
			} else
				throw new RuntimeException(name + ", " + "framesInfoType "
						+ data.framesInfoType + " not supported.");
			if (data.partsWType == 1)
				partW = ((byte[]) data.partsW)[partIndex];
			else if (data.partsWType == 2)
				partW = ((short[]) data.partsW)[partIndex];
			else if (data.partsWType == 3)
				partW = ((int[]) data.partsW)[partIndex];
			else
				throw new RuntimeException(name + ", " + "partsWType "
						+ data.partsWType + " not supported.");
			if (data.partsHType == 1)
				partH = ((byte[]) data.partsH)[partIndex];
			else if (data.partsHType == 2)
				partH = ((short[]) data.partsH)[partIndex];
			else if (data.partsHType == 3)
				partH = ((int[]) data.partsH)[partIndex];
			else
				throw new RuntimeException(name + ", " + "partsHType "
						+ data.partsHType + " not supported.");
			// The first part seeds the box so later min and max compare against real values; a
			// frame with no parts keeps the zero box and yields a one-pixel rectangle at minus the
			// base point.
			if (first == false) {
				first = true;
				left = partX;
				right = partX + partW - 1;
				top = partY;
				bottom = partY + partH - 1;
			}
			left = Math.min(left, partX);
			right = Math.max(right, partX + partW - 1);
			top = Math.min(top, partY);
			bottom = Math.max(bottom, partY + partH - 1);
		}
		// Right and bottom are inclusive edges, hence the +1 below. Example: parts at (2,3) sized
		// 10x5 and (8,0) sized 6x4 give left 2, right 13, top 0, bottom 7; with base point (4,2)
		// the result is x -2, y -2, width 12, height 8.
		left -= pointBaseX;
		right -= pointBaseX;
		top -= pointBaseY;
		bottom -= pointBaseY;
		Rect rect = new Rect();
		rect.x = left;
		rect.y = top;
		rect.width = right - left + 1;
		rect.height = bottom - top + 1;
		return rect;
	}

	// Animation bounds are based on animation's pointBase.
	public final Rect getAnimationBounds(int animationIndex, Rect rect) {
		// Returns null for an out-of-range index rather than throwing. The cached box is copied
		// into rect, or into a new Rect when rect is null, so a caller can reuse one Rect and
		// cannot alter the cached value.
		if (data == null)
			initData();
		// On the first request for this name an array sized to the animation count is stored, and
		// its slots are filled one animation at a time as they are asked for.
		if (!cache.contains(name)) {
			int animationsCount;
			if (data.animationsInfoType == 1)
				animationsCount = ((byte[][]) data.animationsInfo).length;
			else if (data.animationsInfoType == 2)
				animationsCount = ((short[][]) data.animationsInfo).length;
			else if (data.animationsInfoType == 3)
				animationsCount = ((int[][]) data.animationsInfo).length;
			else
				throw new RuntimeException(name + ", " + "animationsInfoType "
						+ data.animationsInfoType + " not supported.");
			Rect[] rectsCache = new Rect[animationsCount];
			cache.put(name, rectsCache);
		}
		Rect[] rectsCache = (Rect[]) cache.get(name);
		if (animationIndex < 0 || animationIndex >= rectsCache.length)
			return null;
		if (rectsCache[animationIndex] == null)
			rectsCache[animationIndex] = computeAnimationBounds(animationIndex);
		if (rect == null)
			rect = new Rect();
		Rect cached = rectsCache[animationIndex];
		rect.x = cached.x;
		rect.y = cached.y;
		rect.width = cached.width;
		rect.height = cached.height;
		return rect;
	}

	/**
	 * Merges the frame bounds of every frame the animation uses. Frames are visited in playback
	 * order, so a frame that appears more than once is merged again. rect holds x, y, width and
	 * height.
	 */
	private Rect computeAnimationBounds(int animationIndex) {
		// Elements 0 and 1 are the top-left corner, so the inclusive right and bottom edges are
		// rect[0] + rect[2] - 1 and rect[1] + rect[3] - 1.
		int[] rect = { 0, 0, 0, 0 };
		boolean first = false;
		Object animationFrames = null;
		int animationFramesCount;
		if (data.animationsInfoType == 1) {
			animationFrames = ((byte[][]) data.animationsInfo)[animationIndex];
			animationFramesCount = ((byte[][]) data.animationsInfo)[animationIndex].length;
		} else if (data.animationsInfoType == 2) {
			animationFrames = ((short[][]) data.animationsInfo)[animationIndex];
			animationFramesCount = ((short[][]) data.animationsInfo)[animationIndex].length;
		} else if (data.animationsInfoType == 3) {
			animationFrames = ((int[][]) data.animationsInfo)[animationIndex];
			animationFramesCount = ((int[][]) data.animationsInfo)[animationIndex].length;
		} else
			throw new RuntimeException(name + ", " + "animationsInfoType "
					+ data.animationsInfoType + " not supported.");
		int animationFrameIndex;
		Rect frameRect;
		for (int i = 0; i < animationFramesCount; i++) {
			if (data.animationsInfoType == 1)
				animationFrameIndex = ((byte[]) animationFrames)[i];
			else if (data.animationsInfoType == 2)
				animationFrameIndex = ((short[]) animationFrames)[i];
			else if (data.animationsInfoType == 3)
				animationFrameIndex = ((int[]) animationFrames)[i];
			else
				throw new RuntimeException(name + ", " + "animationsInfoType "
						+ data.animationsInfoType + " not supported.");
			frameRect = getFrameBounds(animationFrameIndex);
			if (first == false) {
				first = true;
				rect[0] = frameRect.x;
				rect[1] = frameRect.y;
				rect[2] = frameRect.width;
				rect[3] = frameRect.height;
			}
			// Moving the left or top edge grows the size by the same amount so the opposite edge
			// stays put; a box at x 0 width 10 (0..9) merged with a frame at x -3 width 5 becomes
			// x -3, width 13, still ending at 9.
			if (rect[0] > frameRect.x) {
				rect[2] += rect[0] - frameRect.x;
				rect[0] = frameRect.x;
			}
			if (rect[1] > frameRect.y) {
				rect[3] += rect[1] - frameRect.y;
				rect[1] = frameRect.y;
			}
			// Extends to the frame's far edge: a further frame at x 5 width 10 ends at 14, so
			// width becomes 14 - (-3 - 1) = 18, covering -3..14.
			if (rect[0] + rect[2] - 1 < frameRect.x + frameRect.width - 1)
				rect[2] = frameRect.x + frameRect.width - 1 - (rect[0] - 1);
			if (rect[1] + rect[3] - 1 < frameRect.y + frameRect.height - 1)
				rect[3] = frameRect.y + frameRect.height - 1 - (rect[1] - 1);
		}
		Rect bounds = new Rect();
		bounds.x = rect[0];
		bounds.y = rect[1];
		bounds.width = rect[2];
		bounds.height = rect[3];
		return bounds;
	}

	/**
	 * Reads fields in exactly the order writeTo writes them, so both must change together. image
	 * and data are not read; a sprite that lacks them loads them by name and imagePath when
	 * update, draw or a bounds method next needs them.
	 */
	public final void readFrom(DataInputStream input) throws IOException {
		transform = input.readByte();
		frameIndex = input.readInt();
		position.x = input.readInt();
		position.y = input.readInt();
		animationIndex = input.readInt();
		stopped = input.readBoolean();
		elapsedTime = input.readLong();
		finished = input.readBoolean();
		name = Game.readString(input);
		imagePath = Game.readString(input);
	}

	/**
	 * Writes playback state, position and the two resource keys; the strings go through
	 * Game.writeString to match Game.readString in readFrom.
	 */
	public final void writeTo(DataOutputStream output) throws IOException {
		output.writeByte(transform);
		output.writeInt(frameIndex);
		output.writeInt(position.x);
		output.writeInt(position.y);
		output.writeInt(animationIndex);
		output.writeBoolean(stopped);
		output.writeLong(elapsedTime);
		output.writeBoolean(finished);
		Game.writeString(output, name);
		Game.writeString(output, imagePath);
	}
}
