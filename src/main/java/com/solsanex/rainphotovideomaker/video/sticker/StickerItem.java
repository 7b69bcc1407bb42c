/*
 * An empty class with no fields or methods.
 */
package com.solsanex.rainphotovideomaker.video.sticker;

public class StickerItem {
}
