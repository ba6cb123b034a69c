/*
 * Stand-in for the image cropper library (not served): only the guideline choice the app passes.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }
}
