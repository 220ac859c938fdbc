/*
 * Keeps a static cache of images and sprite data keyed by resource path, and reconciles it with a
 * list of requested paths. Callers queue paths with requestFile, then call loadStep until it
 * returns 100. Each step evicts every cached entry no longer requested, clearing references in
 * registered sprites, then loads at most one missing file. Image memory is estimated at two bytes
 * per pixel. The class also loads the string table, reads length-prefixed strings and builds
 * palette-swapped PNGs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import phone.Midlet;

public final class ResourceCache {
  public static CyrillicText stringTable = null;
  public static CyrillicText fontTable = null;
  public static short[][] strings = null;
  public static SoundPlayer soundPlayer = null;
  public static long lastTime = 0L;
  /**
   * Raised by trackImage and lowered when an image is evicted; a 100x50 image counts as 10000
   * bytes.
   */
  private static long loadedBytes = 0L;
  private static long peakBytes = 0L;
  private static ObjectList imageList;
  /**
   * Paths the next loadStep must keep or load; after clear(), the next step evicts everything
   * cached.
   */
  private static ObjectList pendingFiles;
  /**
   * Sprites registered with addHolder; eviction clears their image or data and drops them once
   * they hold neither.
   */
  private static ObjectList holders;
  private static int[] crcTable;

  static {
    imageList = new ObjectList((byte) 5, (byte) 5, 50);
    pendingFiles = new ObjectList((byte) 3, (byte) 5, 50);
    holders = new ObjectList((byte) 3, (byte) 5, 50);
  }

  public static void addHolder(Sprite sprite) {
    holders.add(sprite);
  }

  public static void clear() {
    pendingFiles.clear();
  }

  public static void requestFile(String path) {
    if (!pendingFiles.contains(path)) {
      pendingFiles.add(path);
    }
  }

  public static void requestFile(String[] paths) {
    for (int i = 0; i < paths.length; i++) {
      String path = paths[i];
      if (!pendingFiles.contains(path)) {
          pendingFiles.add(path);
      }
    }
  }

  /**
   * Chooses the loader by lower-cased extension: PNG gives a tracked Image, BIN gives a
   * SpriteData, and anything else throws.
   */
  private static Object loadFile(String path) {
    System.gc();
    Object res;
    if (path.toLowerCase().endsWith(".png")) {
        InputStream stream = null;
        try {
          // useStreamImages switches between reading through the midlet's stream and loading the
          // "/res/" classpath resource; the stream is closed once the image is made.
          trackImage((Image) (res = ((Settings.useStreamImages) ? Image.createImage(stream = Midlet.openResource(path)) : Image.createImage("/res/" + path))));
          if (stream != null) {
            stream.close();
          }
        } catch (Exception e) {
          throw new RuntimeException("Cache.loadFile fail " + path + "\n" + e);
        }
    } else if (path.toLowerCase().endsWith(".bin")) {
        res = new SpriteData(path);
    } else throw new RuntimeException("Not implemented yet.");
    return res;
  }

  public static void trackImage(Image img) {
    loadedBytes += (img.getWidth() * img.getHeight()) << 1;
    if (peakBytes < loadedBytes) {
      peakBytes = loadedBytes;
    }
  }

  /**
   * Each step loads at most one file, so this needs one call per missing file plus one; a load
   * failure propagates out of the loop.
   */
  public static void loadRequested() {
    int progress;
    do {
      progress = loadStep();
    } while (progress < 100);
  }

  /**
   * Returns idx * 100 / pending count, where idx is the position of the file just loaded. With
   * four pending paths and none cached, the steps return 0, 25, 50 and 75, then 100 once all are
   * cached. An empty list returns 100 after evicting everything.
   */
  public static int loadStep() {
    String path;
    String path_lc;
    Object obj;
    Image img;
    Sprite sp;
    SpriteData spData;
    int progress;
    int idx = 0;
    while (idx < imageList.size) {
      path = (String) imageList.keyObjects()[idx];
      // idx only advances past kept entries, because removing an entry shifts the next key into
      // the same slot.
      if (pendingFiles.contains(path)) {
          idx++;
      } else {
          path_lc = path;
          if ((obj = imageList.get(path_lc)) instanceof Image) {
            img = (Image) obj;
            loadedBytes -= (img.getWidth() * img.getHeight()) << 1;
            for (int j = 0; j < holders.size; j++) {
              sp = (Sprite) holders.toArray()[j];
              // An evicted image is cleared from both fields of each sprite using it, so such
              // holders are always dropped; j-- revisits the slot that the removal filled.
              if (sp.image == img) {
                sp.image = null;
                sp.data = null;
                if (sp.image == null && sp.data == null) {
                  holders.removeAt(j);
                  j--;
                  System.gc();
                }
              }
            }
          } else if (obj instanceof SpriteData) {
              spData = (SpriteData) obj;
              for (int j = 0; j < holders.size; j++) {
                sp = (Sprite) holders.toArray()[j];
                if (sp.data == spData) {
                  // For sprite data only the data field is cleared, so the holder stays registered
                  // while its image is still set.
                  sp.data = null;
                  if (sp.image == null && sp.data == null) {
                    holders.removeAt(j);
                    j--;
                    System.gc();
                  }
                }
              }
          } else if (obj != null) {
              throw new RuntimeException("Unknown class removeFile(" + path_lc +
                      "), " + obj);
          }
          imageList.removeAt(imageList.indexOfKey(path_lc));
          imageList.compact();
          System.gc();
      }
    }
    System.gc();
    idx = 0;
    while (idx < pendingFiles.size) {
      path = (String) pendingFiles.toArray()[idx];
      if (imageList.containsKey(path)) {
          idx++;
      } else {
          // An .act entry holds an image path and a palette path split at the first slash. A path
          // with no slash fails in substring and is reported as not cached. The entry is stored
          // under the original, not lower-cased, path.
          if (path.toLowerCase().endsWith(".act")) {
              try {
                  path_lc = path.toLowerCase();
                  int i = path_lc.indexOf("/");
                  imageList.put(path, loadPalettedImage(path_lc.substring(0,
                          i), path_lc.substring(i + 1, path_lc.length())));
              } catch (Exception e) {
                  throw new RuntimeException("Not cached: " + path + "\n" + e);
              }
              System.gc();
              break;
          }
          if (path.toLowerCase().endsWith(".png")) {
              try {
                  imageList.put(path, (Image) loadFile(path));
              } catch (Exception e) {
                  throw new RuntimeException("Not cached: " + path + "\n" + e);
              }
              System.gc();
              break;
          }
          if (path.toLowerCase().endsWith(".bin")) {
              try {
                  imageList.put(path, (SpriteData) loadFile(path));
              } catch (Exception e) {
                  throw new RuntimeException("Not cached: " + path + "\n" + e);
              }
              System.gc();
              break;
          }
          throw new RuntimeException("Not implemented yet. Name = " + path);
      }
    }
    if (pendingFiles.size == 0) {
        progress = 100;
    } else {
        progress = idx * 100 / pendingFiles.size;
    }
    return progress;
  }

  public static Object getFile(String path) {
    if (imageList == null) {
      throw new RuntimeException("Cache.getFile: list is null.");
    }
    return imageList.get(path);
  }

  /**
   * Frees only the sound player and the text tables; cached images stay until they are evicted.
   */
  public static void releaseAll() {
    if (soundPlayer != null) {
      soundPlayer.unload();
    }
    if (stringTable != null) {
      stringTable.reset();
    }
    if (fontTable != null) {
      fontTable.reset();
    }
  }

  /**
   * Decodes encoded image bytes, adds them to the memory estimate and wraps any failure in a
   * RuntimeException naming the byte count.
   */
  public static Image createImage(byte[] data) {
    Image img;
    try {
      System.gc();
      img = Image.createImage(data, 0, data.length);
      trackImage(img);
    } catch (Exception e) {
      throw new RuntimeException("Cache.createImege: can't create " + data.length + " bytes.");
    }
    return img;
  }

  /**
   * Reads texts_<language>.bin: a charset byte, a string count, then for each string a length and
   * that many shorts. languageIndex starts at -1, so it must be set first or the array lookup
   * throws.
   */
  public static void loadStrings() throws IOException {
    DataInputStream dis = new DataInputStream(Midlet.openResource("texts_" + Settings.languages[Settings.languageIndex] + ".bin"));
    CyrillicText.setCharset(dis.readByte());
    strings = new short[dis.readShort()][];
    for (int i = 0; i < strings.length; i++) {
        strings[i] = new short[dis.readShort()];
        for (int j = 0; j < strings[i].length; j++) {
            strings[i][j] = dis.readShort();
        }
    }
    dis.close();
  }

  /**
   * Loads a PNG and a raw palette file, overwrites the PNG's PLTE entries with the palette bytes,
   * rewrites that chunk's CRC and decodes the result. If no PLTE chunk is found, the image is
   * decoded unchanged.
   */
  private static Image loadPalettedImage(String imagePath, String palettePath) {
    InputStream is = null;
    int size = 0;
    int plsize = 0;
    try {
        byte[] imageData;
        imageData = new byte[(is = Midlet.openResource(imagePath)).available()];
        for (int i = 0; i < imageData.length; i++) {
            imageData[size++] = (byte) is.read();
        }
        is.close();
        byte[] plt;
        plt = new byte[(is = Midlet.openResource(palettePath)).available()];
        for (int i = 0; i < plt.length; i++) {
            plt[plsize++] = (byte) is.read();
        }
        is.close();
        byte[] PLTE_SIGNATURE = new byte[4];
        PLTE_SIGNATURE[0] = 80;
        PLTE_SIGNATURE[1] = 76;
        PLTE_SIGNATURE[2] = 84;
        PLTE_SIGNATURE[3] = 69;
        int j = 0;
        int chunkSize = 0;
        // Find the PLTE tag; the chunk length is taken from the two bytes just before it.
        for (int offset = 0; offset < size - 4; offset++) {
            j = offset;
            for (int k = 0; k < 4; k++) {
                if (imageData[offset + k] != PLTE_SIGNATURE[k]) {
                    j = 0;
                }
            }
            if (j != 0) {
                // Only the low two bytes of the big-endian chunk length are used.
                chunkSize = ((imageData[j - 1] & 255) << 0) + ((imageData[j - 2] & 255) << 8);
                break;
            }
        }
        if (j > 0) {
            // Overwrite the palette entries and recompute the chunk's CRC-32.
            j += 4;
            // Copies palette bytes in RGB triples over the chunk data; the palette file must hold
            // at least chunkSize bytes.
            int k = j;
            while (k < j + chunkSize) {
                imageData[k] = plt[k - j];
                imageData[k + 1] = plt[(k - j) + 1];
                imageData[k + 2] = plt[(k - j) + 2];
                k += 3;
            }
            // The CRC covers the four type bytes plus the data, and is written big-endian right
            // after the data, as PNG requires.
            int crcPos = j + chunkSize;
            int crcLength = chunkSize + 4;
            int crcOffset = j - 4;
            byte[] buf = imageData;
            if (crcTable == null) {
                crcTable = new int[256];
                for (int n = 0; n < 256; n++) {
                    int c = n;
                    int bit = 8;
                    while (--bit >= 0) {
                        if ((c & 1) != 0) {
                            c = -306674912 ^ (c >>> 1);
                        } else {
                            c >>>= 1;
                        }
                    }
                    crcTable[n] = c;
                }
            }
            int crc = -1;
            while (--crcLength >= 0) {
                crc = crcTable[(crc ^ buf[crcOffset++]) & 255] ^ (crc >>> 8);
            }
            long crcValue = ~crc & 0xffffffffL;
            buf[crcPos++] = (byte) (255 & (crcValue >>> 24));
            buf[crcPos++] = (byte) (255 & (crcValue >>> 16));
            buf[crcPos++] = (byte) (255 & (crcValue >>> 8));
            buf[crcPos] = (byte) (255 & crcValue);
        }

        Image img;
        trackImage(img = Image.createImage(imageData, 0, size));
        System.gc();
        return img;
    } catch (Exception e) {
        Throwable th;
        th = e;
        e.printStackTrace();
        throw new RuntimeException("loadImage error: " + imagePath + " pallete " + palettePath + " " + th.getMessage());
    } finally {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }
  }

  /**
   * Reads an int length, then that many chars with readChar; -1 yields null and lengths over
   * 1000000 are rejected. Any throwable, IOException included, is rethrown unchanged through
   * sneakyThrow.
   */
  public static String readUtf(DataInputStream dis) {
    try {
        StringBuffer sb;
        sb = new StringBuffer();
        int length;
        length = dis.readInt();
        if (length > 1000000) {
            throw new Exception("String length too long (" + length + ").");
        }
        if (length == -1) {
            return null;
        }
        for (int i = 0; i < length; i++) {
            sb.append(dis.readChar());
        }
        return sb.toString();
    } catch (Throwable th) {
        throw sneakyThrow(th);
    }
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
