package de.melvodex.agai.cis;

/**
 * Source of an image that an {@link ImageRenderer} takes through setImageFromSpec.
 */
public interface ImageProvider {
}
