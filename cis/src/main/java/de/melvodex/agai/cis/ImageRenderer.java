/*
 * Declares the setters a renderer takes its image through: a provider, a bitmap, a URL or a string
 * path, plus an aspect-ratio flag.
 */
package de.melvodex.agai.cis;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

public interface ImageRenderer {
  public void setImageFromSpec(ImageProvider im);
  public void setImage(BufferedImage b);
  public void setKeepAspectRatio(boolean val);
  /**
   * Both path-based setters declare IOException, so callers must handle an image that cannot be
   * read.
   */
  public void setImageLocation(URL imagePath) throws IOException;
  public void setImageResource(String imagePath) throws IOException;
}
