package com.alberio.Library.crop;

/**
 * One image of an {@link IImageList}.
 */
public interface IImage {
}
