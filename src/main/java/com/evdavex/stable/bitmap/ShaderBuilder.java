/*
 * Turns either a named image with a repeat mode, or a gradient geometry plus color stops, into an
 * Android Shader that getShader builds lazily and keeps for later calls. Callers first supply data
 * through setImage, setGeometry and addStop. Once a shader has been built, later changes to these
 * inputs have no effect, because the cache is never cleared. An image is looked up by name through
 * the listener's packer, and a gradient is assembled from the stops in the order they were added.
 */
package com.evdavex.stable.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.evdavex.stable.base.BitmapSource;
import com.evdavex.stable.graphics.ShaderSource;
import com.evdavex.stable.config.RefererListener;

import java.util.ArrayList;
import java.util.List;

final class ShaderBuilder implements ShaderSource
{
  /**
   * Stays null until the first successful build; a null result from createBitmapShader leaves it
   * null, so the next getShader call tries again.
   */
  private Shader cachedShader;

  private float startX;

  private float startY;

  private float endX;

  private float endY;

  private float startRadius;

  private float endRadius;

  private final List<ColorStop> stops;

  private RefererListener context;

  private String imageName;

  private String repeatMode;

  @Override
  public void addStop(ColorStop cst)
  {
    stops.add(cst);
  }

  @Override
  public Shader getShader()
  {
    if (cachedShader != null)
    {
      return cachedShader;
    }
    // Image data wins over gradient data whenever both a name and a mode were set.
    cachedShader = hasImage() ? createBitmapShader() : createGradientShader();
    return cachedShader;
  }

  public ShaderBuilder(RefererListener refererListener)
  {
    context = refererListener;
    stops = new ArrayList<>();
  }

  private Shader createBitmapShader()
  {
    final Bitmap bitmap = getBitmap();
    if (bitmap != null)
    {
      // The mode 'repeat' tiles both axes, 'repeat-x' tiles only X and 'repeat-y' only Y; any
      // other mode clamps the edge pixels.
      final Shader.TileMode tileModeX = isRepeat(repeatMode) ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;
      final Shader.TileMode tileModeY = isRepeatY(repeatMode) ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;
      return new BitmapShader(bitmap, tileModeX, tileModeY);
    }
    return null;
  }

  private Shader createGradientShader()
  {
    float[] positions = new float[stops.size()];
    int[] colors = new int[stops.size()];
    for (int i = 0; i < stops.size(); i++)
    {
      ColorStop stop = stops.get(i);
      positions[i] = stop.position;
      colors[i] = stop.color;
    }
    float x1 = startX, y1 = startY, x2 = endX, y2 = endY;
    // Either radius above zero selects a radial gradient centered on the end point with endRadius;
    // otherwise a linear gradient runs from start to end, and both are clamped.
    return isRadial() ? new RadialGradient(x2, y2, endRadius, colors, positions, Shader.TileMode.CLAMP) : new LinearGradient(x1, y1, x2, y2, colors, positions, Shader.TileMode.CLAMP);
  }

  private Bitmap getBitmap()
  {
    BitmapSource source = getImageRes(imageName);
    if (source != null)
    {
      return source.getBitmap();
    }
    return null;
  }

  private BitmapSource getImageRes(String name)
  {
    Object res = context.getPacker().find(name);
    if (res instanceof BitmapSource)
    {
      return ((BitmapSource) res);
    }
    return null;
  }

  public boolean hasImage()
  {
    return imageName != null && repeatMode != null;
  }

  public boolean isRadial()
  {
    return startRadius > 0 || endRadius > 0;
  }

  private static boolean isRepeat(String mode)
  {
    return "repeat".equals(mode) || "repeat-x".equals(mode);
  }

  private static boolean isRepeatY(String mode)
  {
    return "repeat".equals(mode) || "repeat-y".equals(mode);
  }

  @Override
  public void setGeometry(float startX, float startY, float startRadius, float endX, float endY, float endRadius)
  {
    this.startX = startX;
    this.startY = startY;
    this.endX = endX;
    this.endY = endY;
    this.startRadius = startRadius;
    this.endRadius = endRadius;
  }

  @Override
  public void setImage(String name, String mode)
  {
    imageName = name;
    repeatMode = mode;
  }
}
