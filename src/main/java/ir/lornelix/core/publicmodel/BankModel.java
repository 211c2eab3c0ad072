/*
 * Immutable holder of a bank's id, title, image name and color; being Serializable, it travels
 * inside a serialized TransactionVerifyModel.
 */
package ir.lornelix.core.publicmodel;

import java.io.Serializable;

/** The bank of the card that paid; image is the name of a drawable of the host app. */
public class BankModel implements Serializable {
    private final String id;
    private final String title;
    private final String image;
    private final String color;

    public BankModel(String id, String title, String image, String color) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.color = color;
    }

    public String getImage() {
        return image;
    }
}
