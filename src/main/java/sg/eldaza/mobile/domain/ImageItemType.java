package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * the type of for image item come from to load image
 * 
 */
public enum ImageItemType implements Serializable {
    /**
     * Enum constants serialize by name, so renaming one breaks stored values.
     */
    FROM_CAMERA,
    FROM_LIBRARY,
    FROM_RESOURCE, FROM_SERVER, FROM_DROPOX
}
