/*
 * Receives the one image that a photo list or full-view dialog selects or deletes.
 */
package com.evroro.pgapp.interfaces;

import com.evroro.pgapp.entities.Image;

public interface ImageInterface {
    void onImageSelected(Image image);

    void onImageDelete(Image image);
}
