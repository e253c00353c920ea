/*
 * Image span built from a bitmap, carrying public fields for type, id, offsets, raw bytes, source
 * name and size that other code fills in and reads.
 */
package com.aldador.aldadorLib;

import android.graphics.Bitmap;
import android.text.style.ImageSpan;

public class TaggedImageSpan extends ImageSpan
{
  public int    flags;
  public int    spanType;
  public int    spanId;
  public int    offsetX;
  public int    offsetY;
  public byte[] rawData;
  public String sourceName;
  public int    imageWidth;
  public int    imageHeight;

  public TaggedImageSpan(Bitmap b)
  {
    super(b);
  }
}
